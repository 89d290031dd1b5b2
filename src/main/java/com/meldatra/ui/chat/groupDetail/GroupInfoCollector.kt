/*
 * Renders each emitted group info into the fragment's detail rows; null info is skipped, and
 * nothing is drawn while the fragment's bindings are null.
 */
package com.meldatra.ui.chat.groupDetail

import com.meldatra.core.entity.kotlin.ResponseGroupInfo
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.StringResources
import kotlinx.coroutines.flow.FlowCollector

class GroupInfoCollector(
    private val fragment: GroupDetailFragment
) : FlowCollector<ResponseGroupInfo?> {
    override suspend fun emit(value: ResponseGroupInfo?) {
        updateGroupInfo(value)
    }

    private suspend fun updateGroupInfo(info: ResponseGroupInfo?) {
        info?.let { groupInfo ->
            fragment.bindings?.apply {
                // The join-request badge is set even when groupData is missing.
                cfbGroupJoin.setBadgeCount(groupInfo.groupJoinApplyCount)

                // Name, avatar, member count, id and type rows are filled only when groupData is
                // present; a missing name, image URL or code becomes an empty string.
                groupInfo.groupData?.let { groupData ->
                    cfbGroupName.setValue(groupData.groupName.orEmpty())
                    GlideUtil.displayImage(
                        context = fragment.requireContext(),
                        url = groupData.groupImg.orEmpty(),
                        imageView = cfbGroupAvatar.valueIconView,
                        placeholderType = ImagePlaceholder.GROUP
                    )
                    cfbGroupMember.setValue(
                        fragment.getString(StringResources.total_members, groupData.userCount))
                    cfbGroupId.setValue(groupData.groupCode.orEmpty())
                    // Picks the join-method text from isPrivateGroup: true gives the apply-to-join
                    // string, false gives the scan-the-code string.
                    cfbGroupType.setValue(fragment.getString(
                        if (groupData.isPrivateGroup) {
                            StringResources.private_group_apply_to_join_the_group
                        } else {
                            StringResources.public_group_scan_the_code_to_join_the_group
                        }
                    ))
                }

                // Runs whether or not groupData exists; a missing self falls back to role 0, and
                // the guest flag comes from the fragment's args.
                fragment.updateUIVisibility(
                    role = groupInfo.self?.role ?: 0,
                    isGuestChannel = fragment.args.isGuestChannel
                )
            }
        }
    }
}
