/*
 * Ties the chat input's soft keyboard, the emoji and function panels, the quick reply panel and
 * the add button's rotation to the mode held by BottomPanelManager. Call initialize() first: it
 * can attach an ImeInsetsHandler that passes keyboard heights to the manager, and it binds the
 * focus and click listeners. Each action sets the manager's mode first, then shows or hides the
 * keyboard and changes focus. The add button turns to 135° while the function panel is open and
 * back to 0° otherwise. panelView and stickerButton are never visible at the same time.
 */
package com.meldatra.ui.chat.room.manager

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import com.meldatra.ui.utils.extension.hideKeyboard
import com.meldatra.ui.utils.extension.showKeyboard
import timber.log.Timber

/**
 * 统一管理聊天页键盘与底部面板的展示逻辑。
 */
class ChatKeyboardController(
    private val rootView: View,
    private val editText: EditText,
    private val addButton: View,
    private val stickerButton: View,
    private val panelView: View?,
    private val activity: Activity,
    private val bottomPanelManager: BottomPanelManager,
    private val useWindowInsets: Boolean = true
) {

    /**
     * Set only by initialize() when useWindowInsets is true, and cleared by detachInsets().
     */
    private var imeInsetsHandler: ImeInsetsHandler? = null
    /**
     * One timestamp throttles both the sticker button and panelView, so a tap on one within 300 ms
     * also blocks the other.
     */
    private var lastClickTime = 0L
    private val clickIntervalMillis = 300L

    fun initialize() {
        if (useWindowInsets) {
            imeInsetsHandler = attachWindowInsets(rootView, bottomPanelManager)
        }
        bindListeners()
    }

    private fun bindListeners() {
        // Only gaining focus acts. It hides panelView, which brings back the sticker button, then
        // moves to IME mode.
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (panelView?.isVisible == true) {
                    setPanelsVisible(false)
                }
                switchInputMode(BottomPanelManager.Mode.IME)
            }
        }

        // A tap on a field that is already focused fires no focus change, so the click repeats the
        // focus path.
        editText.setOnClickListener {
            if (panelView?.isVisible == true) {
                setPanelsVisible(false)
            }
            switchInputMode(BottomPanelManager.Mode.IME)
        }

        // Toggles the function panel, with no throttle. If not in FUNCTION mode it rotates open,
        // hides panelView and opens the panel. If already in FUNCTION mode it rotates back and
        // resets the panels with animation.
        addButton.setOnClickListener {
            if (bottomPanelManager.mode != BottomPanelManager.Mode.FUNCTION) {
                rotateAddButtonOpen()
                setPanelsVisible(false)
                showFunctionPanel()
            } else {
                resetAddButtonRotation()
                resetBottomPanels(true)
            }
        }

        // Unlike the add button, leaving EMOJI mode from here only resets the panels and leaves
        // the add button's rotation as it is.
        stickerButton.setOnClickListener {
            if (!isClickAllowed()) return@setOnClickListener
            if (bottomPanelManager.mode != BottomPanelManager.Mode.EMOJI) {
                resetAddButtonRotation()
                setPanelsVisible(true)
                showEmojiPanel()
            } else {
                resetBottomPanels(true)
            }
        }

        panelView?.setOnClickListener {
            if (!isClickAllowed()) return@setOnClickListener
            setPanelsVisible(false)
            switchInputMode(BottomPanelManager.Mode.IME)
        }
    }

    /**
     * Example: last accepted tap at 1000 ms. A tap at 1250 is rejected (250 < 300) and does not
     * move the window. A tap at 1300 is accepted and becomes the new mark.
     */
    private fun isClickAllowed(): Boolean {
        val currentTime = System.currentTimeMillis()
        return if (currentTime - lastClickTime >= clickIntervalMillis) {
            lastClickTime = currentTime
            true
        } else {
            false
        }
    }

    /**
     * If panelView is null, only the sticker button changes.
     */
    fun setPanelsVisible(visible: Boolean) {
        panelView?.isVisible = visible
        stickerButton.isVisible = !visible
    }

    fun resetBottomPanels(animate: Boolean) {
        bottomPanelManager.resetPanels(animate)
    }

    fun detachInsets() {
        imeInsetsHandler?.detach()
        imeInsetsHandler = null
    }

    /**
     * 根据目标模式切换输入区域。
     */
    fun switchInputMode(mode: BottomPanelManager.Mode = BottomPanelManager.Mode.IME) {
        Timber.d("ChatKeyboardController.onClickInput")
        val currentMode = bottomPanelManager.mode
        // Reads the live IME inset, which is 0 when the root has no insets yet or the keyboard is
        // hidden.
        val imeBottom = ViewCompat.getRootWindowInsets(rootView)?.getInsets(WindowInsetsCompat.Type.ime())?.bottom
            ?: 0
        // If already in IME mode with the keyboard showing, it only sets the mode again and skips
        // refocusing and showKeyboard.
        if (currentMode == BottomPanelManager.Mode.IME && imeBottom > 0) {
            bottomPanelManager.switchMode(BottomPanelManager.Mode.IME)
            Timber.d("ChatKeyboardController.onClickInput: keyboard already showing")
            return
        }
        if (
            currentMode == BottomPanelManager.Mode.EMOJI ||
            currentMode == BottomPanelManager.Mode.FUNCTION
        ) {
            resetAddButtonRotation()
        }
        // Any requested mode is applied, but focus and the keyboard are always requested
        // afterwards.
        bottomPanelManager.switchMode(mode)
        editText.requestFocus()
        editText.showKeyboard(activity)
    }

    /**
     * 展示功能面板。
     */
    fun showFunctionPanel() {
        bottomPanelManager.switchMode(BottomPanelManager.Mode.FUNCTION)
        editText.hideKeyboard(activity)
        // Clearing focus means the next tap on the input counts as gaining focus, which returns to
        // IME mode.
        editText.clearFocus()
    }

    /**
     * 展示表情面板。
     */
    fun showEmojiPanel() {
        bottomPanelManager.switchMode(BottomPanelManager.Mode.EMOJI)
        Timber.d("ChatKeyboardController.onClickEmoji lastImeHeight=${bottomPanelManager.lastImeHeight}")
        editText.hideKeyboard(activity)
        editText.clearFocus()
    }

    /**
     * 展示快捷回复面板。
     */
    fun showQuickReply() {
        // Unlike the function and emoji panels, this also rotates the add button back and leaves
        // panelView untouched.
        resetAddButtonRotation()
        bottomPanelManager.switchMode(BottomPanelManager.Mode.QUICK_REPLY)
        editText.hideKeyboard(activity)
        editText.clearFocus()
    }

    /**
     * Syncs the views to a mode from outside. EMOJI shows panelView, FUNCTION rotates the add
     * button to 135°, and any other mode hides panelView and sets rotation to 0°.
     */
    fun updatePanelVisibility(mode: BottomPanelManager.Mode) {
        setPanelsVisible(mode == BottomPanelManager.Mode.EMOJI)
        updateAddButton(mode == BottomPanelManager.Mode.FUNCTION)
    }

    fun resetAddButtonRotation() {
        animateAddButtonRotation(0f)
    }

    private fun updateAddButton(functionSelected: Boolean) {
        if (functionSelected) {
            rotateAddButtonOpen()
        } else {
            resetAddButtonRotation()
        }
    }

    internal fun rotateAddButtonOpen() {
        animateAddButtonRotation(135f)
    }

    fun closePanelsAndKeyboard(animate: Boolean) {
        resetBottomPanels(animate)
        resetAddButtonRotation()
        setPanelsVisible(false)
        editText.hideKeyboard(activity)
        editText.clearFocus()
    }

    /**
     * Rotation is an absolute angle in degrees, animated from wherever the button currently is.
     */
    private fun animateAddButtonRotation(rotation: Float, duration: Long = 200L) {
        addButton.animate()?.rotation(rotation)?.setDuration(duration)?.start()
    }

    companion object {
        fun attachWindowInsets(root: View, bottomPanelManager: BottomPanelManager): ImeInsetsHandler {
            // The manager is set up before the handler is created and attached. The returned
            // handler is already listening.
            bottomPanelManager.setupImeInsets()
            return ImeInsetsHandler(root, bottomPanelManager::onImeHeightChanged).also { it.attach() }
        }
    }
}
