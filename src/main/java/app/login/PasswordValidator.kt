package app.login

/** Password rule for account passwords. */
object PasswordValidator {
    /**
     * The shortest password the app itself uses: with the invite gate active, sign-in starts from
     * the default password "666666".
     */
    private const val MIN_LENGTH = 6

    /** At least 6 characters. */
    fun isValid(password: String): Boolean = password.length >= MIN_LENGTH
}
