package com.meldatra.openim.repository

/**
 * Thrown when the group's membership changed while its member list was being read, so the read
 * has to be started again. Not reported to Sentry.
 */
class GroupMembershipChangedException : IllegalStateException("group membership changed during read")
