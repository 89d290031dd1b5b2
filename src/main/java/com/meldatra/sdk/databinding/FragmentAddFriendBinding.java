/*
 * Wraps the add friend page layout, a ConstraintLayout holding a search button, a search bar and a
 * title bar, all of custom widget types. The inflate overloads load the layout and pass the root
 * to bind, which resolves the three ids in order and either returns a binding or throws naming the
 * first missing one.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonPrimaryButton;
import com.meldatra.ui.common.widget.CommonTitleBar;
import com.meldatra.ui.common.widget.SearchBarView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 添加朋友页面的 ViewBinding 定义，覆盖搜索框、查询按钮与标题栏。
 */
public final class FragmentAddFriendBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the inflated root to ConstraintLayout before storing it
     * here.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    /**
     * 搜索按钮。
     */
    public final CommonPrimaryButton btnSearch;

    @NonNull
    /**
     * 搜索输入组件。
     */
    public final SearchBarView searchBar;

    @NonNull
    /**
     * 标题栏控件。
     */
    public final CommonTitleBar titleBar;

    /**
     * Private; only bind calls it, after all three lookups succeed.
     */
    private FragmentAddFriendBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final CommonPrimaryButton btnSearch,
            @NonNull final SearchBarView searchBar,
            @NonNull final CommonTitleBar titleBar) {
        this.rootView = rootView;
        this.btnSearch = btnSearch;
        this.searchBar = searchBar;
        this.titleBar = titleBar;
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
    public static FragmentAddFriendBinding bind(@NonNull final View rootView) {
        // Holds the id of the current lookup, so the error after the block reports which one
        // failed.
        int id;
        missingId:
        {
            // Checked in the order btn_search, search_bar, title_bar; with more than one absent,
            // only the first is reported.
            id = ResourceIds.btn_search;
            final CommonPrimaryButton btnSearch = (CommonPrimaryButton) ViewBindings.findChildViewById(rootView, id);
            if (btnSearch != null) {
                id = ResourceIds.search_bar;
                final SearchBarView searchBar = (SearchBarView) ViewBindings.findChildViewById(rootView, id);
                if (searchBar != null) {
                    id = ResourceIds.title_bar;
                    final CommonTitleBar titleBar = (CommonTitleBar) ViewBindings.findChildViewById(rootView, id);
                    if (titleBar != null) {
                        // The casts here and in the lookups require the root to be a
                        // ConstraintLayout and each view to be of its custom widget class.
                        return new FragmentAddFriendBinding((ConstraintLayout) rootView,
                                btnSearch, searchBar, titleBar);
                    }
                }
            }
        }
        // Maps the failing id back to its resource name for the exception message.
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
    public static FragmentAddFriendBinding inflate(@NonNull final LayoutInflater inflater) {
        // Inflates without a parent, so the caller must attach the returned root itself.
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
    public static FragmentAddFriendBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot stays false so the layout root, not the parent, comes back for bind.
        final View root = inflater.inflate(Layout2.fragment_add_friend, parent, false);
        // parent must be non-null whenever attachToParent is true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
