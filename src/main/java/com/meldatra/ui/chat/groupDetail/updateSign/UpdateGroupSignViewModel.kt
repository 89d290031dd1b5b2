/*
 * Holds the edit state of one group announcement. setGroupId selects the group and resets state,
 * loadGroupAnnouncement fetches the current text on ioDispatcher, setGroupSignContent accepts
 * edits only after a successful load, and updateGroupSign sends them. Load and update outcomes are
 * published as separate DataResult flows. Clearing a non-blank announcement to blank needs a
 * second step through clearConfirmationPending, resolved by confirmClearAnnouncement or
 * cancelClearAnnouncement. Once an update succeeds, canSubmit refuses further submits until
 * setGroupId switches to a different id.
 */
package com.meldatra.ui.chat.groupDetail.updateSign

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * ViewModel for updating group announcements
 */
class UpdateGroupSignViewModel(
    private val groupListRepository: IGroupListRepository,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {
    /**
     * Working text of the editor; overwritten by a successful load or update, and by user edits
     * only once loading has succeeded.
     */
    private val _groupSignContent = MutableStateFlow("")
    val groupSignContent: StateFlow<String> = _groupSignContent.asStateFlow()

    // State for the result of the group announcement update operation
    private val _updateState = MutableStateFlow<DataResult<*>>(DataResult.Idle)
    val updateState: StateFlow<DataResult<*>> = _updateState.asStateFlow()

    // State for loading the existing group announcement
    private val _loadState = MutableStateFlow<DataResult<*>>(DataResult.Idle)
    val loadState: StateFlow<DataResult<*>> = _loadState.asStateFlow()

    // Store the current group ID
    private var currentGroupId: Long = 0L

    /**
     * Text as last loaded or saved; only its blankness is used, to decide whether a blank submit
     * needs confirmation.
     */
    private var originalAnnouncement: String = ""
    /**
     * True while a blank submit awaits confirmation; any edit that changes the text sets it back
     * to false.
     */
    private val _clearConfirmationPending = MutableStateFlow(false)
    val clearConfirmationPending: StateFlow<Boolean> = _clearConfirmationPending.asStateFlow()

    /**
     * Set the group ID to work with
     */
    fun setGroupId(groupId: Long) {
        // Passing the same id again keeps loaded text and results. A switch is ignored while a
        // load or update is running, because those coroutines write their result into the shared
        // fields whatever the current id is.
        if (currentGroupId != groupId) {
            if (_loadState.value is DataResult.Loading || _updateState.value is DataResult.Loading) {
                return
            }
            currentGroupId = groupId
            originalAnnouncement = ""
            _groupSignContent.value = ""
            _loadState.value = DataResult.Idle
            _updateState.value = DataResult.Idle
            _clearConfirmationPending.value = false
        }
    }

    /**
     * Update the group announcement content
     */
    fun setGroupSignContent(content: String) {
        // Edits are dropped before a successful load, so a finishing fetch cannot overwrite user
        // text, and while a save is running.
        if (_loadState.value !is DataResult.SuccessResult || _updateState.value is DataResult.Loading) {
            return
        }

        // Only a real change cancels a pending clear confirmation; setting identical text keeps
        // it.
        if (_groupSignContent.value != content) {
            _clearConfirmationPending.value = false
        }

        _groupSignContent.value = content
    }

    /**
     * Update the group announcement via backend
     */
    fun updateGroupSign() {
        if (canSubmit()) {
            // While confirmation is pending, repeated calls do nothing until the user confirms or
            // cancels.
            if (_clearConfirmationPending.value) {
                return
            }
            val content = _groupSignContent.value
            // Example: original "Hi" and content "  " sets the confirmation flag and sends
            // nothing; original blank and content blank sends nothing, as there is nothing to
            // clear.
            if (content.isBlank()) {
                if (originalAnnouncement.isNotBlank()) {
                    _clearConfirmationPending.value = true
                }
                return
            }
            submit(content)
        }
    }

    fun confirmClearAnnouncement() {
        if (!_clearConfirmationPending.value) {
            return
        }
        _clearConfirmationPending.value = false
        // Preconditions are checked again here instead of relying on the earlier updateGroupSign
        // call; only then is the empty string sent.
        if (canSubmit() && _groupSignContent.value.isBlank() && originalAnnouncement.isNotBlank()) {
            submit("")
        }
    }

    fun cancelClearAnnouncement() {
        _clearConfirmationPending.value = false
    }

    /**
     * Load the current group announcement
     */
    fun loadGroupAnnouncement() {
        // Ids of 0 or below count as unset, the same bound canSubmit uses.
        if (currentGroupId <= 0) {
            Timber.e("Group ID is not set")
            return
        }
        // Only proceed if not already loading or loaded
        if (_loadState.value is DataResult.Loading || _loadState.value is DataResult.SuccessResult) {
            return
        }
        
        // Reset to loading state in case it was in error state
        _loadState.value = DataResult.Loading
        
        viewModelScope.launch(ioDispatcher) {
            try {
                val notification = groupListRepository.getGroupNotification(currentGroupId)
                // A null notification is stored as empty text, both in the editor and in the
                // SuccessResult.
                originalAnnouncement = notification ?: ""
                _groupSignContent.value = originalAnnouncement
                _loadState.value = DataResult.SuccessResult(notification ?: "")
            } catch (e: Exception) {
                // Cancellation, such as the ViewModel being cleared, is rethrown so it is not
                // reported as a load error.
                if (e is CancellationException) {
                    throw e
                }
                Timber.e(e, "Failed to load group announcement")
                val uiError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                // After an ErrorResult, loadGroupAnnouncement can be called again, since only
                // Loading and SuccessResult block it.
                _loadState.value = DataResult.ErrorResult(
                    message = uiError.errMsg,
                    errCode = uiError.errCode,
                    source = uiError.source
                )
            }
        }
    }
    /**
     * Gate shared by both submit paths: a known group, a finished load, no save running or already
     * succeeded, and at most 500 characters; 501 characters makes updateGroupSign return without
     * any state change.
     */
    private fun canSubmit(): Boolean = currentGroupId > 0 &&
        _loadState.value is DataResult.SuccessResult &&
        _updateState.value !is DataResult.Loading &&
        _updateState.value !is DataResult.SuccessResult &&
        _groupSignContent.value.length <= 500

    private fun submit(content: String) {
        // The id is captured before launching so the request targets the group that was current at
        // submit time.
        val groupId = currentGroupId
        _updateState.value = DataResult.Loading

        viewModelScope.launch(ioDispatcher) {
            try {
                groupListRepository.updateGroupNotification(groupId, content)
                // On success the baseline and editor text both become the sent content, and the
                // SuccessResult then blocks further submits through canSubmit.
                originalAnnouncement = content
                _groupSignContent.value = content
                _updateState.value = DataResult.SuccessResult(content)
            } catch (e: Exception) {
                if (e is CancellationException) {
                    throw e
                }
                Timber.e(e, "Failed to update group announcement")
                val uiError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                // An ErrorResult leaves canSubmit true again, so the same content can be
                // resubmitted.
                _updateState.value = DataResult.ErrorResult(
                    message = uiError.errMsg,
                    errCode = uiError.errCode,
                    source = uiError.source
                )
            }
        }
    }
}
