/*
 * Builds the privacy settings screen, which has two switches (friend-add verification and
 * group-join verification) and a link to the blacklist screen. initUI connects each switch to an
 * update call on the view model. observer starts four collectors that run while the view is
 * STARTED. Two of them load the stored values into the switches. The other two report failed
 * updates with a toast and flip the matching switch back. onViewCreated runs initUI before
 * observer.
 */
package com.meldatra.ui.my.privacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.meldatra.sdk.databinding.FragmentSettingMyPrivacyBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingMyPrivacyFragment : BaseFragment<FragmentSettingMyPrivacyBinding>() {

    /**
     * The Koin delegate resolves the view model lazily on first access and scopes it to this
     * fragment.
     */
    private val settingMyPrivacyViewModel by viewModel<SettingMyPrivacyViewModel>()

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentSettingMyPrivacyBinding {
        // attachToRoot is passed through unchanged, so BaseFragment decides whether the inflated
        // view joins the container.
        return FragmentSettingMyPrivacyBinding.inflate(
            inflater,
            container,
            attachToRoot
        )
    }

    private fun initUI() {

        // The whole wiring step is skipped when the binding is null, leaving the screen with no
        // listeners.
        bindings?.let {
            with(it) {
                titleBar.setOnBackClickListener {
                    findNavController().popBackStack()
                }

                // Both include blocks expose the same textView and materialSwitch children, so
                // these labels are the only thing that tells the two rows apart.
                includeVerFriend.textView.text =
                    resources.getString(com.meldatra.sdk.StringResources.add_friend_verify)
                includeVerGroup.textView.text =
                    resources.getString(com.meldatra.sdk.StringResources.join_group_verify)

                // Each toggle goes straight to the view model with the new checked state; nothing
                // is updated locally first.
                includeVerFriend.materialSwitch.setOnCheckedChangeListener { isSelect ->
                    settingMyPrivacyViewModel.updateVerifiedFriendSetting(isSelect)
                }

                includeVerGroup.materialSwitch.setOnCheckedChangeListener { isSelect ->
                    settingMyPrivacyViewModel.updateGroupInviteSetting(isSelect)
                }

                tvBlack.setOnClickListener {
                    // Opens the blacklist screen through the generated direction for this
                    // fragment.
                    findNavController().navigateSafely(
                        SettingMyPrivacyFragmentDirections.actionSettingMyPrivacyFragmentToMyBlackListFragment()
                    )
                }
            }
        }
    }

    private fun observer() {
        // Observe myPrivacySetting
        viewLifecycleOwner.lifecycleScope.launch {
            // Tying collection to viewLifecycleOwner cancels it when the view drops below STARTED
            // and starts it again on return, so nothing touches bindings after the view is gone.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                settingMyPrivacyViewModel.myPrivacySetting.collect { value ->
                    when (value) {
                        is DataResult.ErrorResult -> {
                            // The toast is skipped if the fragment is detached, and the switch is
                            // left as it was.
                            context?.let { ctx ->
                                Toast.makeText(
                                    ctx,
                                    errCodeMapper.resolve(ctx, value.errCode, value.message, value.source),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        is DataResult.Idle -> Unit
                        is DataResult.SuccessResult -> {
                            // The data must be a Number, or the cast throws. The friend switch is
                            // on only when the value is 0: data 0 turns it on, and data 1 turns it
                            // off.
                            bindings?.includeVerFriend?.materialSwitch
                                ?.setChecked((value.data as Number).toInt() == 0, true)
                        }
                        else -> {}
                    }
                }
            }
        }

        // Observe updateVerifiedFriendSetting
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A success needs no action because the switch already shows the new state the
                // user picked.
                settingMyPrivacyViewModel.updateVerifiedFriendSetting.collect { value ->
                    when (value) {
                        is DataResult.ErrorResult -> {
                            // Unlike the group collector, the revert below still runs when there
                            // is no context.
                            context?.let { ctx ->
                                Toast.makeText(
                                    ctx,
                                    errCodeMapper.resolve(ctx, value.errCode, value.message, value.source),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            // Revert the switch when the update fails
                            bindings?.includeVerFriend?.materialSwitch?.let { switch ->
                                switch.setChecked(!switch.isChecked, true)
                            }
                        }
                        is DataResult.Idle -> Unit
                        is DataResult.SuccessResult -> {}
                        else -> {}
                    }
                }
            }
        }

        // Observe myGroupInviteSetting
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Mirrors the friend loader, but with the opposite mapping to the switch.
                settingMyPrivacyViewModel.myGroupInviteSetting.collect { value ->
                    when (value) {
                        is DataResult.ErrorResult -> {
                            context?.let { ctx ->
                                Toast.makeText(
                                    ctx,
                                    errCodeMapper.resolve(ctx, value.errCode, value.message, value.source),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        is DataResult.Idle -> Unit
                        is DataResult.SuccessResult -> {
                            // Here the switch is on only when the value is 1: data 1 turns it on,
                            // and data 0 turns it off.
                            bindings?.includeVerGroup?.materialSwitch
                                ?.setChecked((value.data as Number).toInt() == 1, true)
                        }
                        else -> {}
                    }
                }
            }
        }

        // Observe updateGroupInviteSetting
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                settingMyPrivacyViewModel.updateGroupInviteSetting.collect { value ->
                    when (value) {
                        is DataResult.ErrorResult -> {
                            // With no context, this returns from the collect lambda for this
                            // value, so both the toast and the switch revert are skipped.
                            val ctx = context ?: return@collect
                            Toast.makeText(
                                ctx,
                                errCodeMapper.resolve(ctx, value.errCode, value.message, value.source),
                                Toast.LENGTH_SHORT
                            ).show()
                            // Revert the switch when the update fails
                            bindings?.includeVerGroup?.materialSwitch?.let { switch ->
                                switch.setChecked(!switch.isChecked, true)
                            }
                        }
                        is DataResult.Idle -> Unit
                        is DataResult.SuccessResult -> {}
                        else -> {}
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUI runs first so the labels and listeners exist before collected results begin
        // setting the switches.
        initUI()
        observer()
    }
}
