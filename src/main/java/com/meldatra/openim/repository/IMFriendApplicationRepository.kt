package com.meldatra.openim.repository

/**
 * Maximum number of pending friend applications the queue holds.
 */
private const val APPLICATION_QUEUE_CAPACITY = 64

private const val DROP_APPLICATION_QUEUE = "FriendApplicationQueue"
