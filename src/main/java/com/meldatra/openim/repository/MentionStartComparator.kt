package com.meldatra.openim.repository

import com.meldatra.core.entity.kotlin.MentionInfo
import java.util.Comparator

class MentionStartComparator : Comparator<MentionInfo> {
    override fun compare(aParam: MentionInfo, bParam: MentionInfo) = compareValues(aParam.start, bParam.start)
}
