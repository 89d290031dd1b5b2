package config

import android.content.Context
import com.meldatra.core.config.AgoraConfig
import com.meldatra.core.config.ClientConfig
import com.meldatra.core.config.SentryConfig
import org.json.JSONObject

/**
 * Loads the client's [ClientConfig] from the asset [ASSET] that ships with the app.
 */
object ClientConfigLoader {

    const val ASSET = "client_config.json"

    fun load(context: Context): ClientConfig {
        val json = JSONObject(context.assets.open(ASSET).bufferedReader().use { it.readText() })
        return ClientConfig(
            clientId = json.getString("clientId"),
            appName = json.getString("appName"),
            agoraConfig = AgoraConfig(appId = json.getJSONObject("agora").getString("appId")),
            sentryConfig = SentryConfig(dsn = json.optJSONObject("sentry")?.optString("dsn").orEmpty()),
        )
    }
}
