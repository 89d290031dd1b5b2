/*
 * Wraps the member selection dialog layout so callers get typed references to its header areas,
 * search box, select-all row, selected and candidate lists, nested search status view and text
 * controls without repeated lookups. Either inflate overload loads the layout and hands its root
 * to bind. bind resolves every required id in a fixed order, then either builds an instance from
 * the root plus nineteen child references or throws naming the first id it could not find.
 * Instances hold only final references fixed at construction, so a binding stays tied to the one
 * view tree it was built from.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Dialog Member Selection 布局的 ViewBinding 定义。
 */
public final class DialogMemberSelectionBinding implements ViewBinding {
    /**
     * 根布局容器。
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Resolved from cl_header; bind refuses to build an instance without it, so it is never null
     * on a constructed binding.
     */
    @NonNull
    public final ConstraintLayout clHeader;

    /**
     * Resolved from cl_group_members_header and cast to FlexboxLayout, so the view carrying that
     * id must be a FlexboxLayout or bind fails with a ClassCastException instead of the
     * missing-view error.
     */
    @NonNull
    public final FlexboxLayout clGroupMembersHeader;

    @NonNull
    /**
     * 成员选择页搜索输入框容器。
     */
    public final CardView cvSearch;

    /**
     * 返回按钮。
     */
    @NonNull
    public final AppCompatImageView ivBack;

    /**
     * Resolved from cl_selected_members, the third id bind checks.
     */
    @NonNull
    public final ConstraintLayout clSelectedMembers;

    @NonNull
    /**
     * “全选”操作区域。
     */
    public final LinearLayout llSelectAll;

    /**
     * Resolved from et_search, which bind checks right after cv_search.
     */
    @NonNull
    public final AppCompatEditText etSearch;

    @NonNull
    /**
     * 全选图标控件。
     */
    public final AppCompatImageView ivSelectAll;

    /**
     * Not a view but a second binding, built by ViewGroupMemberSearchStatusBinding.bind over the
     * view found at member_search_status, so that view's own children are reached through this
     * object.
     */
    @NonNull
    public final ViewGroupMemberSearchStatusBinding memberSearchStatus;

    /**
     * 加载中指示器。
     */
    @NonNull
    public final ProgressBar progressBar;

    /**
     * 已选择成员列表。
     */
    @NonNull
    public final RecyclerView rvSelectedTargets;

    /**
     * 成员选择候选列表。
     */
    @NonNull
    public final RecyclerView rvTargets;

    /**
     * 空白占位区域。
     */
    @NonNull
    public final View space;

    /**
     * 确认按钮。
     */
    @NonNull
    public final AppCompatTextView tvConfirm;

    /**
     * 群成员标题文本。
     */
    @NonNull
    public final AppCompatTextView tvGroupMembersTitle;

    /**
     * 全选文案文本。
     */
    @NonNull
    public final AppCompatTextView tvSelectAll;

    /**
     * 已选数量文本。
     */
    @NonNull
    public final AppCompatTextView tvSelectedCount;

    /**
     * 排序入口文本。
     */
    @NonNull
    public final AppCompatTextView tvSort;

    /**
     * 页面标题文本。
     */
    @NonNull
    public final AppCompatTextView tvTitle;

