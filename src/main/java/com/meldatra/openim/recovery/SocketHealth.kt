/*
 * Lists the three health results a socket probe can return.
 */
package com.meldatra.openim.recovery

enum class SocketHealth { HEALTHY, UNHEALTHY, UNKNOWN }
