/*
 * Result of asking for a diagnostic task: no command, a command to run, or a failure with an error
 * code.
 */
package com.meldatra.core.remotediagnostic

sealed interface TaskDispatch {
    /**
     * 当前没有可执行命令。
     */
    object NoCommand : TaskDispatch {
        /**
         * Equality goes by type alone, so any NoCommand instance compares equal, and the fixed
         * hash below stays consistent with it.
         */
        override fun equals(other: Any?): Boolean = other is NoCommand

        override fun hashCode(): Int = 1047206782

        override fun toString(): String = "None"
    }

    /**
     * 领取到待执行任务。
     */
    data class DispatchTask(val command: RemoteDiagnosticCommand) : TaskDispatch {
        /**
         * The printed form uses the short labels Task and Failure rather than the class names.
         */
        override fun toString(): String = "Task(command=$command)"
    }

    /**
     * 派发失败，[errCode] 为错误码。
     */
    data class DispatchFailure(val errCode: Int) : TaskDispatch {
        override fun toString(): String = "Failure(errCode=$errCode)"
    }
}
