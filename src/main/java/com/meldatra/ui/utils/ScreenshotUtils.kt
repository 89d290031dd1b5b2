/*
 * Renders a single view, the whole window, or the full content of a NestedScrollView into an
 * ARGB_8888 bitmap, saves it as a PNG and reports the outcome with a toast. captureScreenshot
 * picks one capture method by mode. Each method builds a bitmap, names the file with a timestamp
 * unless a name is given, and passes it to saveBitmapToFile. That method first inserts a pending
 * MediaStore entry under Pictures and the app folder, falls back to an app-specific directory when
 * the insert returns null, and recycles the bitmap. Capture methods return the saved absolute
 * path, or null after an error toast.
 */
package com.meldatra.ui.utils

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.core.widget.NestedScrollView
import com.meldatra.core.config.Config
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

/**
 * 截屏工具类
 * 使用View.draw()方案，提供多种截屏功能
 */
object ScreenshotUtils {
    
    /**
     * 截屏模式枚举
     */
    enum class ScreenshotMode {
        /**
         * 正常截屏 - 只截取指定View
         */
        NORMAL,
        
        /**
         * 全屏截屏 - 截取整个Activity的DecorView
         */
        FULL_SCREEN,
        
        /**
         * 完整页面截屏 - 截取NestedScrollView的全部内容
         */
        COMPLETE_PAGE
    }
    
    /**
     * 截屏并保存到相册
     * @param context Context
     * @param view 要截图的 View
     * @param mode 截屏模式，默认为正常截屏
     * @param filename 文件名（可选）
     * @return 保存的文件路径，失败时返回null
     */
    fun captureScreenshot(
        context: Context,
        view: View,
        mode: ScreenshotMode = ScreenshotMode.NORMAL,
        filename: String? = null
    ): String? {
        // If the mode does not match its input (FULL_SCREEN without an Activity, COMPLETE_PAGE
        // without a NestedScrollView), the result is null with only a debug log and no toast.
        return when (mode) {
            ScreenshotMode.NORMAL -> {
                captureNormal(context, view, filename)
            }
            ScreenshotMode.FULL_SCREEN -> {
                if (context is Activity) {
                    captureFullScreen(context, filename)
                } else {
                    Timber.d("Context must be Activity for FULL_SCREEN mode")
                    null
                }
            }
            ScreenshotMode.COMPLETE_PAGE -> {
                if (view is NestedScrollView) {
                    captureCompletePage(context, view, filename)
                } else {
                    Timber.d("View must be NestedScrollView for COMPLETE_PAGE mode")
                    null
                }
            }
        }
    }
    
    /**
     * 创建完整页面的Bitmap（汇总所有子视图内容）
     * @param context Context
     * @param nestedScrollView 要截图的 NestedScrollView
     * @return 合成后的完整页面 Bitmap
     */
    fun createFullPageBitmap(context: Context, nestedScrollView: NestedScrollView): android.graphics.Bitmap {
        // Width comes from the screen, while height is the child's full laid-out height, so
        // content taller than the screen fits in one image; memory grows with it, e.g. 1080 × 5000
        // × 4 bytes is about 21.6 MB.
        val screenWidth = context.resources.displayMetrics.widthPixels

        // With no child, getChildAt(0) gives null and reading its height throws; a zero height
        // makes createBitmap throw. captureCompletePage turns both into the failure toast.
        val childView = nestedScrollView.getChildAt(0)

        val bitmap = android.graphics.Bitmap.createBitmap(screenWidth, childView.height, android.graphics.Bitmap.Config.ARGB_8888)

        val canvas = android.graphics.Canvas(bitmap)

        // The white fill makes areas the child leaves transparent come out white in the PNG.
        canvas.drawColor(android.graphics.Color.WHITE)

        // The scroll position is saved here and restored in finally, so the user's position
        // returns even if drawing throws.
        val savedScrollY = nestedScrollView.scrollY

        try {
            nestedScrollView.scrollTo(0, 0)
            childView.draw(canvas)
        } finally {
            nestedScrollView.scrollTo(0, savedScrollY)
        }

        return bitmap
    }
    
