package com.meldatra.ui.chat.model

/** Outcome data of a collect request; a non-empty errMsg means the collect failed. */
data class CollectCallbackData(val errMsg: String = "")
