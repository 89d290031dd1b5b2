package com.meldatra.ui.auth.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.meldatra.core.entity.kotlin.ResCountry
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.databinding.FragmentRegisterBinding
import com.meldatra.ui.auth.login.AuthDestination
import com.meldatra.ui.auth.login.AuthEntry
import com.meldatra.ui.base.DataResult
import java.util.Locale
import kotlinx.coroutines.launch
import app.login.ExistingAccountHandler
import app.login.InviteCodeValidator

internal class RegisterFragment :
	BaseAuthFragment<FragmentRegisterBinding, RegisterViewModel>() {
	override val authEntry: AuthEntry = AuthEntry.REGISTER

	private val viewModel: RegisterViewModel by viewModels {
		RegisterViewModelFactory(
			registerUseCase = RegisterUseCase(),
			loginUseCase = LoginUseCase(),
			contentRepository = ContentRepository(),
		)
	}

	/**
	 * Holds the binding from initView until onDestroyView; null outside that window.
	 */
	private var bindings: FragmentRegisterBinding? = null
	/**
	 * Exposed as a plain field to Java callers.
	 */
	@JvmField
	var lastSelectedTelCode: String? = null
	val errCodeMapper = DefaultAuthErrCodeMapper()

	override fun createBinding(
		inflater: LayoutInflater,
		container: ViewGroup?,
	): FragmentRegisterBinding = FragmentRegisterBinding.inflate(inflater, container, false)

	override fun getViewModel(): RegisterViewModel = viewModel

	override fun initView(binding: FragmentRegisterBinding) {
		this.bindings = binding
		binding.goLogin.setOnClickListener {
			(activity as? AuthActivity)?.switchTabToLogin()
		}
	}

	override fun initDate() {
		viewModel.loadCountryList()
	}

	override fun bindEvent() {
		observeViewModel()
		observeAuthSession()
	}

	fun handleRegisterSuccess() {
		// If reading the flag throws, this counts as false and the recharge path runs.
		if (runCatching { AppConfig.isAppJump }.getOrDefault(false)) {
			// The flag is cleared before navigating, so the profile step opens at most once per
			// flag set; a failed navigate is swallowed.
			AppConfig.isAppJump = false
			runCatching {
				findNavController().navigate(
					ResourceIds.fillPersonalInfoFragment,
					Bundle().apply {
						putString(ResourceIds.MODIFY_OBJECT, FillPersonalInfoActivity.FILL_NAME)
					},
				)
			}
		} else {
			AppConfig.isRecharge = true
			recharge()
		}
	}

	private fun observeViewModel() {
		viewLifecycleOwner.lifecycleScope.launch {
			// Collection stops below STARTED and restarts on the next start.
			viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
				// Resets both loading states and re-enables the get-code button so the user can
				// retry after the error shows.
				viewModel.inviteCodeErrorEvent.collect { errorCode ->
					bindings?.let { binding ->
						binding.vivVerify.hideLoading()
						binding.vivVerify.setGetCodeClickable(true)
						binding.lbvComplete.hideLoading()
						InviteCodeValidator.showError(requireContext(), errorCode)
					}
				}
			}
		}
		viewLifecycleOwner.lifecycleScope.launch {
			viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
				viewModel.countryResultList.collect { result ->
					when (result) {
						is DataResult.SuccessResult -> {
							val countryList = result.data.data
							if (countryList != null) {
								processCountryList(countryList)
								// With no stored code, "86" is matched; a missing match or an
								// empty list gives -1, which becomes 0.
								var index = countryList.indexOfFirst {
									it.getTelCode() == (lastSelectedTelCode ?: "86")
								}
								if (index < 0) index = 0
								bindings?.spCountry?.setSelection(index)
							}
						}

						is DataResult.ErrorResult -> {
						}

						else -> Unit
					}
				}
			}
		}
	}

	private fun observeAuthSession() {
		viewLifecycleOwner.lifecycleScope.launch {
			viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
				viewModel.authSessionUpdated.collect { renderAuthSession() }
			}
		}
		viewLifecycleOwner.lifecycleScope.launch {
			viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
				viewModel.authNavigation.collect { navigation ->
					navigation ?: return@collect
					// Navigations owned by other auth entries are left for their own screens.
					if (navigation.owner != AuthEntry.REGISTER) return@collect
					// Ignores the navigation unless the register screen is the current
					// destination, so nothing fires while another screen is on top.
					if (findNavController().currentDestination?.id != ResourceIds.registerFragment) return@collect
					// consumeNavigation returns false once this navigation id has been handled, so
					// the same navigation seen again after collection restarts does not run twice.
					if (getViewModel().consumeNavigation(navigation.id, AuthEntry.REGISTER).not()) return@collect
					when (navigation.destination) {
						AuthDestination.CHAT -> {
							ExistingAccountHandler.loginWithStoredCredentials(
								requireContext(),
								errCodeMapper,
								navigation.showExistingAccountHint,
							)
						}
						AuthDestination.PROFILE -> {
							handleRegisterSuccess()
						}
						else -> Unit
					}
				}
			}
		}
	}

	override fun initListener(binding: FragmentRegisterBinding) {
		binding.vivVerify.setInputCandidatesProvider {
			LocalInputCandidateStore.loadRecentInviteCodes(
				context = requireContext(),
				policy = InviteCodePolicy,
			)
		}
		binding.vivVerify.setOnCodeLookupListener { code, onResult ->
			viewModel.lookupInviteCode(code) { catchStatus ->
				onResult(catchStatus?.code == 0)
			}
		}
		binding.spCountry.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				val country = parent?.getItemAtPosition(position) as? ResCountry ?: return
				viewModel.selectCountry(country)
				// Only the first selection is kept, including the one made by setSelection after
				// loading, so a reloaded list reselects that code rather than the latest pick.
				if (lastSelectedTelCode.isNullOrEmpty()) {
					lastSelectedTelCode = country.getTelCode()
				}
			}

			override fun onNothingSelected(parent: AdapterView<*>?) {}
		}
		binding.etMobile.setOnRegionStrongAction(
			RegionStrongActionFactory.register(
				onCreateTraceId = {
					viewModel.newRequestTraceId(AuthEntry.REGISTER)
				},
				onTriggerCreateRequest = { traceId ->
					viewModel.submitCreateRegisterIntentOnRegionIme(binding, traceId)
				},
				onCanTriggerJoin = {
					viewModel.canTriggerJoinOnRegionIme(binding)
				},
				onTriggerJoin = { traceId, source ->
					viewModel.submitJoinOnRegionIme(binding, traceId, source)
				},
			).build(),
		)

		binding.vivVerify.checkInviteCodeCallBack = vivVerify@{
			val inviteCode = binding.vivVerify.inviteCode
			// Each invite-code attempt gets a fresh trace id.
			val traceId = viewModel.newRequestTraceId(AuthEntry.REGISTER)
			val requestBody = CodeInviteIntentRequest(
				inviteCode = inviteCode,
				mobile = binding.etMobile.getText().ifEmpty { null },
				telCode = binding.spCountry.selectedItem?.let { (it as ResCountry).getTelCode() },
				countryCode = binding.spCountry.selectedItem?.let { (it as ResCountry).getCountryCode() },
			)
			when (
				viewModel.submitInviteCodeIntent(
					traceId = traceId,
					sourceSurface = AuthRequestSurface.REGISTER_INVITE_BUTTON,
					request = requestBody,
					showLoadingOnPass = true,
				)
			) {
				is com.meldatra.ui.auth.login.AuthRequestGate.Reject -> return@vivVerify false
				is com.meldatra.ui.auth.login.AuthRequestGate.Pass -> return@vivVerify true
			}
		}

		binding.vivVerify.setListener(object : InviteCodeVerifyView.VivVerifyListener {
			override fun onGetVerifyCodeCallBack() {
				viewModel.verifyCode(
					telCode = binding.spCountry.selectedItem?.let { (it as ResCountry).getTelCode() },
					mobile = binding.etMobile.getText(),
				)
			}

			override fun onFinishListener(v: View, verifyCode: String) {
				viewModel.verifyCodeAndCheckIn(
					telNo = binding.etMobile.getText(),
					verifyCode = verifyCode,
					telCode = binding.spCountry.selectedItem?.let { (it as ResCountry).getTelCode() },
					inviteCode = binding.vivVerify.inviteCode,
					requestTraceId = viewModel.newRequestTraceId(AuthEntry.REGISTER),
				)
			}

			override fun onResetListener() {}
		})

		binding.lbvComplete.setOnClickListener {
			// The keyboard is hidden before the join request starts.
			binding.etMobile.hideSoftInput()
			val inviteCode = binding.vivVerify.inviteCode
			val mobile = binding.etMobile.getText().ifEmpty { null }
			val telCode = binding.spCountry.selectedItem?.let { item ->
				(item as ResCountry).getTelCode()
			}
			val countryCode = binding.spCountry.selectedItem?.let { item ->
				(item as ResCountry).getCountryCode()
			}
			viewModel.submitJoinIntent(
				traceId = viewModel.newRequestTraceId(AuthEntry.REGISTER),
				sourceSurface = AuthRequestSurface.REGISTER_PRIMARY_BUTTON,
				request = CodeExchangeIntentRequest(
					inviteCode = inviteCode,
					mobile = mobile,
					telCode = telCode,
					countryCode = countryCode,
				),
				showLoadingOnPass = true,
			)
		}
	}

	override fun onFragmentResume(binding: FragmentRegisterBinding) {
		// No-op
	}

	override fun onDestroyView() {
		// Cleared before super so later calls through bindings?. do nothing instead of touching a
		// destroyed view.
		this.bindings = null
		super.onDestroyView()
	}

	override fun onDestroy() {
		super.onDestroy()
	}

	fun processCountryList(countryList: List<ResCountry>) {
		val countryAdapter = object : ArrayAdapter<ResCountry>(
			requireContext(),
			android.R.layout.simple_spinner_item,
			countryList,
		) {
			override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
				buildView(position, convertView, parent, false)

			override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
				buildView(position, convertView, parent, true)

			private fun buildView(
				position: Int,
				convertView: View?,
				parent: ViewGroup,
				isDropDown: Boolean,
			): View {
				// A recycled row is reused, so both labels are rewritten for every position.
				val view = convertView ?: LayoutInflater.from(context).inflate(
					if (isDropDown) R.layout.sp_layout_dropdownitem else R.layout.sp_layout_item,
					parent,
					false,
				)
				val item = getItem(position) ?: return view
				// If reading the app language throws, the simplified Chinese language code is used
				// for the icon lookup.
				val languageName = runCatching { AppConfig.appLanguage.language }
					.getOrDefault(Locale.SIMPLIFIED_CHINESE.language)
				// Falls back to the country code plus a space, e.g. "CN" becomes "CN" followed by
				// SPACE.
				val displayIcon = InviteCodeFeatureCatalog.instance.textIcons.substringOrNull(
					language = languageName,
					countryCode = item.getCountryCode(),
				) ?: (item.getCountryCode().orEmpty() + PowerGroupChatExtendService.SPACE)
				val telCode = view.findViewById<widget.LabelView>(R.id.tv_telcode)
				val countryIcon = view.findViewById<widget.LabelView>(R.id.tv_CountryIcon)
				telCode?.setLabel(item.getTelCode().orEmpty())
				telCode?.setLabelString(item.getTelCode().orEmpty())
				countryIcon?.setLabel(displayIcon)
				countryIcon?.setLabelString(displayIcon)
				return view
			}
		}
		// The adapter is replaced each time a list arrives; the caller sets the selection
		// afterwards.
		bindings?.spCountry?.adapter = countryAdapter
	}

	fun renderAuthSession() {
		viewModel.syncAuthSession()
		bindings?.vivVerify?.let { verifyView ->
			val inputCode = verifyView.inviteCode
			// A blank code clears the server status; a filled one is locked read-only only when
			// the verified-prefill check passes.
			if (inputCode.isNullOrBlank()) {
				verifyView.applyServerAuthStatus(null)
			} else {
				val validate = InviteCodePolicy.currentAuthGate().validateVerifiedPrefill(inputCode)
				if (validate.isPass) {
					verifyView.setInviteCodePrefillReadOnly(inputCode)
				} else {
					verifyView.restoreCallbackBindingIfNeeded()
				}
			}
		}
	}
}