    /**
     * Private so that instances come only from bind, which has already checked every argument for
     * null. The parameter order differs from the field declaration order, so calls must follow
     * this signature.
     */
    private DialogMemberSelectionBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final FlexboxLayout clGroupMembersHeader,
            @NonNull final ConstraintLayout clHeader,
            @NonNull final ConstraintLayout clSelectedMembers,
            CardView cvSearch,
            AppCompatEditText etSearch,
            @NonNull final AppCompatImageView ivBack,
            @NonNull final AppCompatImageView ivSelectAll,
            @NonNull final LinearLayout llSelectAll,
            @NonNull final ViewGroupMemberSearchStatusBinding memberSearchStatus,
            @NonNull final ProgressBar progressBar,
            @NonNull final RecyclerView rvSelectedTargets,
            @NonNull final RecyclerView rvTargets,
            @NonNull final View space,
            @NonNull final AppCompatTextView tvConfirm,
            @NonNull final AppCompatTextView tvGroupMembersTitle,
            @NonNull final AppCompatTextView tvSelectAll,
            @NonNull final AppCompatTextView tvSelectedCount,
            @NonNull final AppCompatTextView tvSort,
            @NonNull final AppCompatTextView tvTitle) {
        // Each argument goes to the field of the same name; the root is kept apart because
        // ViewBinding exposes it through getRoot.
        this.rootView = rootView;
        this.clGroupMembersHeader = clGroupMembersHeader;
        this.clHeader = clHeader;
        this.clSelectedMembers = clSelectedMembers;
        this.cvSearch = cvSearch;
        this.etSearch = etSearch;
        this.ivBack = ivBack;
        this.ivSelectAll = ivSelectAll;
        this.llSelectAll = llSelectAll;
        this.memberSearchStatus = memberSearchStatus;
        this.progressBar = progressBar;
        this.rvSelectedTargets = rvSelectedTargets;
        this.rvTargets = rvTargets;
        this.space = space;
        this.tvConfirm = tvConfirm;
        this.tvGroupMembersTitle = tvGroupMembersTitle;
        this.tvSelectAll = tvSelectAll;
        this.tvSelectedCount = tvSelectedCount;
        this.tvSort = tvSort;
        this.tvTitle = tvTitle;
    }

    /**
     * Returns the exact view given to bind, already narrowed to ConstraintLayout by the cast done
     * there.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * 绑定已经 inflate 的布局根视图。
     *
     * @param rootView 布局根视图
     * @return 生成的 ViewBinding 实例
     * @throws NullPointerException 当布局缺少关键控件时抛出
     */
    @NonNull
    public static DialogMemberSelectionBinding bind(@NonNull final View rootView) {
        // Holds the id of the lookup in progress; when a check fails, control leaves the block
        // with id still set, and the error message then names that id.
        int id;
        // Labeled block grouping the nested checks; success returns from inside it, and any null
        // result drops through to the throw after it.
        missingId:
        {
            // Lookups run in this fixed order, so with several ids absent only the first one in
            // this sequence is reported.
            id = ResourceIds.cl_group_members_header;
            // findChildViewById searches below rootView; null means no view there carries this id,
            // while a view of another class makes the cast throw ClassCastException.
            final FlexboxLayout clGroupMembersHeader = (FlexboxLayout) ViewBindings.findChildViewById(rootView, id);
            if (clGroupMembersHeader != null) {
                id = ResourceIds.cl_header;
                final ConstraintLayout clHeader = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                if (clHeader != null) {
                    id = ResourceIds.cl_selected_members;
                    final ConstraintLayout clSelectedMembers = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                    if (clSelectedMembers != null) {
                        id = ResourceIds.cv_search;
                        final CardView cvSearch = (CardView) ViewBindings.findChildViewById(rootView, id);
                        if (cvSearch != null) {
                            id = ResourceIds.et_search;
                            final AppCompatEditText etSearch = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
                            if (etSearch != null) {
                                id = ResourceIds.iv_back;
                                final AppCompatImageView ivBack = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                if (ivBack != null) {
                                    id = ResourceIds.iv_select_all;
                                    final AppCompatImageView ivSelectAll = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                    if (ivSelectAll != null) {
                                        id = ResourceIds.ll_select_all;
                                        final LinearLayout llSelectAll = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                        if (llSelectAll != null) {
                                            id = ResourceIds.member_search_status;
                                            // Kept as a plain View because it only serves as the
                                            // root of the nested binding.
                                            final View memberSearchStatus = ViewBindings.findChildViewById(rootView, id);
                                            if (memberSearchStatus != null) {
                                                // Runs before progress_bar is looked up, so any
                                                // exception raised by the nested bind propagates out
                                                // of this method before the later ids are checked.
                                                final ViewGroupMemberSearchStatusBinding bindingMemberSearchStatus = ViewGroupMemberSearchStatusBinding.bind(memberSearchStatus);
                                                id = ResourceIds.progress_bar;
                                                final ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                                                if (progressBar != null) {
                                                    id = ResourceIds.rv_selected_targets;
                                                    final RecyclerView rvSelectedTargets = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                                                    if (rvSelectedTargets != null) {
                                                        id = ResourceIds.rv_targets;
                                                        final RecyclerView rvTargets = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                                                        if (rvTargets != null) {
                                                            id = ResourceIds.space;
                                                            final View space = ViewBindings.findChildViewById(rootView, id);
                                                            if (space != null) {
                                                                id = ResourceIds.tv_confirm;
                                                                final AppCompatTextView tvConfirm = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                if (tvConfirm != null) {
                                                                    id = ResourceIds.tv_group_members_title;
                                                                    final AppCompatTextView tvGroupMembersTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                    if (tvGroupMembersTitle != null) {
                                                                        id = ResourceIds.tv_select_all;
                                                                        final AppCompatTextView tvSelectAll = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                        if (tvSelectAll != null) {
                                                                            id = ResourceIds.tv_selected_count;
                                                                            final AppCompatTextView tvSelectedCount = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                            if (tvSelectedCount != null) {
                                                                                id = ResourceIds.tv_sort;
                                                                                final AppCompatTextView tvSort = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                                if (tvSort != null) {
                                                                                    id = ResourceIds.tv_title;
                                                                                    final AppCompatTextView tvTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                                    if (tvTitle != null) {
                                                                                        // Reached only when all nineteen lookups returned
                                                                                        // non-null; the cast requires the inflated root
                                                                                        // itself to be a ConstraintLayout.
                                                                                        return new DialogMemberSelectionBinding(
                                                                                                (ConstraintLayout) rootView,
                                                                                                clGroupMembersHeader,
                                                                                                clHeader,
                                                                                                clSelectedMembers,
                                                                                                cvSearch,
                                                                                                etSearch,
                                                                                                ivBack,
                                                                                                ivSelectAll,
                                                                                                llSelectAll,
                                                                                                bindingMemberSearchStatus,
                                                                                                progressBar,
                                                                                                rvSelectedTargets,
                                                                                                rvTargets,
                                                                                                space,
                                                                                                tvConfirm,
                                                                                                tvGroupMembersTitle,
                                                                                                tvSelectAll,
                                                                                                tvSelectedCount,
                                                                                                tvSort,
                                                                                                tvTitle);
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id back into its package:type/entry name. For example,
        // if tv_sort is absent, id still equals ResourceIds.tv_sort here, so the message ends with
        // that entry's name.
        final String missingIdName = rootView.getResources().getResourceName(id);
        // A missing view is reported as an unchecked exception, so an inflate call crashes with
        // the id name unless the caller catches NullPointerException.
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }

    /**
     * 使用默认 inflater 膨胀 Dialog Member Selection 布局并返回新 binding。
     *
     * @param inflater 布局解析器
     * @return 生成的 ViewBinding 实例
     */
    @NonNull
    public static DialogMemberSelectionBinding inflate(@NonNull final LayoutInflater inflater) {
        // Passes no parent and no attach, so the root gets no layout params from a container and
        // the caller must place it in a window or container itself.
        return inflate(inflater, null, false);
    }

    /**
     * 使用给定的 parent 膨胀 Dialog Member Selection 布局。
     *
     * @param inflater 布局解析器
     * @param parent   可选父容器
     * @param attachToParent 是否立即挂载到 parent
     * @return 生成的 ViewBinding 实例
     */
    @NonNull
    public static DialogMemberSelectionBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, because inflate would otherwise
        // return the parent instead of the layout root; passing parent still lets the inflater
        // build the root's layout params from it.
        final View root = inflater.inflate(Layout2.dialog_member_selection, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after the optional attach, so a missing-id failure leaves the root
        // already added to parent.
        return bind(root);
    }
}
