/*
 * Runs the form for creating or editing one quick reply, with the shared ViewModel draft as the
 * only source of field values. Text edits, type-tab changes, category clicks and attachment picks
 * are pushed into the ViewModel. A combined draft/state flow then re-renders the title, counters,
 * errors, attachment card and buttons. Picked attachments are read on the IO dispatcher for name,
 * size and, for images, bounds before reaching pickAttachment. They are dropped if the draft type
 * changed or a write is busy in the meantime. Flow events close the editor after a save or delete,
 * or offer to save over the latest stored content.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.content.ContentResolver
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.tabs.TabLayout
import chat.support.ByteSizeFormatter
import chat.support.InputCheckResult
import chat.support.TextTruncator
import com.meldatra.core.repository.contract.QuickReplyItem
import com.meldatra.core.repository.contract.QuickReplyType
import com.meldatra.core.utils.CharacterCounter
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentQuickReplyEditBinding
import com.meldatra.ui.utils.SafeNavUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.combine
import java.text.NumberFormat
import timber.log.Timber

/**
 * 新建 / 编辑共用的表单 Fragment。
 *
 * 表单状态以 [QuickReplyEditDraft] 作为唯一数据源：用户每次输入都回写 ViewModel，旋转屏幕后直接从 draft 还原，
 * 无需额外保存输入框状态。标题、类型区、文本或附件区由 draft 的类型和编辑模式切换。
 */
class QuickReplyEditFragment : QuickReplyFlowFragment<FragmentQuickReplyEditBinding>() {

    /**
     * Only fromChat is read, and it decides whether leaving ends the whole flow or just pops this
     * screen.
     */
    private val args by navArgs<QuickReplyEditFragmentArgs>()
    /**
     * Key of the image currently loaded into the thumbnail: the local URI string or the uploaded
     * fileUrl. It is null when nothing is loaded, and render compares against it so an unchanged
     * image is not reloaded on each emission.
     */
    private var shownThumbnail: String? = null
    /**
     * Set only after the user confirms deletion, so the busy spinner shows on the delete button
     * instead of the save button. render clears it once state is no longer busy.
     */
    private var deleteRequested: Boolean = false
    /**
     * The in-flight metadata read, cancelled before each new pick so only the latest pick can
     * reach pickAttachment.
     */
    private var attachmentReadJob: Job? = null

