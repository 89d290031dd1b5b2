/*
 * Shows and edits the user's notification switches. When the view is created, it asks
 * SettingNotificationViewModel to load the settings, wires each switch to a matching view model
 * reset method, and then starts collecting the view model's notificationSetting flow.
 * StateCollector passes each successful result back into setData, which sets every switch and
 * hides or shows the settings group. A separate button opens the system's app details screen for
 * this app.
 */
package com.meldatra.ui.my.notificationsetting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.meldatra.core.entity.kotlin.LocalNotificationSetting
import com.meldatra.core.entity.kotlin.SwitchState
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentSettingNotificationBinding
import com.meldatra.ui.base.BaseFragment
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingNotificationFragment : BaseFragment<FragmentSettingNotificationBinding>() {

    private val settingNotificationViewModel: SettingNotificationViewModel by viewModel()

    /**
     * Builds the standard application details settings action with a "package" URI holding this
     * app's package name, so the system opens this app's own details page.
     */
    private fun jumpNotificationSetting() {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", requireContext().packageName, null)
        startActivity(intent)
    }

    private fun observe() {
        // The collection is tied to the view's lifecycle scope, so it ends when the view is
        // destroyed. Each emitted state goes through StateCollector, which calls setData on
        // success.
        viewLifecycleOwner.lifecycleScope.launch {
            settingNotificationViewModel.notificationSetting.collect(StateCollector(this@SettingNotificationFragment))
        }
    }

    /**
     * Called by StateCollector on each successful load. A switch is checked only when its field
     * equals SwitchState.ON, and any other value leaves it unchecked. If the binding is already
     * gone, it returns without touching the UI.
     */
    fun setData(setting: LocalNotificationSetting) {
        val binding = bindings ?: return
        binding.includeDisturbTheMessage.materialSwitch.setChecked(setting.messageAllNotDisturb == SwitchState.ON, true)
        // When all-message do-not-disturb is ON, the group of other settings is hidden. Otherwise
        // that group is shown.
        binding.groupUi.visibility = if (setting.messageAllNotDisturb == SwitchState.ON) View.GONE else View.VISIBLE

        binding.includeNewMessage.materialSwitch.setChecked(setting.deviceNotOpenMessageNotification == SwitchState.ON, true)

        binding.includeVoiceInvitation.materialSwitch.setChecked(setting.deviceNotOpenVoiceChatNotification == SwitchState.ON, true)

        binding.includeVoice.materialSwitch.setChecked(setting.deviceOpenSound == SwitchState.ON, true)

        binding.includeShock.materialSwitch.setChecked(setting.deviceOpenShake == SwitchState.ON, true)
    }

    /**
     * Sets each row's label from string resources. Each switch listener passes the switch's new
     * checked value to the view model method for the same field. Does nothing if the binding is
     * null.
     */
    private fun uiInit() {
        val binding = bindings ?: return
        binding.titleBar.setOnBackClickListener {
            findNavController().popBackStack()
        }
        binding.includeDisturbTheMessage.textView.text = resources.getString(StringResources.chat_not_disturb)
        binding.includeDisturbTheMessage.materialSwitch.setOnCheckedChangeListener {
            settingNotificationViewModel.resetMessageAllNotDisturb(it)
        }
        binding.includeNewMessage.textView.text = resources.getString(StringResources.new_message_notification)
        binding.includeNewMessage.materialSwitch.setOnCheckedChangeListener {
            settingNotificationViewModel.resetDeviceNotOpenMessageNotification(it)
        }
        binding.includeVoiceInvitation.textView.text = resources.getString(StringResources.voice_call_invitation_reminders)
        binding.includeVoiceInvitation.materialSwitch.setOnCheckedChangeListener {
            settingNotificationViewModel.resetDeviceNotOpenVoiceChatNotification(it)
        }
        binding.includeVoice.textView.text = resources.getString(StringResources.sound)
        binding.includeVoice.materialSwitch.setOnCheckedChangeListener {
            settingNotificationViewModel.resetDeviceOpenSound(it)
        }
        binding.includeShock.textView.text = resources.getString(StringResources.shake)
        binding.includeShock.materialSwitch.setOnCheckedChangeListener {
            settingNotificationViewModel.resetDeviceOpenShake(it)
        }

        binding.btJump.setOnClickListener {
            jumpNotificationSetting()
        }
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean): FragmentSettingNotificationBinding {
        return FragmentSettingNotificationBinding.inflate(inflater, container, attachToRoot)
    }

    /**
     * Asks for the settings first, then sets up labels and listeners, and only then starts
     * collecting, so results reach setData through StateCollector.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        settingNotificationViewModel.getNotificationSettings()
        uiInit()
        observe()
    }
}
