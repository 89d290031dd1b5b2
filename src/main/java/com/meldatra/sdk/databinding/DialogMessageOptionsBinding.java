/*
 * Wraps the message options layout, a ConstraintLayout holding two RecyclerViews, one for a
 * message preview and one for option entries. inflate loads the layout and passes its root to
 * bind, which checks both lists in turn and either returns a binding or throws naming the first
 * absent id.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Message Options 布局的 ViewBinding 定义。
 */
public final class DialogMessageOptionsBinding implements ViewBinding {
    /**
     * 根约束布局容器。
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    /**
     * 消息预览列表。
     */
    public final RecyclerView recyclerViewMessagePreview;

    @NonNull
    /**
     * 操作选项列表。
     */
    public final RecyclerView recyclerViewOptions;

    /**
     * Private; only bind calls it, after checking that both lists are non-null.
     */
    private DialogMessageOptionsBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final RecyclerView recyclerViewMessagePreview,
            @NonNull final RecyclerView recyclerViewOptions) {
        this.rootView = rootView;
        this.recyclerViewMessagePreview = recyclerViewMessagePreview;
        this.recyclerViewOptions = recyclerViewOptions;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * 绑定已 inflate 的根视图。
     *
     * @param rootView 根视图
     * @return binding 实例
     * @throws NullPointerException 缺少关键控件时抛出
     */
    @NonNull
    public static DialogMessageOptionsBinding bind(@NonNull final View rootView) {
        // Tracks the id being looked up, so the error after the block names the one that was
        // missing.
        int id;
        missingId:
        {
            // The preview list is checked first, so when both ids are absent the message names
            // recycler_view_message_preview.
            id = ResourceIds.recycler_view_message_preview;
            final RecyclerView recyclerViewMessagePreview = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewMessagePreview != null) {
                id = ResourceIds.recycler_view_options;
                final RecyclerView recyclerViewOptions = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                if (recyclerViewOptions != null) {
                    // The root is cast to ConstraintLayout, so the layout's top view must be one
                    // or bind throws ClassCastException.
                    return new DialogMessageOptionsBinding((ConstraintLayout) rootView,
                            recyclerViewMessagePreview, recyclerViewOptions);
                }
            }
        }
        // Converts the failing numeric id back to its resource name for the exception text.
        final String missingIdName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }

    /**
     * 使用默认 inflater 膨胀布局并绑定。
     *
     * @param inflater LayoutInflater
     * @return binding 实例
     */
    @NonNull
    public static DialogMessageOptionsBinding inflate(@NonNull final LayoutInflater inflater) {
        // Uses no parent, leaving the root unattached and without parent-derived layout params.
        return inflate(inflater, null, false);
    }

    /**
     * 使用给定 parent 膨胀布局并绑定。
     *
     * @param inflater LayoutInflater
     * @param parent   可空父容器
     * @param attachToParent 是否挂载到父容器
     * @return binding 实例
     */
    @NonNull
    public static DialogMessageOptionsBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot stays false so the call returns the layout root itself, which bind needs,
        // rather than the parent.
        final View root = inflater.inflate(Layout2.dialog_message_options, parent, false);
        // parent must be non-null whenever attachToParent is true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
