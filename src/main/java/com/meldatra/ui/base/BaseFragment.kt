/*
 * Base fragment that owns a view binding from onCreateView until onDestroyView, turns UiEvent
 * values from a SharedFlow into toasts, dialogs or back navigation, shows at most one tracked
 * loading dialog, and restores keyboard visibility across pause and resume. A subclass supplies
 * the binding through inflateBinding. observeUiEvent and setupKeyboardStatePreservation both use
 * viewLifecycleOwner, so they must be called once the view exists, typically in onViewCreated. The
 * loading dialog and keyboard state are instance fields and are reset when the view is destroyed.
 */
package com.meldatra.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBinding
import com.meldatra.core.utils.Utils
import com.meldatra.ui.error.ErrorResolver
import keyboard.KeyboardStateObserver
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import timber.log.Timber

abstract class BaseFragment<VB : ViewBinding> : Fragment() {

    companion object {
        /**
         * A NavigateBackEvent carrying a result is delivered under this key, so any listener must
         * register with the same key.
         */
        const val FRAGMENT_RESULT_KEY = "vchat_fragment_result"
    }

    private var _binding: VB? = null

    /**
     * This throws if read before onCreateView or after onDestroyView. Code that may run outside
     * that window should use bindings, which returns null instead.
     */
    val binding: VB get() = _binding!!

    // 安全访问绑定的属性
    val bindings: VB? get() = _binding

    // 安全获取 Context 的属性
    val safeContext: Context?
        get() = if (isAdded && !isDetached) context else null

    /**
     * Resolved lazily from Koin on first use, which is the first error toast or error dialog.
     */
    val errCodeMapper: ErrorResolver by inject()

    private var loadingDialog: AlertDialog? = null

