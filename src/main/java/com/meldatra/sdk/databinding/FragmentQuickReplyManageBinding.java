/*
 * Binds the quick reply management layout to typed, final fields. Among them are a tab bar, a list
 * with a loading bar and an empty-state block, and several text views. inflate builds the tree
 * from LayoutIds.fragment_quick_reply_manage and passes its root to bind. bind resolves twelve
 * children in a fixed order and stops at the first one that is absent. The private constructor is
 * reached only after every lookup succeeds, so each public field is set exactly once and is never
 * null afterwards.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.meldatra.sdk.LayoutIds;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonPrimaryButton;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentQuickReplyManageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CommonPrimaryButton btnAdd;

  @NonNull
  public final LinearLayout llQuickReplyActions;

  @NonNull
  public final LinearLayout llQuickReplyEmpty;

  @NonNull
  public final ProgressBar pbQuickReply;

  @NonNull
  public final RecyclerView rvQuickReply;

  @NonNull
  public final TabLayout tabQuickReply;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final TextView tvAdjustOrder;

  @NonNull
  public final TextView tvCategoryManage;

  @NonNull
  public final TextView tvLimitHint;

  @NonNull
  public final TextView tvQuickReplyMessage;

  @NonNull
  public final TextView tvUsedCount;

  /**
   * Private, so the only way to get an instance is through inflate or bind, which check every view
   * first.
   */
  private FragmentQuickReplyManageBinding(@NonNull LinearLayout rootView,
      @NonNull CommonPrimaryButton btnAdd, @NonNull LinearLayout llQuickReplyActions,
      @NonNull LinearLayout llQuickReplyEmpty, @NonNull ProgressBar pbQuickReply,
      @NonNull RecyclerView rvQuickReply, @NonNull TabLayout tabQuickReply,
      @NonNull CommonTitleBar titleBar, @NonNull TextView tvAdjustOrder,
      @NonNull TextView tvCategoryManage, @NonNull TextView tvLimitHint,
      @NonNull TextView tvQuickReplyMessage, @NonNull TextView tvUsedCount) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.llQuickReplyActions = llQuickReplyActions;
    this.llQuickReplyEmpty = llQuickReplyEmpty;
    this.pbQuickReply = pbQuickReply;
    this.rvQuickReply = rvQuickReply;
    this.tabQuickReply = tabQuickReply;
    this.titleBar = titleBar;
    this.tvAdjustOrder = tvAdjustOrder;
    this.tvCategoryManage = tvCategoryManage;
    this.tvLimitHint = tvLimitHint;
    this.tvQuickReplyMessage = tvQuickReplyMessage;
    this.tvUsedCount = tvUsedCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuickReplyManageBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no container is used for layout params, and the returned root is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuickReplyManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; adding the view is done separately so that
    // it happens before bind runs.
    View root = inflater.inflate(LayoutIds.fragment_quick_reply_manage, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true would fail on this call, so callers that attach
      // must supply a container.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuickReplyManageBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block replaces twelve separate throws: any failed lookup breaks out to the one
    // error path below the block, with id still holding the id that failed.
    missingId: {
      id = ResourceIds.btn_add;
      // findChildViewById searches below rootView, and the cast requires the found view to be a
      // CommonPrimaryButton; a view of another type gives ClassCastException rather than the
      // missing-view error.
      CommonPrimaryButton btnAdd = (CommonPrimaryButton) ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = ResourceIds.ll_quick_reply_actions;
      LinearLayout llQuickReplyActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llQuickReplyActions == null) {
        break missingId;
      }

      // The same id name also appears in the picker layout; the search is limited to this root, so
      // the two layouts do not clash.
      id = ResourceIds.ll_quick_reply_empty;
      LinearLayout llQuickReplyEmpty = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llQuickReplyEmpty == null) {
        break missingId;
      }

      id = ResourceIds.pb_quick_reply;
      ProgressBar pbQuickReply = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (pbQuickReply == null) {
        break missingId;
      }

      id = ResourceIds.rv_quick_reply;
      RecyclerView rvQuickReply = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvQuickReply == null) {
        break missingId;
      }

      id = ResourceIds.tab_quick_reply;
      TabLayout tabQuickReply = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabQuickReply == null) {
        break missingId;
      }

      // title_bar is shared with the list page binding by name; only views under this rootView are
      // considered.
      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = (CommonTitleBar) ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_adjust_order;
      TextView tvAdjustOrder = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAdjustOrder == null) {
        break missingId;
      }

      id = ResourceIds.tv_category_manage;
      TextView tvCategoryManage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryManage == null) {
        break missingId;
      }

      id = ResourceIds.tv_limit_hint;
      TextView tvLimitHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLimitHint == null) {
        break missingId;
      }

      id = ResourceIds.tv_quick_reply_message;
      TextView tvQuickReplyMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvQuickReplyMessage == null) {
        break missingId;
      }

      id = ResourceIds.tv_used_count;
      TextView tvUsedCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvUsedCount == null) {
        break missingId;
      }

      // The order of arguments must match the constructor's parameter order, because several of
      // them share a type, such as the two LinearLayouts and the five TextViews.
      return new FragmentQuickReplyManageBinding((LinearLayout) rootView, btnAdd,
          llQuickReplyActions, llQuickReplyEmpty, pbQuickReply, rvQuickReply, tabQuickReply,
          titleBar, tvAdjustOrder, tvCategoryManage, tvLimitHint, tvQuickReplyMessage, tvUsedCount);
    }
    // Only the first missing view is reported; if several are absent, fixing one and running again
    // shows the next.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
