/*
 * Shows the app's version name and icon on a settings screen and lets the user ask for an update
 * check. A button tap calls checkVersion on the view model. The fragment collects versionState
 * while the view is started and drops any result tagged with a different entryCode. It then
 * compares the installed version code with the returned new and old codes and shows either a toast
 * or an update dialog. Errors become an error toast.
 */
package com.meldatra.ui.my.common.aboutme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.meldatra.core.appupdate.UpdateUrlPicker
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.core.utils.Utils
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentSettingVersionBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.utils.DialogUtils
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class SettingVersionFragment : BaseFragment<FragmentSettingVersionBinding>() {
    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ) = FragmentSettingVersionBinding.inflate(inflater, container, attachToRoot)

    private val versionViewModel: VersionViewModel by viewModel()

    private val updateUrlPicker: UpdateUrlPicker by inject()

    /**
     * Installed version code, 0 until onViewCreated reads it; the collector only runs once the
     * view is STARTED, which is after onViewCreated returns, so comparisons see the real value.
     */
    internal var mNowVersionCode: Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        observe()
        mNowVersionCode = Utils.getVersionCode(requireContext())
    }

    private fun initUI() {
        bindings?.apply {
            titleBar.setOnBackClickListener {
                findNavController().navigateUp()
            }
            tvVersion.text = Utils.getVerName(requireContext())

            // 加载应用图标
            try {
                val packageManager = requireContext().packageManager
                val applicationInfo = requireContext().applicationInfo
                val appIcon = packageManager.getApplicationIcon(applicationInfo.packageName)
                ivLogo.setImageDrawable(appIcon)
            } catch (e: Exception) {
                Timber.d(e, "Failed to load app icon")
            }

            btCheck.setOnClickListener {
                // Each tap starts a new check; its result arrives through versionState in observe
                // rather than as a return value.
                versionViewModel.checkVersion()
            }
        }

    }


    private fun observe() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and starts over each time it
            // returns to STARTED.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                versionViewModel.versionState.collect {
                    // States whose entryCode differs from the view model's current entryCode are
                    // skipped, so only results matching that code reach the branches below.
                    if (it.entryCode != versionViewModel.entryCode.value) {
                        return@collect
                    }
                    when (val state = it.state) {
                        is DataResult.SuccessResult -> {
                            val newVersion = state.data.androidNewVersionCode
                            val oldVersion = state.data.androidOldVersionCode
                            // A missing name is passed to the dialog as an empty string.
                            val fileName = state.data.androidNewVersionName.orEmpty()

                            val urls = state.data.androidUpdateUrls
                            val currentVersion = mNowVersionCode
                            // Branches are checked in order: with new 110 and old 100, code 110
                            // shows the toast, 95 takes the second branch and 105 falls to else;
                            // the two dialog calls differ only in their last argument.
                            when {
                                currentVersion >= newVersion -> {
                                    SnackbarToaster.showToast(
                                        requireContext(),
                                        getString(StringResources.version_new_tip),
                                        SnackType.SUCCESS
                                    )
                                }

                                currentVersion < oldVersion -> {
                                    DialogUtils.showVersionUpdateDialog(
                                        requireContext(),
                                        fileName,
                                        urls,
                                        updateUrlPicker::pick,
                                        false,
                                        false
                                    )
                                }

                                else -> {
                                    DialogUtils.showVersionUpdateDialog(
                                        requireContext(),
                                        fileName,
                                        urls,
                                        updateUrlPicker::pick,
                                        false,
                                        true
                                    )
                                }

                            }
                        }
                        is DataResult.ErrorResult -> {
                            Timber.d("版本檢查失敗：${state.message}")

                            // The user sees the message resolved from the error code, message and
                            // source, while the log line above keeps only the raw message.
                            val message = errCodeMapper.resolve(
                                requireContext(),
                                state.errCode,
                                state.message,
                                state.source
                            )
                            SnackbarToaster.showToast(
                                requireContext(),
                                message,
                                SnackType.ERROR
                            )
                        }
                        else -> Unit
                    }
                }
            }
        }
    }
}