    /**
     * onCreateView passes only the inflater and container, so attachToRoot keeps its default of
     * false.
     */
    abstract fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean = false,
    ): VB

    /**
     * 安全的字符串资源获取方法
     */
    fun safeGetString(@StringRes resId: Int): String? {
        return safeContext?.getString(resId)
    }

    /**
     * 安全的格式化字符串获取方法
     */
    fun safeGetString(@StringRes resId: Int, vararg formatArgs: Any?): String? {
        return safeContext?.getString(resId, *formatArgs)
    }

    /**
     * 安全的 Context 执行方法
     */
    fun runIfAttached(block: (Context) -> Unit) {
        // When the fragment is not added, or is detached, the block is skipped silently.
        safeContext?.let(block)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = inflateBinding(inflater, container)
        Timber.d("${javaClass.simpleName} onCreateView")
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The language is re-applied on the host activity for every new view. requireActivity
        // holds here because the fragment is attached while onViewCreated runs.
        Utils.changeLanguage(requireActivity())
        Timber.d("${javaClass.simpleName} onViewCreated")
    }

    /**
     * 处理来自 SharedFlow 的 UI 事件
     */
    fun observeUiEvent(eventFlow: SharedFlow<UiEvent>) {
        // Collection is cancelled with the view. Below STARTED, flowWithLifecycle stops
        // collecting, so events emitted then are missed unless the SharedFlow replays them.
        // Calling this twice dispatches each event twice.
        viewLifecycleOwner.lifecycleScope.launch {
            eventFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect { event ->
                    dispatchUiEvent(event)
                }
        }
    }

    /**
     * A NavigateBackEvent with a result sets the fragment result before popping the back stack, so
     * the previous destination can receive it. Event types not matched here go to onUiEvent.
     */
    private fun dispatchUiEvent(event: UiEvent) {
        when (event) {
            is UiEvent.ToastEvent -> {
                var msg = ""
                // An errCode of -1 shows the message as given. For example, errCode -1 with
                // message "x" shows "x", while any other code is passed to the resolver together
                // with the message.
                if (event.errCode != -1) {
                    msg = errCodeMapper.resolveWithMessage(requireContext(), event.errCode,event.message)
                } else {
                    msg = event.message
                }
                Toast.makeText(
                    requireContext(),
                    msg,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

            is UiEvent.ErrorDialogEvent   -> {
                // Unlike the toast branch, there is no -1 check here, so every error dialog goes
                // through the resolver.
                val errMsg = errCodeMapper.resolveWithMessage(requireContext(), event.errCode, event.errMsg)
                AlertDialog.Builder(requireContext())
                    .setMessage(errMsg)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
            is UiEvent.NavigateBackEvent  -> {
                // 如果提供了返回值，则发送 Fragment Result
                event.result?.let { result ->
                    setFragmentResult(FRAGMENT_RESULT_KEY, result)
                }
                // 执行返回操作
                findNavController().popBackStack()
            }


            else                                -> onUiEvent(event)
        }
    }

    /**
     * 子类可以重写此方法来处理自定义的UI事件。
     * 如果未在 onUiEvent 中处理，默认情况下不会发生任何事。
     */
    open fun onUiEvent(event: UiEvent) {
        // 子类可以重写
    }

    /**
     * The loading dialog is dismissed when the view goes away, so it does not outlive the view it
     * was shown for.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // ✅ 隐藏加载对话框


        hideLoading()
        _binding = null
        Timber.d("${javaClass.simpleName} onDestroyView - binding released")
    }

    override fun onPause() {
        super.onPause()
        Timber.d("${javaClass.simpleName} onPause")
    }

    override fun onStop() {
        super.onStop()
        Timber.d("${javaClass.simpleName} onStop")
    }

    fun showLoading(message: String? = null, cancelable: Boolean = false) {
        try {
            // ✅ 先关闭之前的对话框（如果存在）
            loadingDialog?.let { dialog ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }

            // requireContext throws when the fragment is detached. The surrounding catch logs that
            // case instead of crashing.
            val dialog = AlertDialog.Builder(requireContext())
                .setMessage(message ?: "加载中...")
                .setCancelable(cancelable)
                .create()

            dialog.show()
            // The new dialog is stored only after show returns. If show throws, the field is not
            // replaced by the failed dialog.
            loadingDialog = dialog
        } catch (e: Exception) {
            Timber.e(e, "showLoading error")
        }
    }

    /**
     * 隐藏加载对话框
     */
    fun hideLoading() {

        try {
            // Clearing the field makes repeated calls harmless, because the next call finds null
            // and does nothing.
            loadingDialog?.dismiss()
            loadingDialog = null

        } catch (e: Exception) {
            Timber.e(e, "hideLoading error")
        }
    }

    private var keyboardLifecycleObserver: DefaultLifecycleObserver? = null
    /**
     * This starts as true, so the keyboard is shown on the first resume until the user closes it.
     */
    private var isKeyboardOpenByUser = true

    /**
     * 设置键盘状态保存。
     * 该方法应该在 onViewCreated 中调用。
     *
     * @param showKeyboard 一个lambda，当需要显示键盘时执行此操作。
     * @param hideKeyboard 一个lambda，当需要隐藏键盘时执行此操作。
     */
    fun setupKeyboardStatePreservation(
        showKeyboard: () -> Unit,
        hideKeyboard: () -> Unit
    ) {
        // 设置默认状态为true，以便在onResume中立即显示键盘
        isKeyboardOpenByUser = true

        // 移除已存在的旧观察者（如果有），避免在视图重建后重复添加
        keyboardLifecycleObserver?.let {
            // Removing the previous observer from the current view lifecycle prevents a second
            // call on the same view from registering two observers.
            viewLifecycleOwner.lifecycle.removeObserver(it)
        }

        // 使用 KeyboardStateObserver 来跟踪键盘可见性
        KeyboardStateObserver.observe(requireActivity(), viewLifecycleOwner) { isVisible ->
            // 仅当 Fragment 处于 RESUMED 状态时，才更新状态
            if (viewLifecycleOwner.lifecycle.currentState == Lifecycle.State.RESUMED) {
                isKeyboardOpenByUser = isVisible
            }
        }

        // 创建并注册新的生命周期观察者
        keyboardLifecycleObserver = object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                // 恢复时，如果之前记录的状态是打开，则显示键盘
                if (isKeyboardOpenByUser) {
                    // Example: if the user closed the keyboard while resumed, the flag is false,
                    // and returning to the fragment leaves the keyboard hidden.
                    showKeyboard()
                }
            }

            // The keyboard is hidden on every pause, whatever its recorded state.
            override fun onPause(owner: LifecycleOwner) {
                // 暂停时，隐藏键盘
                hideKeyboard()
            }

            // Clearing the reference when the view lifecycle ends means a later call on a new view
            // does not try to remove an observer from the old lifecycle.
            override fun onDestroy(owner: LifecycleOwner) {
                // 视图销毁时，清理对观察者的引用
                keyboardLifecycleObserver = null
            }
        }
        // Adding an observer replays events up to the current state, so a call made while already
        // resumed triggers onResume immediately.
        viewLifecycleOwner.lifecycle.addObserver(keyboardLifecycleObserver!!)
    }
}
