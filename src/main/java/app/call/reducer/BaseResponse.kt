package app.call.reducer

/**
 * The answer to a call request that carries no data of its own (end, cancel, decline, ...).
 */
open class BaseResponse
