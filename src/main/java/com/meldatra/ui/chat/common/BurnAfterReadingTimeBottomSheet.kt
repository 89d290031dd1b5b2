/*
 * Lets the user pick a burn-after-reading duration from a bottom sheet and reports it in seconds.
 * The create factory stores the callback on a new instance. onViewCreated then wires each option
 * view to pass its fixed second count to that callback and dismiss the sheet, while the cancel
 * view only dismisses.
 */
package com.meldatra.ui.chat.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.meldatra.sdk.Layout2
import com.meldatra.sdk.ResourceIds

/**
 * 阅后即焚时间选择底部弹窗
 *
 * 点击时间选项：回调所选秒数并关闭；点击取消：直接关闭。
 */
class BurnAfterReadingTimeBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set only by create; while it is null, tapping an option just dismisses the sheet.
     */
    private var onTimeSelectedListener: ((Int) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return inflater.inflate(Layout2.bottom_sheet_burn_after_reading_time, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupClickListeners(view)
    }

    /**
     * Each view is looked up with a safe call, so an id missing from the layout gets no listener
     * and the sheet still opens. Hour-based options multiply out, e.g. tv_destroy_time_3600_6 is 6
     * × 3600 = 21600 seconds.
     */
    private fun setupClickListeners(view: View) {
        // 选项 View ID → 销毁时间（秒）
        mapOf(
            ResourceIds.tv_destroy_time_30 to 30,
            ResourceIds.tv_destroy_time_60 to 60,
            ResourceIds.tv_destroy_time_90 to 90,
            ResourceIds.tv_destroy_time_120 to 120,
            ResourceIds.tv_destroy_time_600 to 600,
            ResourceIds.tv_destroy_time_1800 to 1800,
            ResourceIds.tv_destroy_time_3600 to 3600,
            ResourceIds.tv_destroy_time_3600_6 to 21600,
            ResourceIds.tv_destroy_time_3600_12 to 43200,
            ResourceIds.tv_destroy_time_3600_24 to 86400,
            ResourceIds.tv_destroy_time_3600_24_3 to 259200,
            ResourceIds.tv_destroy_time_3600_24_7 to 604800
        ).forEach { (textViewId, seconds) ->
            view.findViewById<View>(textViewId)?.setOnClickListener {
                // The callback runs before dismiss, so the caller receives the value while the
                // sheet is still showing.
                onTimeSelectedListener?.invoke(seconds)
                dismiss()
            }
        }
        // 取消按钮
        view.findViewById<View>(ResourceIds.tv_destroy_time_cancel)?.setOnClickListener {
            // Cancel never calls the listener, so the caller gets no value on cancel.
            dismiss()
        }
    }

    companion object {
        /**
         * Use this instead of the constructor so the listener is attached before the sheet is
         * shown.
         */
        fun create(onTimeSelected: (Int) -> Unit): BurnAfterReadingTimeBottomSheet {
            return BurnAfterReadingTimeBottomSheet().apply {
                onTimeSelectedListener = onTimeSelected
            }
        }
    }
}
