package com.meldatra.ui.my.chatsetting.quickreply;

import kotlin.coroutines.Continuation;

public interface QuickReplyRepository2 {
    /**
     * Kotlin suspend signature: the call may return COROUTINE_SUSPENDED and deliver its result
     * through the continuation later.
     */
    Object saveQuickReply(String text, Continuation<?> continuation);
}
