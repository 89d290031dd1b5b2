// Stand-in for the business server: each business user's quick replies (revisioned snapshot).
package localserver

import java.io.File
import java.net.URI
import localserver.BusinessServer.Call
import localserver.BusinessServer.Fail

internal object BusinessQuickReplies {
    private const val LIMIT = 100
    private const val MAX_FILE_MB = 20
    private const val TEXT_MAX = 1000
    private const val NAME_MAX = 20

    private class Category(val id: String, var name: String)

    private class Item(val id: String) {
        var name = ""
        var categoryId: String? = null
        var type = "text"
        var text = ""
        var fileUrl = ""
        var fileName = ""
        var fileSize = 0L
        var width: Int? = null
        var height: Int? = null
    }

    private class Book {
        var revision = 1L
        val categories = ArrayList<Category>()
        val items = ArrayList<Item>()
    }

    private val books = HashMap<String, Book>()

    private fun invalid(reason: String): Nothing = throw Fail(100, reason, reason)

    /** The caller's book, once the business tier allows quick replies and the revision matches. */
    private fun book(call: Call, change: Boolean): Book {
        val user = call.me()
        if (!user.business) throw Fail(20903, "quick replies unavailable")
        val book = books.getOrPut(user.userID) { Book() }
        if (change) {
            val expected = call.body.long("expectedRevision") ?: invalid("invalid_revision")
            if (expected != book.revision) throw Fail(20900, "revision conflict")
        }
        return book
    }

    private fun snapshot(book: Book): Any = obj(
        "revision" to book.revision,
        "count" to book.items.size,
        "limit" to LIMIT,
        "maxFileSizeMB" to MAX_FILE_MB,
        "textMaxLength" to TEXT_MAX,
        "categoryNameMaxLength" to NAME_MAX,
        "categories" to book.categories.mapIndexed { i, c -> obj("id" to c.id, "name" to c.name, "sortOrder" to i) },
        "items" to book.items.mapIndexed { i, it ->
            obj(
                "id" to it.id, "name" to it.name, "categoryId" to it.categoryId, "type" to it.type, "text" to it.text,
                "attachment" to if (it.type == "text") null else obj(
                    "fileUrl" to it.fileUrl, "fileName" to it.fileName, "fileSize" to it.fileSize,
                    "width" to it.width, "height" to it.height,
                ),
                "sortOrder" to i,
            )
        },
    )

    private fun changed(book: Book): Any {
        book.revision++
        return snapshot(book)
    }

    private fun <T> reorder(list: MutableList<T>, orderedIds: List<String>?, id: (T) -> String) {
        val byId = list.associateBy(id)
        if (orderedIds == null || orderedIds.size != list.size || orderedIds.toSet() != byId.keys) invalid("invalid_order")
        list.clear()
        orderedIds.mapTo(list) { byId.getValue(it) }
    }

    /** Size of an uploaded file this machine can read (file: URL or path), else null. */
    private fun fileSize(url: String): Long? = runCatching {
        val file = if (url.startsWith("file:")) File(URI(url)) else File(url)
        file.takeIf { it.isFile }?.length()
    }.getOrNull()

    fun list(call: Call): Any = snapshot(book(call, change = false))

    fun saveCategory(call: Call): Any {
        val book = book(call, change = true)
        val name = call.body.str("name")?.trim().orEmpty()
        if (name.isEmpty() || name.length > NAME_MAX) invalid("invalid_category_name")
        val id = call.body.str("id")?.takeIf { it.isNotBlank() }
        if (id == null) {
            book.categories.add(Category(BusinessServer.randomToken(8), name))
        } else {
            (book.categories.firstOrNull { it.id == id } ?: invalid("not_found")).name = name
        }
        return changed(book)
    }

    fun deleteCategory(call: Call): Any {
        val book = book(call, change = true)
        val id = call.body.str("id")
        if (!book.categories.removeAll { it.id == id }) invalid("not_found")
        book.items.filter { it.categoryId == id }.forEach { it.categoryId = null }
        return changed(book)
    }

    fun reorderCategories(call: Call): Any {
        val book = book(call, change = true)
        reorder(book.categories, call.body.strings("orderedIds")) { it.id }
        return changed(book)
    }

    fun saveItem(call: Call): Any {
        val book = book(call, change = true)
        val b = call.body
        val id = b.str("id")?.takeIf { it.isNotBlank() }
        val item = if (id == null) {
            if (book.items.size >= LIMIT) throw Fail(20901, "quick reply limit reached")
            Item(BusinessServer.randomToken(8))
        } else {
            book.items.firstOrNull { it.id == id } ?: invalid("not_found")
        }
        val name = b.str("name")?.trim().orEmpty()
        // the name is optional: a reply without one is listed by its text
        if (name.length > NAME_MAX) invalid("invalid_name")
        val categoryId = b.str("categoryId")?.takeIf { it.isNotBlank() }
        if (categoryId != null && book.categories.none { it.id == categoryId }) invalid("not_found")
        val type = b.str("type")
        if (type !in setOf("text", "image", "file")) invalid("invalid_content")
        var text = ""
        var url = ""
        var fileName = ""
        var size = 0L
        val attachment = b.field("attachment")?.takeIf { it.isJsonObject }?.asJsonObject
        if (type == "text") {
            text = b.str("text")?.trim().orEmpty()
            if (text.isEmpty() || text.length > TEXT_MAX) invalid("invalid_text")
        } else {
            url = attachment?.str("fileUrl").orEmpty()
            fileName = attachment?.str("fileName").orEmpty()
            if (url.isBlank() || fileName.isBlank()) invalid("invalid_attachment")
            size = fileSize(url) ?: invalid("attachment_unavailable")
            if (size > MAX_FILE_MB * 1024L * 1024L) invalid("file_too_large")
        }
        item.name = name
        item.categoryId = categoryId
        item.type = type!!
        item.text = text
        item.fileUrl = url
        item.fileName = fileName
        item.fileSize = size
        item.width = attachment?.int("width")
        item.height = attachment?.int("height")
        if (id == null) book.items.add(item)
        return changed(book)
    }

    fun deleteItem(call: Call): Any {
        val book = book(call, change = true)
        val id = call.body.str("id")
        if (!book.items.removeAll { it.id == id }) invalid("not_found")
        return changed(book)
    }

    fun reorderItems(call: Call): Any {
        val book = book(call, change = true)
        reorder(book.items, call.body.strings("orderedIds")) { it.id }
        return changed(book)
    }
}
