/*
 * Integer codes that name which flow a request serves: register, password reset or login.
 */
package com.meldatra.openim.api.model

object UsedFor {
    const val REGISTER = 1
    const val RESET_PASSWORD = 2
    const val LOGIN = 3
}
