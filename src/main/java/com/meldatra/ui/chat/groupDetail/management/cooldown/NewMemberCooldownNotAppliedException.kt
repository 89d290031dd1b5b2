package com.meldatra.ui.chat.groupDetail.management.cooldown

/** Backend/read-back did not report the selected cooldown duration. */
class NewMemberCooldownNotAppliedException :
    IllegalStateException("New member cooldown was not applied")
