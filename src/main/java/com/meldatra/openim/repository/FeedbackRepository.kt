package com.meldatra.openim.repository

/** Feedback repository of the OpenIM module; feedback itself is sent through [ChatServerRepository]. */
class FeedbackRepository
