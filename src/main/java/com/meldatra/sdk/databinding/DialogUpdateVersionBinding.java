/*
 * Wraps the version update dialog layout, a ConstraintLayout with a later button, an update-now
 * button, a not-today checkbox and a version name text view. The inflate overloads load the layout
 * and hand the root to bind. bind resolves the four ids in order and either returns a binding
 * holding them or throws naming the first absent one.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 版本更新弹窗布局的 ViewBinding 定义，用于获取按钮等视图引用。
 */
public final class DialogUpdateVersionBinding implements ViewBinding {
    @NonNull
    /**
     * 版本更新弹窗的根布局容器。
     */
    private final ConstraintLayout rootView;

    @NonNull
    /**
     * 暂不更新按钮。
     */
    public final AppCompatButton btVersionUpdateLate;

    @NonNull
    /**
     * 立即升级按钮。
     */
    public final AppCompatButton btVersionUpdateNow;

    @NonNull
    /**
     * “今日不再提示”复选框。
     */
    public final AppCompatCheckBox cbNotToday;

    @NonNull
    /**
     * 版本名称文本。
     */
    public final AppCompatTextView tvVersionName;

    /**
     * Private; bind supplies all four views only after checking each is non-null.
     */
    private DialogUpdateVersionBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final AppCompatButton btVersionUpdateLate,
            @NonNull final AppCompatButton btVersionUpdateNow,
            @NonNull final AppCompatCheckBox cbNotToday,
            @NonNull final AppCompatTextView tvVersionName) {
        this.rootView = rootView;
        this.btVersionUpdateLate = btVersionUpdateLate;
        this.btVersionUpdateNow = btVersionUpdateNow;
        this.cbNotToday = cbNotToday;
        this.tvVersionName = tvVersionName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    /**
     * 绑定已 inflate 的视图树，返回对应的 binding 实例。
     *
     * @param rootView 已 inflate 的根视图
     * @return 该布局的 ViewBinding 实例
     * @throws NullPointerException 布局缺少关键控件时抛出
     */
    public static DialogUpdateVersionBinding bind(@NonNull final View rootView) {
        // Holds the id currently being looked up, so the throw after the block can name it.
        int id;
        missingId:
        {
            // Order matters for reporting: if both buttons are absent, the message names
            // bt_version_update_late, since it is checked first.
            id = ResourceIds.bt_version_update_late;
            final AppCompatButton btVersionUpdateLate = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
            if (btVersionUpdateLate != null) {
                id = ResourceIds.bt_version_update_now;
                final AppCompatButton btVersionUpdateNow = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
                if (btVersionUpdateNow != null) {
                    id = ResourceIds.cb_not_today;
                    // Cast to AppCompatCheckBox, so the view at cb_not_today must be that type or
                    // a subclass, or the cast throws ClassCastException.
                    final AppCompatCheckBox cbNotToday = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
                    if (cbNotToday != null) {
                        id = ResourceIds.tv_version_name;
                        final AppCompatTextView tvVersionName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                        if (tvVersionName != null) {
                            // The root is cast to ConstraintLayout, so the layout's top view must
                            // be one.
                            return new DialogUpdateVersionBinding((ConstraintLayout) rootView,
                                    btVersionUpdateLate, btVersionUpdateNow, cbNotToday, tvVersionName);
                        }
                    }
                }
            }
        }
        // Converts the failing numeric id to its resource name for the exception text.
        final String missingIdName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }

    @NonNull
    /**
     * 使用默认 inflater 膨胀布局并生成 binding 实例。
     *
     * @param inflater LayoutInflater 实例
     * @return 新创建的 binding 实例
     */
    public static DialogUpdateVersionBinding inflate(@NonNull final LayoutInflater inflater) {
        // No parent is used, so the root is returned unattached and without parent-derived layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    /**
     * 使用给定 inflater 与 parent 膨胀布局，可选择是否立即挂载。
     *
     * @param inflater LayoutInflater 实例
     * @param parent   可空父容器
     * @param attachToParent 是否立即附加到父容器
     * @return 新创建的 binding 实例
     */
    public static DialogUpdateVersionBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root that bind needs, not
        // the parent.
        final View root = inflater.inflate(Layout2.dialog_update_version, parent, false);
        // parent must be non-null whenever attachToParent is true, because addView is called on
        // it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
