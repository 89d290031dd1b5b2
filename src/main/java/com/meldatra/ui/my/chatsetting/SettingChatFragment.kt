/*
 * Shows the chat settings screen: a persisted send-on-Enter switch, entries to the sticker, quick
 * reply and broadcast assistant screens, a confirmed wipe of all local chat history, and a button
 * to the system app-details page. onViewCreated wires the static controls first, then starts two
 * view-lifecycle collectors that show or hide the quick reply and broadcast entries from view
 * model flows. The send-on-Enter value is read from CacheUtils to seed the switch and written back
 * on every toggle. The history wipe runs on the IO dispatcher and reports its result with a toast
 * only while the fragment is still attached.
 */
package com.meldatra.ui.my.chatsetting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentSettingChatBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.SafeNavUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class SettingChatFragment : BaseFragment<FragmentSettingChatBinding>() {
    companion object {
        private const val SETTING_SEND_MESSAGE_BY_ENTER = "SETTING_SEND_MESSAGE_BY_ENTER"
    }

    private val conversationRepository: IConversationRepository by inject()
    private val viewModel: SettingChatViewModel by viewModel()
    /**
     * Lazy, so CacheUtils is read once per fragment instance, on first access in initUI; it is
     * used only to set the switch's starting state.
     */
    private val sendMessageByEnter by lazy {
        CacheUtils.getBoolean(SETTING_SEND_MESSAGE_BY_ENTER)
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentSettingChatBinding =
        FragmentSettingChatBinding.inflate(inflater, container, attachToRoot)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        observeBroadcastAssistantVisibility()
    }

    private fun observeBroadcastAssistantVisibility() {
        // 观察「群消息助手」「快捷消息助手」入口显隐
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on return, so the
            // current flow value is applied again; the safe calls on bindings skip the update if
            // the binding is null.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.broadcastEntryVisible.collect { visible ->
                    bindings?.cfbBroadcastAssistant?.visibility = if (visible) View.VISIBLE else View.GONE
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.quickReplyEntryVisible.collect { visible ->
                    bindings?.cfbQuickReply?.visibility = if (visible) View.VISIBLE else View.GONE
                }
            }
        }
    }

    private fun initUI() {
        // If the binding is null, the method returns early and no text or listeners are set.
        val binding = bindings ?: return
        binding.viewTitleBar.setOnBackClickListener { findNavController().popBackStack() }
        // If loading the label throws, the name falls back to "App"; the same name fills both the
        // tip text and the jump button text.
        val appName = try {
            requireContext().applicationInfo.loadLabel(requireContext().packageManager).toString()
        } catch (_: Exception) {
            "App"
        }
        binding.tvChatSettingTip.text = resources.getString(StringResources.chat_setting_tip, appName)
        binding.btJump.text = resources.getString(StringResources.jump_chat_setting, appName)
        binding.cfbSettingSendMessageByEnter.setSwitchChecked(sendMessageByEnter)
        // Each toggle is written to CacheUtils at once, under the same key that seeded the switch.
        binding.cfbSettingSendMessageByEnter.setOnSwitchChangeListener { isChecked ->
            CacheUtils.putBoolean(SETTING_SEND_MESSAGE_BY_ENTER, isChecked)
        }
        binding.cfbMySticker.setOnClickListener {
            SafeNavUtils.navigateSafely(findNavController(), SettingChatFragmentDirections.actionSettingChatFragmentToStickerFragment())
        }
        //quick_message
        binding.cfbQuickReply.setOnClickListener {
            SafeNavUtils.navigateSafely(findNavController(), SettingChatFragmentDirections.actionSettingChatFragmentToQuickReplyNav())
        }
        //broadcast_assistant
        binding.cfbBroadcastAssistant.setOnClickListener {
            SafeNavUtils.navigateSafely(findNavController(), SettingChatFragmentDirections.actionSettingChatFragmentToBroadcastAssistantFragment())
        }
        binding.tvDeleteChatHistory.setOnClickListener {
            DialogUtils.showConfirmDialog(
                requireContext(),
                getString(StringResources.clean_chat_history),
                getString(StringResources.clean_all_tip_symbol),
                confirmCallback = {
                    viewLifecycleOwner.lifecycleScope.launch {
                        try {
                            // The repository call runs off the main thread; an exception from it
                            // is caught below, logged, and shown as an error toast instead of
                            // crashing the coroutine.
                            withContext(Dispatchers.IO) {
                                conversationRepository.clearAllChatHistoryLocal()
                            }
                            // After the suspension the fragment may be detached, and
                            // requireContext would then throw, so the toast is skipped.
                            if (!isAdded) return@launch
                            SnackbarToaster.showToast(
                                requireContext(),
                                getString(StringResources.clear_success),
                                SnackType.SUCCESS
                            )
                        } catch (e: Exception) {
                            Timber.e(e, "clearAllChatHistoryLocal failed")
                            // The same attachment check applies on the failure path.
                            if (!isAdded) return@launch
                            SnackbarToaster.showToast(
                                requireContext(),
                                getString(StringResources.clear_failed),
                                SnackType.ERROR
                            )
                        }
                    }
                },
                isDanger = true
            )
        }
        binding.btJump.setOnClickListener {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // A package URI built from this app's package name makes the system settings screen
            // open on this app's details page.
            val uri = Uri.fromParts("package", requireContext().packageName, null)
            intent.data = uri
            startActivity(intent)
        }
    }

}
