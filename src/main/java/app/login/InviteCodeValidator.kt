package app.login

import android.content.Context
import android.view.View
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.IncludeInviteCodeFieldBinding

/**
 * Utility for validating and managing invite code input
 */
object InviteCodeValidator {
    
    /**
     * Set invite code field visibility
     */
    fun setFieldVisible(field: IncludeInviteCodeFieldBinding, visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden field takes no layout space.
        field.root.visibility = if (visible) View.VISIBLE else View.GONE
    }
    
    /**
     * Validate invite code input
     * @return true if validation fails (should return), false if passed
     */
    fun validate(context: Context, isRequired: Boolean, field: IncludeInviteCodeFieldBinding): Boolean {
        // Whitespace-only input counts as empty. When the field is optional, any input passes,
        // including empty.
        if (isRequired && getInviteCode(field).isBlank()) {
            showError(context, StringResources.register_invite_code_empty)
            // The result is inverted: true tells the caller to stop, and false means the input is
            // acceptable.
            return true
        }
        return false
    }
    
    /**
     * Get invite code text
     */
    fun getInviteCode(field: IncludeInviteCodeFieldBinding): String {
        // Returned untrimmed. Only the blank check in validate ignores whitespace.
        return field.etInviteCode.text.toString()
    }
    
    /**
     * Show error toast
     */
    fun showError(context: Context, messageRes: Int) {
        SnackbarToaster.showToast(
            context,
            context.getString(messageRes),
            SnackType.ERROR
        )
    }
}
