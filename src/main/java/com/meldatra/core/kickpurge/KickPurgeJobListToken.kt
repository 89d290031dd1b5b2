/*
 * Captures the generic type List<KickPurgeJob> so Gson can deserialize a stored job list.
 */
package com.meldatra.core.kickpurge

import com.google.gson.reflect.TypeToken

class KickPurgeJobListToken : TypeToken<List<KickPurgeJob>>() {
}
