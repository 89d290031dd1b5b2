/*
 * Settings screen that shows the current language, links to the language, feedback, about, debug
 * and batch message screens, and offers a clear-cache bar that displays a combined cache size.
 * onViewCreated calls initUI, which wires the click listeners and starts the first
 * refreshCacheSize. Confirming the clear-cache dialog runs clearCache: Glide memory is cleared on
 * the main thread, then disk caches are deleted on IO, the repository's media cache is cleared, a
 * toast is shown, and the size is recalculated. Both coroutines use the view lifecycle scope, so
 * they are cancelled when the view is destroyed.
 */
package com.meldatra.ui.my.common

import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.FileUtils
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.openim.bridge.ChatImageCache
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentSettingCommonBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.my.common.language.CountrySelectorDialog
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.extension.navigateSafely
import java.io.File
import org.koin.android.ext.android.inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class SettingCommonFragment : BaseFragment<FragmentSettingCommonBinding>() {

    private val conversationRepository: IConversationRepository by inject()

    private fun clearCache() {
        // The application context and the message string are taken before launch, so the coroutine
        // does not need the fragment's context or resources after it starts.
        val appCtx = requireContext().applicationContext
        val internalCacheDir = appCtx.cacheDir
        val externalCacheDir = appCtx.externalCacheDir
        val message = getString(StringResources.clear_success)
        // Clear Glide memory cache on the main thread
        Glide.get(appCtx).clearMemory()
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // Glide requires clearDiskCache to run off the main thread, which is why it
                    // sits inside the IO block while clearMemory stays outside it.
                    Glide.get(appCtx).clearDiskCache()
                    ChatImageCache.clearAll()
                    internalCacheDir?.let { FileUtils.deleteRecursively(it) }
                    // externalCacheDir can be null when external storage is unavailable, and the
                    // let then skips the deletion.
                    externalCacheDir?.let { FileUtils.deleteRecursively(it) }
                } catch (e: Exception) {
                    Timber.e(e, "clearCache failed")
                }
            }
            // Clear media cache
            conversationRepository.clearMediaCache()
            SnackbarToaster.showToast(appCtx, message, SnackType.SUCCESS)
            // update size display after clearing
            refreshCacheSize()
        }
    }

    /**
     * A null or missing directory gives 0; otherwise it walks the tree recursively and sums only
     * regular files, so a 1000-byte file plus a 500-byte file in a subfolder gives 1500.
     */
    private fun folderSize(dir: File?): Long {
        var size = 0L
        dir?.let {
            if (!it.exists()) return 0L
            size = it.walkTopDown().filter { f -> f.isFile }.map { f -> f.length() }.sum()
        }
        return size
    }

    private fun getCurrentLanguageDisplayName(): String {
        val language = CacheUtils.getString("language_language")
        val country = CacheUtils.getString("language_country")
        // An entry matches only when both language and country equal the stored values; for
        // example, a matching language with a different country finds nothing and falls back to
        // "English".
        val appLanguage = CountrySelectorDialog.AppLanguage.entries.find {
            it.lang == language && it.country == country
        }
        return appLanguage?.displayName ?: "English"
    }

    private fun initUI() {
        // The listeners are attached only when bindings is non-null, but refreshCacheSize below
        // runs either way.
        bindings?.apply {
            titleBar.setOnBackClickListener {
                findNavController().popBackStack()
            }
            
            // Update language display
            tvLanguage.text = getCurrentLanguageDisplayName()
            
            layoutLanguage.setOnClickListener {
                findNavController().navigateSafely(SettingCommonFragmentDirections.actionCountrySelectorDialog())
            }
            tvFeedback.setOnClickListener {
                findNavController().navigateSafely(SettingCommonFragmentDirections.actionSettingCommonFragmentToSettingFeedbackFragment())
            }
            tvAboutUs.setOnClickListener {
                findNavController().navigateSafely(SettingCommonFragmentDirections.actionSettingCommonFragmentToSettingVersionFragment())
            }
            tvDebugInfo.setOnClickListener {
                findNavController().navigateSafely(SettingCommonFragmentDirections.actionSettingCommonFragmentToDebugInfoFragment())
            }
            
            // Hide batch message
            tvBatchMessage.visibility = View.GONE
            tvBatchMessage.setOnClickListener {
                findNavController().navigateSafely(SettingCommonFragmentDirections.actionSettingCommonFragmentToBatchMessageFragment())
            }

            // Clear cache via the function bar after confirmation
            cfbClearCache.setOnFunctionBarClickListener {
                // clearCache runs only from onConfirm, so cancelling or pressing back leaves the
                // cache untouched.
                DialogUtils.showConfirmDialog(
                    context = requireContext(),
                    title = getString(StringResources.clear_cache),
                    message = getString(StringResources.clear_cache_message),
                    onConfirm = { clearCache() },
                    cancelOnBackPressed = true
                )
            }
        }

        // Initial value: calculate current cache directory size
        refreshCacheSize()
    }

    private fun refreshCacheSize() {
        // Returns without work when the fragment is not attached and has no context.
        val ctxApp = context?.applicationContext ?: return
        val internalCacheDir = ctxApp.cacheDir
        val externalCacheDir = ctxApp.externalCacheDir
        viewLifecycleOwner.lifecycleScope.launch {
            // Calculate standard cache sizes
            val standardCacheSize = withContext(Dispatchers.IO) {
                try {
                    val internalSize = folderSize(internalCacheDir)
                    val externalSize = folderSize(externalCacheDir)
                    internalSize + externalSize
                } catch (e: Exception) {
                    Timber.e(e, "calc cache size failed")
                    0L
                }
            }
            
            // Get media cache size
            val mediaCacheSize = conversationRepository.getMediaCacheSize()
            
            // Update UI with combined size
            bindings?.cfbClearCache?.setValue(Formatter.formatFileSize(ctxApp, standardCacheSize + mediaCacheSize))
        }
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ) = FragmentSettingCommonBinding.inflate(inflater, container, attachToRoot)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on each view creation, so the listeners, the language text and the cache size
        // are set again whenever the view is recreated.
        initUI()
    }
}
