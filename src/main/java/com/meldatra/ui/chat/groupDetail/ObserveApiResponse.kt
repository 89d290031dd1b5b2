/*
 * Suspends collecting viewModel.apiResponse, handing each emission to an ApiResponseCollector.
 */
package com.meldatra.ui.chat.groupDetail

internal suspend fun GroupDetailFragment.observeApiResponse() {
    viewModel.apiResponse.collect(ApiResponseCollector(this))
}
