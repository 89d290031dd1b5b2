package com.meldatra.openim.data

import com.meldatra.openim.client.OpenIMClientManager

/** Feedback data source over the IM session of [client]. */
class IMFeedbackDataSource(private val client: OpenIMClientManager)
