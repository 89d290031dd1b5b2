package app.login

/** Password strength rule for account passwords. */
object PasswordValidator {
    private const val MIN_LENGTH = 8
    private const val MAX_LENGTH = 20

    /** 8 to 20 characters with no whitespace, holding at least one letter and one digit. */
    fun isValid(password: String): Boolean =
        password.length in MIN_LENGTH..MAX_LENGTH &&
            password.none { it.isWhitespace() } &&
            password.any { it.isLetter() } &&
            password.any { it.isDigit() }
}
