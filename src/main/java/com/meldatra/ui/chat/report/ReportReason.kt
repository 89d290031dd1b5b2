package com.meldatra.ui.chat.report

import androidx.annotation.StringRes

/** One report reason offered by GroupSpotterFragment: the id sent to the server and its label. */
data class ReportReason(val id: Int, @StringRes val textResId: Int)