    /**
     * Activity Result launchers must be registered while the fragment is being constructed, so
     * both are fields. A null uri means the picker was cancelled and is ignored.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) onAttachmentPicked(uri, isImage = true)
    }

    /**
     * A separate launcher is used with the any-type MIME filter, and it marks the result as a file
     * rather than an image.
     */
    private val pickFile = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) onAttachmentPicked(uri, isImage = false)
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentQuickReplyEditBinding = FragmentQuickReplyEditBinding.inflate(inflater, container, attachToRoot)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 旋转或被回收后进入新的 View 层级，重新绑定缩略图，避免沿用已经回收的视图引用。
        shownThumbnail = null
        // 没有草稿时直接离开编辑页。
        val initialDraft = viewModel.draft.value
        // Returning here, before any listener or collector is set up, means nothing below ever
        // runs without a draft.
        if (initialDraft == null) {
            if (args.fromChat) exitFlow() else findNavController().popBackStack()
            return
        }
        binding.titleBar.setOnBackClickListener { requestBack() }

        // Tabs are built once per view; render only moves the selection afterwards.
        setupTypeTabs(initialDraft.isNew, initialDraft.type)

        // 类型标签只在编辑时显示；新建时由类型 Tab 代替。
        binding.tvTypeLabel.visibility = if (!initialDraft.isNew) View.VISIBLE else View.GONE
        binding.tvTypeLabel.setText(typeLabel(initialDraft.type))
        binding.btnDelete.tintErrorBackground()

        // Fields are filled before the watchers are attached, so restoring the draft is not echoed
        // back to the ViewModel as a user edit.
        binding.etName.setText(initialDraft.name)
        binding.etText.setText(initialDraft.text)
        // Each change sends the full current string; render never writes into these fields, so the
        // cursor and selection are left alone.
        binding.etName.addTextChangedListener(afterChange { viewModel.updateName(it) })
        binding.etText.addTextChangedListener(afterChange { viewModel.updateText(it) })

        // 正文框可内部滚动时，阻止父布局拦截手势，避免两层滚动冲突。
        binding.etText.setOnTouchListener { view, event ->
            if (view.canScrollVertically(1) || view.canScrollVertically(-1)) {
                // Interception stays disallowed through down and move events, and is released on
                // up or cancel so the parent can scroll again afterwards.
                view.parent.requestDisallowInterceptTouchEvent(
                    event.actionMasked != MotionEvent.ACTION_UP && event.actionMasked != MotionEvent.ACTION_CANCEL
                )
            }
            // Returning false lets the EditText still handle the touch itself, for example cursor
            // placement and selection.
            false
        }

        binding.cfbCategory.setOnClickListener {
            // Navigation to the category picker is blocked while a write is in progress.
            if (!viewModel.state.value.busy) {
                SafeNavUtils.navigateSafely(
                    findNavController(),
                    QuickReplyEditFragmentDirections.actionQuickReplyEditToCategoryPicker()
                )
            }
        }

        binding.flAttachmentBox.setOnClickListener {
            if (viewModel.state.value.busy) return@setOnClickListener
            // TEXT drafts hide the attachment group, so a click there does nothing; a null draft
            // is treated the same way.
            when (viewModel.draft.value?.type) {
                QuickReplyType.IMAGE -> pickImage.launch("image/*")
                QuickReplyType.FILE -> pickFile.launch("*/*")
                QuickReplyType.TEXT, null -> Unit
            }
        }
        binding.ivAttachmentRemove.setOnClickListener {
            viewModel.removeAttachment()
        }
        // 缩略图按附件卡片的轮廓裁剪。
        binding.flAttachmentBox.setClipToOutline(true)

        binding.btnSave.setOnButtonClickListener { viewModel.saveDraft() }
        // The confirm callback sets deleteRequested before calling deleteDraftItem, so the first
        // busy render already places the spinner on the delete button.
        binding.btnDelete.setOnButtonClickListener {
            QuickReplyDialogs.createConfirmDialogWithDefaults(
                    context = requireContext(),
                    title = getString(StringResources.quick_reply_delete_title),
                    content = null,
                    confirmText = getString(StringResources.quick_reply_delete_action),
                    destructive = true
                ) {
                    deleteRequested = true
                    viewModel.deleteDraftItem()
                }.closeWithPage()
        }

        // 草稿或状态任一变化都重新渲染，只在 STARTED 期间收集。
        val formAndState = viewModel.draft.combine(viewModel.state) { draft, state -> draft to state }
        // combine emits a pair whenever either flow changes, once both have a value. Emissions
        // with a null draft, such as after a discard, are skipped rather than rendered.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                formAndState.collect { (draft, state) -> if (draft != null) render(draft, state) }
            }
        }
    }

    /**
     * Returns true for events this screen consumes; any other event returns false so the caller
     * can handle it.
     */
    override fun onFlowEvent(event: QuickReplyResult2): Boolean = when (event) {
        is QuickReplyResult2.LatestContent -> {
            showLatestContent(event.latest)
            true
        }

        // A finished save and a finished delete both close the editor the same way.
        QuickReplyResult2.DraftSaved, QuickReplyResult2.ItemDeleted -> {
            leaveEditor()
            true
        }

        else -> false
    }

    /**
     * Whether leaving is allowed is decided entirely by the ViewModel.
     */
    override fun canLeave(): Boolean = viewModel.canLeaveEditor()

    /**
     * An unmodified draft leaves without a prompt; a modified one first asks for confirmation
     * through the discard dialog.
     */
    override fun onBack() {
        val draft = viewModel.draft.value
        if (draft != null && draft.isModified) {
            QuickReplyDialogs.createDiscardDialog(requireContext()) { leaveDiscarding() }.closeWithPage()
        } else {
            leaveDiscarding()
        }
    }

    /** ViewModel 同意丢弃草稿后离开编辑器。 */
    private fun leaveDiscarding() {
        // If discardDraft returns false, the editor stays open.
        if (!viewModel.discardDraft()) return
        leaveEditor()
    }

    override fun onRetry() {
        viewModel.retryLastWrite()
    }

    private fun leaveEditor() {
        // When opened from chat, a reopen flag is put on the previous back-stack entry before
        // exitFlow so that screen can read it. If there is no previous entry, the flag is skipped
        // but the flow still exits.
        if (args.fromChat) {
            findNavController().previousBackStackEntry?.savedStateHandle
                ?.set("quick_reply_reopen_picker", true)
            exitFlow()
        } else {
            findNavController().popBackStack()
        }
    }

    /**
     * A null latest item means the stored reply is gone. Text items are cut to
     * LATEST_PREVIEW_LENGTH units as counted by CharacterCounter, and other types show their
     * resolved title. Confirming saves the draft; cancelling keeps editing.
     */
    private fun showLatestContent(latest: QuickReplyItem?) {
        val content = when {
            latest == null -> getString(StringResources.quick_reply_latest_deleted)
            latest.type == QuickReplyType.TEXT -> TextTruncator.truncate(
                latest.text,
                CharacterCounter,
                LATEST_PREVIEW_LENGTH
            )

            else -> latest.resolveTitle(requireContext())
        }
        QuickReplyDialogs.createConfirmDialogWithDefaults(
                context = requireContext(),
                title = getString(StringResources.quick_reply_latest_title),
                content = content,
                confirmText = getString(StringResources.quick_reply_save_draft),
                cancelText = getString(StringResources.quick_reply_keep_draft)
            ) {
                viewModel.saveDraft()
            }.closeWithPage()
    }

    /** 在后台读取所选附件的元数据，再交给 ViewModel。 */
    private fun onAttachmentPicked(uri: Uri, isImage: Boolean) {
        // The result can arrive when no view exists; then the pick is dropped. Launching in the
        // view owner's scope cancels the read if the view is destroyed.
        val owner = viewLifecycleOwnerLiveData.value ?: return
        // The application context's resolver is captured so the IO block does not touch the
        // fragment.
        val resolver = requireContext().applicationContext.contentResolver
        val expectedType = if (isImage) QuickReplyType.IMAGE else QuickReplyType.FILE
        attachmentReadJob?.cancel()
        attachmentReadJob = owner.lifecycleScope.launch {
            val attachment = withContext(Dispatchers.IO) { readAttachment(resolver, uri, isImage) }
            // 读取期间用户可能切换类型，早前选择的附件直接作废。
            val draft = viewModel.draft.value
            // The busy check also drops a pick that finishes while a save or delete is running.
            if (draft?.type != expectedType || viewModel.state.value.busy) return@launch
            // Only an image whose bounds cannot be decoded yields null; file reads always produce
            // an attachment.
            if (attachment == null) {
                toast(StringResources.quick_reply_upload_failed)
            } else {
                viewModel.pickAttachment(attachment)
            }
        }
    }

    /** 读取本地附件的文件名和大小，图片还读取宽高；图片无法解析时返回 null。 */
    private fun readAttachment(
        resolver: ContentResolver,
        uri: Uri,
        isImage: Boolean
    ): QuickReplyAttachmentState.Local? {
        // Both values stay at these defaults if the query fails, returns no row, or lacks the
        // columns.
        var displayName = ""
        var fileSize = 0L
        // 部分内容提供方可能没有显示名或大小，所以保留安全降级值。
        try {
            resolver.query(
                uri,
                arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // Column indexes follow the projection order: 0 is DISPLAY_NAME and 1 is SIZE.
                    // A null name becomes empty.
                    displayName = cursor.getString(0).orEmpty()
                    // A null SIZE keeps fileSize at 0, which is then shown through
                    // ByteSizeFormatter.
                    if (!cursor.isNull(1)) fileSize = cursor.getLong(1)
                }
            }
        } catch (e: Exception) {
            // A metadata failure is only logged; the attachment is still built from the defaults.
            Timber.w(e, "quick reply attachment metadata unavailable")
        }
        // With no display name, the URI's last path segment is used; for example, a URI ending in
        // photo.jpg gives photo.jpg.
        val resolvedName = displayName.ifEmpty { uri.lastPathSegment.orEmpty() }

        // 图片只解码边界以取得宽高；取不到时视为无效图片。
        var width: Int? = null
        var height: Int? = null
        if (isImage) {
            // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and
            // allocates no pixels.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // runCatching swallows open and decode errors; in that case the bounds stay
            // non-positive and the check below rejects the image.
            runCatching { resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } }
            // Files skip this block, so their width and height stay null.
            if (options.outWidth <= 0 || options.outHeight <= 0) return null
            width = options.outWidth
            height = options.outHeight
        }
        return QuickReplyAttachmentState.Local(
            uri = uri.toString(),
            fileName = resolvedName,
            fileSize = fileSize,
            width = width,
            height = height
        )
    }

    /**
     * 把当前草稿和状态渲染为视图。输入框内容不在此处回写，只更新标题、分类、类型区显隐、计数、错误提示、
     * 附件卡片和按钮状态。
     */
    private fun render(draft: QuickReplyEditDraft, state: QuickReplyManageState) {
        binding.titleBar.setTitle(
            if (draft.isNew) StringResources.quick_reply_add else StringResources.quick_reply_edit
        )
        binding.btnDelete.visibility = if (draft.isNew) View.GONE else View.VISIBLE

        // Validation is recomputed from the draft on every render and drives both the error texts
        // and the save button.
        val validation = viewModel.validate(draft)

        // 分类文案：有 categoryId 时从快照里匹配名称；未选或找不到时显示“未分类”。
        val snapshot = state.snapshot
        // A categoryId missing from the snapshot, or a null snapshot, falls through to the
        // uncategorized label.
        val categoryName = draft.categoryId?.let { id ->
            snapshot?.categories?.firstOrNull { it.id == id }?.name
        }
        binding.cfbCategory.setValue(categoryName ?: getString(StringResources.quick_reply_uncategorized))

        // 新建时让类型 Tab 的选中项跟随草稿类型。
        if (draft.isNew) {
            val selectedIndex = TYPE_TABS.indexOfFirst { it.first == draft.type }
            // The tab is moved only when its position differs from the draft type, so repeated
            // renders do not re-select the same tab.
            if (selectedIndex >= 0 && binding.tabType.selectedTabPosition != selectedIndex) {
                binding.tabType.scrollToTab(selectedIndex)
            }
        }
        // IMAGE and FILE share one attachment group; only its label and accessibility text differ.
        val isText = draft.type == QuickReplyType.TEXT
        binding.groupText.visibility = if (isText) View.VISIBLE else View.GONE
        binding.groupAttachment.visibility = if (isText) View.GONE else View.VISIBLE
        binding.tvAttachmentLabel.setText(
            if (draft.type == QuickReplyType.IMAGE) {
                StringResources.quick_reply_type_image
            } else {
                StringResources.quick_reply_type_file
            }
        )
        binding.flAttachmentBox.contentDescription = getString(
            if (draft.type == QuickReplyType.IMAGE) {
                StringResources.quick_reply_select_image
            } else {
                StringResources.quick_reply_select_file
            }
        )

        // 计数按文本规则度量当前输入长度。
        val nameMeasure = viewModel.textRules.countUnits(draft.name)
        // The name counter is shown against the fixed NAME_MAX_LENGTH, while the text limit below
        // can come from the snapshot.
        binding.tvNameCounter.text = binding.root.formatCounter(nameMeasure, NAME_MAX_LENGTH)
        showFieldError(
            binding.etName,
            binding.tvNameError,
            validation.name,
            StringResources.quick_reply_error_name_too_long
        )

        // For example, a null snapshot gives a text counter measured against 1,000.
        val textMaxLength = snapshot?.textMaxLength ?: TEXT_MAX_LENGTH
        binding.tvTextCounter.text = binding.root.formatCounter(viewModel.textRules.countUnits(draft.text), textMaxLength)
        // 新建状态下正文为空时不展示“不能为空”的提示。
        val visibleTextValidation = if (draft.isNew && draft.text.isEmpty()) InputCheckResult.Ok else validation.text
        showFieldError(binding.etText, binding.tvTextError, visibleTextValidation, StringResources.quick_reply_error_text_too_long)
        renderAttachment(draft)

        // 按钮的 loading 跟随触发来源：删除中只在删除按钮上显示，其余在保存按钮上显示。
        if (!state.busy) deleteRequested = false
        // Save's second argument is true only when validation allows saving and nothing is busy;
        // delete's is true whenever nothing is busy.
        binding.btnSave.setLoadingState(state.busy && !deleteRequested, validation.canSave && !state.busy)
        binding.btnDelete.setLoadingState(state.busy && deleteRequested, !state.busy)
    }

    /** 渲染附件卡片；缩略图只在来源改变时重新加载。 */
    private fun renderAttachment(draft: QuickReplyEditDraft) {
        val state = draft.attachmentState
        val isImage = draft.type == QuickReplyType.IMAGE

        // An empty slot shows the add background, and a filled one shows the card background.
        binding.flAttachmentBox.setBackgroundResource(
            if (state == null) DrawableResourceIds.bg_quick_reply_attachment_add
            else DrawableResourceIds.bg_quick_reply_attachment_card
        )
        binding.ivAttachmentAdd.visibility = if (state == null) View.VISIBLE else View.GONE
        binding.ivAttachmentRemove.visibility = if (state != null) View.VISIBLE else View.GONE
        // The thumbnail shows only for an image with an attachment, and the file row only for a
        // non-image with one.
        binding.ivAttachmentThumbnail.visibility = if (isImage && state != null) View.VISIBLE else View.GONE
        binding.flAttachmentFile.visibility = if (state != null && !isImage) View.VISIBLE else View.GONE

        val thumbnail = state?.takeIf { isImage }
        if (thumbnail != null) {
            val key = when (thumbnail) {
                is QuickReplyAttachmentState.Local -> thumbnail.uri
                is QuickReplyAttachmentState.Uploaded -> thumbnail.attachment.fileUrl
            }
            // Comparing keys keeps Glide from being asked again on every keystroke-driven render.
            if (key != shownThumbnail) {
                shownThumbnail = key
                // 本地 URI 与已上传文件的地址分别走各自的加载入口。
                when (thumbnail) {
                    is QuickReplyAttachmentState.Local -> GlideUtil.displayUri(
                        requireContext(),
                        Uri.parse(thumbnail.uri),
                        binding.ivAttachmentThumbnail,
                        placeholderType = ImagePlaceholder.GENERAL
                    )

                    is QuickReplyAttachmentState.Uploaded -> GlideUtil.displayImage(
                        requireContext(),
                        thumbnail.attachment.fileUrl,
                        binding.ivAttachmentThumbnail,
                        placeholderType = ImagePlaceholder.GENERAL
                    )
                }
            }
            // Returning here skips the file name and size branch for images.
            return
        }

        // Resetting the key means re-picking the same image after removing it loads it again
        // instead of matching a stale key.
        shownThumbnail = null
        // 非图片附件显示文件名和大小。
        state?.let {
            binding.tvAttachmentName.text = it.fileName
            binding.tvAttachmentSize.text = ByteSizeFormatter.format(it.fileSize)
        }
    }

    private fun setupTypeTabs(isNew: Boolean, currentType: QuickReplyType) {
        // 编辑时隐藏类型切换，改由静态类型标签显示类型。
        binding.tabType.visibility = if (isNew) View.VISIBLE else View.GONE
        if (!isNew) return
        // Each tab's tag carries its type for the listener, and the second argument selects the
        // draft's type as it is added.
        TYPE_TABS.forEach { (type, labelRes) ->
            // 添加 Tab 时直接选中当前类型。
            binding.tabType.addTab(
                binding.tabType.newTab().setText(labelRes).setTag(type),
                type == currentType
            )
        }
        binding.tabType.bindTabTypeface()
        // The listener is registered after the tabs are added, so the initial selection is not
        // reported to updateType.
        binding.tabType.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tabs without a QuickReplyType tag are ignored.
                val newType = tab.tag as? QuickReplyType ?: return
                viewModel.updateType(newType)
                // ViewModel 未接受切换时，把 Tab 选回草稿的实际类型。
                val currentType = viewModel.draft.value?.type ?: return
                val selectedIndex = TYPE_TABS.indexOfFirst { (type, _) -> type == currentType }
                val tabs = binding.tabType
                if (currentType != newType && selectedIndex >= 0) {
                    // post defers the re-selection until the current selection dispatch has
                    // finished.
                    tabs.post { tabs.scrollToTab(selectedIndex) }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /** 输入框监听器：文本改变后把内容交给回调，空内容按空字符串处理。 */
    private fun afterChange(onChange: (String) -> Unit) =
        object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                onChange(s?.toString().orEmpty())
            }
        }

    /** 根据校验结果显示或隐藏错误提示，并切换输入框背景。 */
    private fun showFieldError(field: EditText, errorView: TextView, validation: InputCheckResult, tooLongRes: Int) {
        val errorText = when (validation) {
            InputCheckResult.Ok -> null
            InputCheckResult.Blank -> getString(StringResources.quick_reply_error_blank)
            // 上限用 NumberFormat 输出带千位分隔的数字。
            is InputCheckResult.TooLong -> getString(
                tooLongRes,
                NumberFormat.getIntegerInstance().format(validation.limit)
            )
        }
        errorView.isVisible = errorText != null
        errorView.text = errorText
        // The field background follows the same condition as the error text, so the two never
        // disagree.
        field.setBackgroundResource(
            if (errorText != null) DrawableResourceIds.bg_quick_reply_field_error
            else DrawableResourceIds.bg_quick_reply_field
        )
    }

    /** 类型小标签资源，仅编辑模式下展示。 */
    private fun typeLabel(type: QuickReplyType): Int = when (type) {
        QuickReplyType.TEXT -> StringResources.quick_reply_label_text
        QuickReplyType.IMAGE -> StringResources.quick_reply_label_image
        QuickReplyType.FILE -> StringResources.quick_reply_label_file
    }

    private companion object {
        /**
         * Maximum number of units passed to TextTruncator for the latest-content preview of text
         * items.
         */
        private const val LATEST_PREVIEW_LENGTH = 200

        /** 快捷回复名称上限。 */
        private const val NAME_MAX_LENGTH = 20

        /** 快照未给出上限时使用的正文上限。 */
        private const val TEXT_MAX_LENGTH = 1_000

        /** 类型 Tab 的展示顺序：文本 / 图片 / 文件。 */
        private val TYPE_TABS = listOf(
            QuickReplyType.TEXT to StringResources.quick_reply_type_text,
            QuickReplyType.IMAGE to StringResources.quick_reply_type_image,
            QuickReplyType.FILE to StringResources.quick_reply_type_file
        )
    }
}
