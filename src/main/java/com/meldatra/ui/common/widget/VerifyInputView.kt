/*
 * Inflates a verification-code input and manages its "get code" label, which is either clickable,
 * counting down or hidden behind a progress bar. A click forwards to onGetCodeClickListener only
 * while no countdown is active. A countdown comes either from renderCountdown, which shows a
 * seconds value handed in by the caller, or from startCountdown, which runs its own 60-second
 * timer and restores the label when it finishes. isCountingDown and renderedSeconds are shared by
 * these paths and by setGetCodeClickable, and reset clears them all.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldatra.sdk.Layout2
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import androidx.core.content.ContextCompat

class VerifyInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var etVerify: EditText
    private lateinit var tvGetVerCode: TextView
    private lateinit var pbLoading: ProgressBar

    /**
     * Filled from the inflated label in init, so every restore shows the layout's own label text.
     */
    private var originalText: String  = ""

    private var countDownTimer: CountDownTimer? = null

    private var isCountingDown = false

    /**
     * Only renderCountdown sets this above zero; startCountdown leaves it unchanged.
     */
    private var renderedSeconds: Int = 0

    var onGetCodeClickListener: (() -> Unit)? = null
    init {
        LayoutInflater.from(context).inflate(
            Layout2.view_verification_input, this, true
        )
        etVerify = findViewById(ResourceIds.et_verify)!!
        tvGetVerCode = findViewById(ResourceIds.tv_get_ver_code)!!
        pbLoading = findViewById(ResourceIds.pb_loading)!!
        originalText = tvGetVerCode.text.toString()

        // Set click listener
        tvGetVerCode.setOnClickListener {
            // This check blocks a click even if the label was enabled again while a countdown is
            // still running.
            if (!isCountingDown) {
                onGetCodeClickListener?.invoke()
            }
        }

    }

    fun getVerifyInput(): String {
        return etVerify.text.toString()
    }

    fun hideLoading() {
        pbLoading.visibility = GONE
        tvGetVerCode.visibility = VISIBLE
    }

    /**
     * Cancelling here keeps a running timer from updating the label after the view is detached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countDownTimer?.cancel()
    }

    fun onVerifyTextChanged(afterTextChanged: (String) -> Unit) {
        etVerify.addTextChangedListener(object : TextWatcher {
            // A null Editable is passed on as an empty string, so the callback always gets a
            // non-null value.
            override fun afterTextChanged(s: Editable?) { afterTextChanged(s?.toString() ?: "") }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * This starts no timer, so the label changes only when this is called again. For example, 30
     * shows "30 " plus the resend string and disables the label, while -5 is clamped to 0, which
     * restores originalText and enables it.
     */
    fun renderCountdown(seconds: Int) {
        countDownTimer?.cancel()
        renderedSeconds = seconds.coerceAtLeast(0)
        isCountingDown = renderedSeconds > 0
        tvGetVerCode.isEnabled = !isCountingDown
        tvGetVerCode.text = if (isCountingDown) {
            "$renderedSeconds ${context.getString(StringResources.seconds_to_resend_it)}"
        } else {
            originalText
        }
    }

    fun reset() {
        etVerify.text?.clear()
        countDownTimer?.cancel()
        tvGetVerCode.text = originalText
        tvGetVerCode.isEnabled = true
        isCountingDown = false
        renderedSeconds = 0
        hideLoading()
    }

    fun setGetCodeClickable(isClickable: Boolean) {
        // The caller's flag cannot enable the label during a countdown. After renderCountdown(10),
        // passing true still leaves it disabled.
        tvGetVerCode.isEnabled = isClickable && renderedSeconds == 0 && !isCountingDown
    }

    fun showLoading() {
        pbLoading.visibility = VISIBLE
        tvGetVerCode.visibility = INVISIBLE
    }

    fun startCountdown() {
        isCountingDown = true
        tvGetVerCode.isEnabled = false

        // The timer runs for 60,000 ms with 1,000 ms ticks, and the seconds shown are truncated.
        // For example, 59,400 ms remaining displays 59.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val secondsRemaining = millisUntilFinished / 1000
                tvGetVerCode.text = "$secondsRemaining ${
                    ContextCompat.getString(context, StringResources.seconds_to_resend_it)
                }"
            }

            override fun onFinish() {
                tvGetVerCode.text = originalText
                tvGetVerCode.isEnabled = true
                isCountingDown = false
                renderedSeconds = 0
            }
        }.start()
    }
}
