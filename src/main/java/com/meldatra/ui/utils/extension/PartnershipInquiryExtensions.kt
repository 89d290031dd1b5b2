/*
 * Routes fragment calls to one PartnershipInquiryPresenter that is cached as a tag on the
 * fragment's view. The presenter is created on first use with the view lifecycle owner and a
 * repository taken from the Koin global context. When the fragment has no view or context, each
 * function does nothing, and handleError returns false.
 */
package com.meldatra.ui.utils.extension

import androidx.fragment.app.Fragment
import com.meldatra.core.repository.contract.IPartnershipInquiryRepository
import com.meldatra.core.repository.contract.PartnershipInquirySessionToken
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.base.UiError
import com.meldatra.ui.utils.PartnershipInquiryPresenter
import org.koin.core.context.GlobalContext

fun Fragment.verifySessionToken(expectedSessionToken: PartnershipInquirySessionToken) {
    getOrCreatePresenter()?.openInquiryUrl(expectedSessionToken)
}

fun Fragment.releasePresenter() {
    getOrCreatePresenter()?.showLimitDialogIfNeeded()
}

fun Fragment.handleError(error: UiError): Boolean {
    return getOrCreatePresenter()?.handleError(error) ?: false
}

private fun Fragment.getOrCreatePresenter(): PartnershipInquiryPresenter? {
    // Caching on the view ties the presenter to this view instance, so a recreated view gets a new
    // presenter bound to its new lifecycle owner.
    val view = view ?: return null
    val existing = view.getTag(ResourceIds.partnership_inquiry_presenter) as? PartnershipInquiryPresenter
    if (existing != null) return existing

    val ownerContext = context ?: return null
    val presenter = PartnershipInquiryPresenter(
        context = ownerContext,
        lifecycleOwner = viewLifecycleOwner,
        repository = GlobalContext.get().get<IPartnershipInquiryRepository>()
    )
    view.setTag(ResourceIds.partnership_inquiry_presenter, presenter)
    return presenter
}
