package com.meldatra.openim.data

import com.meldatra.openim.client.OpenIMClientManager

/** Support data source over the IM session of [client]. */
class IMSupportDataSource(private val client: OpenIMClientManager)
