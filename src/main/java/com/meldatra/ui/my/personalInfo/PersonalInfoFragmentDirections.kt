/*
 * Builds the navigation requests that leave the personal info screen. Each action pairs a
 * ResourceIds action id with a Bundle of its string arguments, and the companion factories are
 * what callers hand to a navigation controller. The Bundle is rebuilt from the data class fields
 * on every read of arguments, so equal inputs give equal directions. The keys written here must
 * match the ones the destination's argument readers look up, as MyQRCodeFragmentArgs does for
 * nick_name, name_id and avatar.
 */
package com.meldatra.ui.my.personalInfo

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

/**
 * The private constructor means callers use only the companion factories and the nested classes.
 */
class PersonalInfoFragmentDirections private constructor() {
    data class ActionPersonalInfoFragmentToNickNameFragment(
        val nickName: String = ""
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_personalInfoFragment_to_nickNameFragment
        override val arguments: Bundle get() = Bundle().also {
            it.putString("nick_name", nickName)
        }
    }

    data class ActionPersonalInfoFragmentToSignatureFragment(
        val signature: String = ""
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_personalInfoFragment_to_signatureFragment
        override val arguments: Bundle get() = Bundle().also {
            it.putString("signature", signature)
        }
    }

    /**
     * All three keys are always written, so the destination finds each one present, holding ""
     * when the caller passed nothing.
     */
    data class ActionPersonalInfoFragmentToMyQRCodeFragment(
        val nickName: String = "",
        val nameId: String = "",
        val avatar: String = ""
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_personalInfoFragment_to_myQRCodeFragment
        override val arguments: Bundle get() = Bundle().also {
            it.putString("nick_name", nickName)
            it.putString("name_id", nameId)
            it.putString("avatar", avatar)
        }
    }

    companion object {
        fun actionPersonalInfoFragmentToNickNameFragment(
            nickName: String = ""
        ): NavDirections = ActionPersonalInfoFragmentToNickNameFragment(nickName)

        /**
         * This action carries no arguments, so it uses ActionOnlyNavDirections instead of a data
         * class.
         */
        fun actionChooseCameraPhotosBottomSheet(): NavDirections =
            ActionOnlyNavDirections(ResourceIds.action_choose_camera_photos_bottom_sheet)

        fun actionPersonalInfoFragmentToSignatureFragment(
            signature: String = ""
        ): NavDirections = ActionPersonalInfoFragmentToSignatureFragment(signature)

        fun actionPersonalInfoFragmentToMyQRCodeFragment(
            nickName: String = "",
            nameId: String = "",
            avatar: String = ""
        ): NavDirections = ActionPersonalInfoFragmentToMyQRCodeFragment(nickName, nameId, avatar)

        fun actionUnifiedShareFragment(
            shareType: Int = 0,
            maxTargets: Int = 0
        ): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
    }
}
