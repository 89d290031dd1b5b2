/*
 * Logs in with the values cached under "id" and "token", shows an error toast on failure, and
 * shows a success toast only when the caller asks for one.
 */
package app.login

import android.content.Context
import com.meldatra.core.core.VChatCore
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.ui.error.ErrorResolver

/**
 * Handles existing account login
 */
object ExistingAccountHandler {
    
    /**
     * Login with stored credentials
     */
    fun loginWithStoredCredentials(
        context: Context,
        mapper: ErrorResolver,
        showSuccessMessage: Boolean = false
    ) {
        try {
            VChatCore.login(
                CacheUtils.getString("id"),
                CacheUtils.getString("token")
            )
        } catch (e: Exception) {
            // Any exception from reading the cache or from login shows the message ErrorResolver
            // maps for code 501, and the early return keeps the success toast from appearing.
            SnackbarToaster.showToast(
                context,
                mapper.resolveWithMessage(context, 501, ""),
                SnackType.ERROR
            )
            return
        }

        if (showSuccessMessage) {
            SnackbarToaster.showToast(
                context,
                context.getString(StringResources.auth_existing_account_logged_in),
                SnackType.SUCCESS
            )
        }
    }
}
