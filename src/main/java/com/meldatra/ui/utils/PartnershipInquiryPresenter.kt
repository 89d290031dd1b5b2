/*
 * Shows a limit dialog tied to a partnership inquiry session token and keeps it in step with the
 * repository state and the owner's lifecycle. The constructor registers the presenter as a
 * lifecycle observer and starts a collector that dismisses the open dialog once the state stops
 * being Enabled with the same token instance. showLimitDialogIfNeeded and handleError resolve the
 * current target and open the dialog through showLimitDialog, which records the token. The
 * dialog's positive button calls openInquiryUrl, which resolves the target again before opening
 * its URL. onStop and onDestroy both dismiss the dialog, and onDestroy also cancels the collector
 * and drops the context.
 */
package com.meldatra.ui.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.meldatra.core.repository.contract.IPartnershipInquiryRepository
import com.meldatra.core.repository.contract.PartnershipInquirySessionToken
import com.meldatra.core.repository.contract.PartnershipInquiryState
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.UiError
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Controlla la presentazione del dialog di invito all'operazione partnership.
 *
 * Il dialog aperto viene chiuso automaticamente quando lo stato del repository non corrisponde
 * più alla sessione per cui è stato mostrato.
 */
internal class PartnershipInquiryPresenter(
  context: Context,
  private val lifecycleOwner: LifecycleOwner,
  private val repository: IPartnershipInquiryRepository,
) : DefaultLifecycleObserver {

  /**
   * Nullable so onDestroy can release the context; every entry point returns early once it is
   * null.
   */
  private var context: Context? = context
  private val stateJob: Job
  private var dialog: AlertDialog? = null
  /**
   * Token the open dialog was shown for; it stays null for a dialog without a target, so the
   * collector ignores state changes for that dialog.
   */
  private var sessionToken: PartnershipInquirySessionToken? = null

  init {
    lifecycleOwner.lifecycle.addObserver(this)
    stateJob =
      lifecycleOwner.lifecycleScope.launch {
        repository.state.collect { state ->
          val targetToken = sessionToken ?: return@collect
          val isTargetStillEnabled =
            state is PartnershipInquiryState.Enabled && state.sessionToken === targetToken
          if (!isTargetStillEnabled) {
            dismissDialog()
          }
        }
      }
  }

  fun showLimitDialogIfNeeded() {
    val currentContext = context ?: return
    if (!lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
    // Null when the state is not Enabled or currentTarget finds nothing; the dialog is then shown
    // without a positive button.
    val targetToken = (repository.state.value as? PartnershipInquiryState.Enabled)
      ?.let { repository.currentTarget(it.sessionToken)?.sessionToken }
    // Skips rebuilding a dialog that is already showing for the same token, including the case
    // where both tokens are null.
    if (dialog?.isShowing == true && sessionToken === targetToken) return
    showLimitDialog(currentContext, targetToken)
  }

  /**
   * Returns true when the error is taken over, meaning it is retryable, the state is Enabled, a
   * target exists and a context is held; below STARTED it still returns true but shows nothing.
   */
  fun handleError(error: UiError): Boolean {
    if (!isRetryableError(error)) return false
    val state = repository.state.value as? PartnershipInquiryState.Enabled ?: return false
    val target = repository.currentTarget(state.sessionToken) ?: return false
    val currentContext = context ?: return false
    if (!lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return true
    if (dialog?.isShowing != true || sessionToken !== target.sessionToken) {
      showLimitDialog(currentContext, target.sessionToken)
    }
    return true
  }

  private fun showLimitDialog(
    context: Context,
    targetToken: PartnershipInquirySessionToken?,
  ) {
    // Clears the previous dialog and token before the new token is recorded.
    dismissDialog()
    sessionToken = targetToken
    val message = context.getString(StringResources.partnership_inquiry_limit_message)
    val positiveText = context.getString(StringResources.partnership_inquiry_upgrade)
    val negativeText = context.getString(StringResources.cancel)
    val alertDialog =
      DialogUtils.showDialog(
        context = context,
        titleText = message,
        onPositiveButton = targetToken?.let { token -> { openInquiryUrl(token) } },
        positiveButtonText = positiveText,
        negativeButtonText = negativeText,
        hidePositiveButton = targetToken == null,
      )
    // Dismissal may be reported after a newer dialog is stored, so the identity check keeps an old
    // dialog from clearing the newer dialog's fields.
    alertDialog.setOnDismissListener { _ ->
      if (dialog === alertDialog) {
        dialog = null
        sessionToken = null
      }
    }
    dialog = alertDialog
  }

  fun openInquiryUrl(targetToken: PartnershipInquirySessionToken) {
    if (!lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
    val currentContext = context ?: return
    // normalizeScheme lowercases the scheme, and CATEGORY_BROWSABLE limits the intent to
    // activities that accept browsable links.
    val target = repository.currentTarget(targetToken) ?: return
    try {
      currentContext.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse(target.url).normalizeScheme())
          .addCategory(Intent.CATEGORY_BROWSABLE)
      )
    } catch (e: ActivityNotFoundException) {
      // Both a missing handler and a refused launch end in the same generic error toast.
      showErrorSnackbar(currentContext)
    } catch (e: SecurityException) {
      showErrorSnackbar(currentContext)
    }
  }

  private fun showErrorSnackbar(context: Context) {
    val message = context.getString(StringResources.error_generic_fallback)
    SnackbarToaster.showToast(context, message, SnackType.ERROR)
  }

  fun dismissDialog() {
    dialog?.dismiss()
    dialog = null
    sessionToken = null
  }

  override fun onStop(owner: LifecycleOwner) {
    dismissDialog()
  }

  override fun onDestroy(owner: LifecycleOwner) {
    dismissDialog()
    // The collector is cancelled before the context is dropped, and the observer is removed last.
    stateJob.cancel()
    context = null
    owner.lifecycle.removeObserver(this)
  }
}
