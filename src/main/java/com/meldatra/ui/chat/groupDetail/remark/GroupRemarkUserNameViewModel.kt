/*
 * Holds the editable remark name for one group and loads and saves it through the repository on
 * ioDispatcher. The load and the save each report progress in their own StateFlow, which moves
 * from Idle to Loading and then to a success or error result. setGroupId must be called first:
 * until it is, both operations log an error and return, leaving their state at Idle. The UI pushes
 * edited text through setGroupRemarkName, and updateGroupRemarkName saves whatever value the flow
 * holds at that moment.
 */
package com.meldatra.ui.chat.groupDetail.remark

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

class GroupRemarkUserNameViewModel(
    private val groupListRepository: IGroupListRepository,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {

    // StateFlow to hold the group remark name
    private val _groupRemarkName = MutableStateFlow("")
    val groupRemarkName: StateFlow<String> = _groupRemarkName.asStateFlow()

    // StateFlow to hold the load state
    private val _loadState = MutableStateFlow<DataResult<*>>(DataResult.Idle)
    val loadState: StateFlow<DataResult<*>> = _loadState.asStateFlow()

    // StateFlow to hold the update state
    private val _updateState = MutableStateFlow<DataResult<*>>(DataResult.Idle)
    val updateState: StateFlow<DataResult<*>> = _updateState.asStateFlow()

    // Group ID to fetch
    private var currentGroupId: Long = 0

    /**
     * Load the group member nickname (group remark name)
     */
    fun loadGroupInfo() {
        // A groupId of 0 (the default) or any negative value counts as not set, so no load starts.
        if (currentGroupId <= 0) {
            Timber.e("Group ID is not set")
            return
        }

        viewModelScope.launch(ioDispatcher) {
            try {
                _loadState.value = DataResult.Loading

                val result = groupListRepository.getGroupMemberNickname(currentGroupId)

                // A null nickname becomes "" for the text field, but the success result below
                // still carries the raw, possibly null, value.
                _groupRemarkName.value = result.orEmpty()

                _loadState.value = DataResult.SuccessResult(result)
                Timber.d("Group remark name loaded: '$result'")
            } catch (e: Exception) {
                // Cancellation is rethrown so that clearing the ViewModel stops the coroutine
                // instead of reporting it as a load error.
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to load group member nickname")
                // Every failure is classified with the OPENIM_SDK error source, whatever actually
                // threw.
                val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _loadState.value = DataResult.ErrorResult(
                    message = appError.errMsg,
                    errCode = appError.errCode,
                    source = appError.source
                )
            }
        }
    }

    /**
     * Set the group ID before loading
     */
    fun setGroupId(groupId: Long) {
        currentGroupId = groupId
    }

    /**
     * Set the group remark name
     */
    fun setGroupRemarkName(content: String) {
        // Only updates local state; nothing is sent to the repository until updateGroupRemarkName
        // runs.
        _groupRemarkName.value = content
    }

    /**
     * Update the group member nickname (group remark name).
     */
    fun updateGroupRemarkName() {
        if (currentGroupId <= 0) {
            Timber.e("Group ID is not set")
            return
        }

        viewModelScope.launch(ioDispatcher) {
            try {
                _updateState.value = DataResult.Loading
                // The name is read when the coroutine runs, not when the call is made, so an edit
                // made in between is the one that gets saved.
                val remarkName = _groupRemarkName.value
                groupListRepository.updateGroupMemberNickname(currentGroupId, remarkName)
                _updateState.value = DataResult.SuccessResult("更新成功")
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to update group member nickname")
                val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                // Falls back to a fixed message when the converted error has empty text, so the UI
                // always has something to show.
                val errorMessage = appError.errMsg.ifEmpty { "更新失敗" }
                _updateState.value = DataResult.ErrorResult(
                    message = errorMessage,
                    errCode = appError.errCode,
                    source = appError.source
                )
            }
        }
    }
}