    /**
     * 截取整个页面（NestedScrollView的全部内容）
     */
    fun captureCompletePage(
        context: Context,
        nestedScrollView: NestedScrollView,
        filename: String?
    ): String? {
        return try {
            val bitmap = createFullPageBitmap(context, nestedScrollView)
            
            // 生成文件名
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            // The default name uses second resolution, so two captures in the same second get the
            // same name.
            val fileName = filename ?: "complete_page_screenshot_$timestamp.png"
            
            // 保存到相册
            val savedFile = saveBitmapToFile(context, bitmap, fileName)
            
            return if (savedFile != null) {
                // The path shown to the user is rebuilt from the folder name and the file name
                // when the image went to the public Pictures folder, otherwise taken from savedFile.
                val publicDir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES)
                // startsWith is a plain string-prefix test; the MediaStore branch of
                // saveBitmapToFile returns a File under the public Pictures directory, so that
                // case shows the short form.
                val path = if (savedFile.absolutePath.startsWith(publicDir.absolutePath)) "Pictures/${getAppFolderName(context)}/${savedFile.name}" else savedFile.absolutePath
                SnackbarToaster.showToast(
                    context,
                    "${context.getString(StringResources.screenshot_full_page_saved)}:$path",
                    SnackType.SUCCESS
                )
                Timber.d("Complete page screenshot saved: ${savedFile.absolutePath}")
                // The return value is always the absolute path, even when the toast shows the
                // shortened form.
                savedFile.absolutePath
            } else {
                val errorMsg = context.getString(StringResources.screenshot_save_failed)
                SnackbarToaster.showToast(context, errorMsg, SnackType.ERROR)
                null
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to capture complete page screenshot")
            val errorMsg = context.getString(StringResources.screenshot_failed)
            SnackbarToaster.showToast(context, errorMsg, SnackType.ERROR)
            null
        }
    }
    

    
    /**
     * 创建全屏截图Bitmap
     */
    fun createFullScreenBitmap(context: Context): android.graphics.Bitmap {
        // 获取屏幕尺寸
        val displayMetrics = context.resources.displayMetrics
        // The bitmap is sized from display metrics, and the decor view draws into it at its own
        // laid-out size.
        val bitmap = android.graphics.Bitmap.createBitmap(
            displayMetrics.widthPixels,
            displayMetrics.heightPixels,
            android.graphics.Bitmap.Config.ARGB_8888
        )
        
        // 创建Canvas用于绘制
        val canvas = android.graphics.Canvas(bitmap)
        
        // 获取Activity的DecorView
        context.findActivity()?.window?.decorView?.let { decorView ->
            // 使用post在UI线程触发重绘
            decorView.post {
                // 触发重绘
                decorView.invalidate()
            }
            
            // 将整个Window的内容绘制到Canvas上
            decorView.draw(canvas)
        }
        
        return bitmap
    }
    
    /**
     * 全屏截图 - 截取整个Activity的DecorView
     */
    fun captureFullScreen(context: Context, filename: String?): String? {
        return try {
            // 创建全屏截图Bitmap
            val bitmap = createFullScreenBitmap(context)
            
            // 生成文件名
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val fileName = filename ?: "fullscreen_screenshot_$timestamp.png"
            
            val savedFile = saveBitmapToFile(context, bitmap, fileName)
            
            // 显示保存结果SnackBar
            return if (savedFile != null) {
                // Unlike captureCompletePage, this shows the Pictures form whichever directory
                // saveBitmapToFile wrote to.
                val path = "Pictures/${getAppFolderName(context)}/${savedFile.name}"
                SnackbarToaster.showToast(
                    context,
                    "${context.getString(StringResources.screenshot_saved)}:$path",
                    SnackType.SUCCESS
                )
                Timber.d("Full screen screenshot saved: ${savedFile.absolutePath}")
                savedFile.absolutePath
            } else {
                val errorMsg = context.getString(StringResources.screenshot_save_failed)
                SnackbarToaster.showToast(context, errorMsg, SnackType.ERROR)
                null
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to capture full screen screenshot")
            val errorMsg = context.getString(StringResources.screenshot_failed)
            SnackbarToaster.showToast(context, errorMsg, SnackType.ERROR)
            null
        }
    }
    
    /**
     * 正常截屏 - 只截取指定View
     */
    fun captureNormal(context: Context, view: View, filename: String?): String? {
        // Exceptions from building the bitmap or saving it are caught below and turned into a
        // failure toast and null.
        return try {
            
            // 创建Bitmap
            val bitmap = createViewBitmap(view)
            
            // 保存到相册并显示SnackBar
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val fileName = filename ?: "screenshot_$timestamp.png"
            val savedFile = saveBitmapToFile(context, bitmap, fileName)
            
            // 显示保存结果SnackBar
            return if (savedFile != null) {
                val path = "Pictures/${getAppFolderName(context)}/${savedFile.name}"
                SnackbarToaster.showToast(
                    context,
                    "${context.getString(StringResources.screenshot_saved)}:$path",
                    SnackType.SUCCESS
                )
                Timber.d("Normal screenshot saved: ${savedFile.absolutePath}")
                savedFile.absolutePath
            } else {
                val errorMsg = context.getString(StringResources.screenshot_save_failed)
                SnackbarToaster.showToast(context, errorMsg, SnackType.ERROR)
                null
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to capture normal screenshot")
            val errorMsg = context.getString(StringResources.screenshot_failed)
            SnackbarToaster.showToast(context, errorMsg, SnackType.ERROR)
            null
        }
    }
    
    /**
     * 创建View的Bitmap（直接使用View的实际尺寸）
     */
    fun createViewBitmap(view: View): android.graphics.Bitmap {
        // 强制测量和布局
        if (view.width == 0 || view.height == 0) {
            // A view with either dimension at zero is measured with UNSPECIFIED specs, so it takes
            // its wanted size in both axes, then is laid out at the origin. If a dimension is
            // still zero, createBitmap throws and captureNormal reports failure.
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(widthMeasureSpec, heightMeasureSpec)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        
        // 直接使用View的实际尺寸创建Bitmap
        val bitmap = android.graphics.Bitmap.createBitmap(
            view.width,
            view.height,
            android.graphics.Bitmap.Config.ARGB_8888
        )
        
        // 创建Canvas并直接绘制View
        val canvas = android.graphics.Canvas(bitmap)
        // The view draws into its own coordinate space, so the bitmap matches its width and height
        // exactly.
        view.draw(canvas)
        
        return bitmap
    }
    

    
    /**
     * 获取App文件夹名称
     * 根据包名动态获取，不同apk打包用不同名字
     */
    fun getAppFolderName(context: Context): String {
        // 如果Config中已设置，优先使用
        return if (Config.APP_FOLDER_NAME.isNotEmpty()) {
            // Lookup order is a non-empty Config value first, then the BuildConfig field found by
            // reflection, then matching on the package name.
            Config.APP_FOLDER_NAME
        } else {
            // 否则通过反射获取BuildConfig中的APP_FOLDER_NAME
            try {
                // A missing class or field, or a null or non-String value, throws and drops to the
                // package-name fallback.
                val buildConfigClass = Class.forName("${context.packageName}.BuildConfig")
                val field = buildConfigClass.getField("APP_FOLDER_NAME")
                field.get(null) as String
            } catch (e: Exception) {
                // 回退：按包名推断
                when {
                    // Fragments are checked in order. If none matches, the last package segment is
                    // used, e.g. a.b.demo gives demo.
                    context.packageName.contains("jbjlshsm") -> "768Chat"
                    context.packageName.contains("qcdiycjl") -> "KLiao"
                    context.packageName.contains("bhrtancz") || 
                    context.packageName.contains("xkphtjvw") || 
                    context.packageName.contains("xkphtjvv") || 
                    context.packageName.contains("vktdwazg") -> "YanChat"
                    else -> context.packageName.substringAfterLast(".")
                }
            }
        }
    }
    
    /**
     * 保存Bitmap到相册
     */
    fun saveBitmapToFile(context: Context, bitmap: android.graphics.Bitmap, fileName: String): File? {
        // uri is declared outside the try so the catch block can delete a half-written pending
        // entry.
        var uri: android.net.Uri? = null
        return try {
            // 首先尝试使用MediaStore保存到Pictures目录
            val contentValues = android.content.ContentValues().apply {
                put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "image/png")
                put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, "${android.os.Environment.DIRECTORY_PICTURES}/${getAppFolderName(context)}")
                // IS_PENDING 1 keeps the new entry hidden from other apps until it is reset to 0
                // after writing.
                put(android.provider.MediaStore.MediaColumns.IS_PENDING, 1)
            }
            
            uri = context.contentResolver.insert(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
            )
            
            if (uri != null) {
                // PNG compression is lossless, so the quality value 100 has no effect on the
                // output.
                context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                    bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, outputStream)
                }
            } else {
                // 如果MediaStore失败，回退到应用私有目录
                val imagesDir = File(context.getExternalFilesDir(null), "screenshots")
                if (!imagesDir.exists()) {
                    imagesDir.mkdirs()
                }
                
                val imageFile = File(imagesDir, fileName)
                // The Sentry factory wraps the file stream for instrumentation; use closes it
                // after compress.
                SentryFileOutputStream.Factory.create(FileOutputStream(imageFile), imageFile).use { outputStream ->
                    bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, outputStream)
                }
                
                // The bitmap is recycled in both branches, so callers must not use it after a
                // save.
                bitmap.recycle()
                // The early return skips the IS_PENDING reset below, which applies only to the
                // MediaStore entry.
                return imageFile
            }
            
            // 通知MediaStore文件已完成
            contentValues.clear()
            contentValues.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 0)
            // Clearing first means the update changes only IS_PENDING, which publishes the
            // finished entry.
            context.contentResolver.update(uri, contentValues, null, null)
            
            // The File returned next is built from the public Pictures directory and the folder
            // name, not read back from the uri.
            bitmap.recycle()
            
            // 返回类似路径的文件对象
            File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "${getAppFolderName(context)}/$fileName")
        } catch (e: Exception) {
            Timber.e(e, "Failed to save bitmap to file")
            // runCatching keeps a failed delete from escaping. If the failure happened before the
            // insert, uri is null and nothing is deleted.
            uri?.let { runCatching { context.contentResolver.delete(it, null, null) } }
            // null makes the capture methods show the save-failed toast.
            null
        }
    }
}
