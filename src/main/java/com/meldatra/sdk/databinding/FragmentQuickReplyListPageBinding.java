/*
 * Wraps the quick reply list page layout in an object whose final fields hold its required child
 * views, so callers need no findViewById calls. The inflate methods build the view tree from
 * LayoutIds.fragment_quick_reply_list_page and pass its root to bind. bind looks up every child by
 * its ResourceIds value and calls the private constructor only when all of them are present. A
 * binding therefore either holds every view or is never created, and getRoot returns the view to
 * use as the screen's content.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.sdk.LayoutIds;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonPrimaryButton;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentQuickReplyListPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CommonPrimaryButton btnPrimary;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvSecondaryAction;

  private FragmentQuickReplyListPageBinding(@NonNull LinearLayout rootView,
      @NonNull CommonPrimaryButton btnPrimary, @NonNull RecyclerView rvList,
      @NonNull CommonTitleBar titleBar, @NonNull TextView tvHint,
      @NonNull TextView tvSecondaryAction) {
    this.rootView = rootView;
    this.btnPrimary = btnPrimary;
    this.rvList = rvList;
    this.titleBar = titleBar;
    this.tvHint = tvHint;
    this.tvSecondaryAction = tvSecondaryAction;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuickReplyListPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuickReplyListPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent without adding
    // the view. Attaching happens just below, which means attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(LayoutIds.fragment_quick_reply_list_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuickReplyListPageBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its id before searching, so a break leaves id naming the first missing
    // view. For example, if btn_primary is found but rv_list is not, the message names rv_list and
    // the later lookups never run.
    missingId: {
      id = ResourceIds.btn_primary;
      CommonPrimaryButton btnPrimary = (CommonPrimaryButton) ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = ResourceIds.rv_list;
      RecyclerView rvList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = (CommonTitleBar) ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_hint;
      TextView tvHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = ResourceIds.tv_secondary_action;
      TextView tvSecondaryAction = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSecondaryAction == null) {
        break missingId;
      }

      // The cast needs the layout's top element to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentQuickReplyListPageBinding((LinearLayout) rootView, btnPrimary, rvList,
          titleBar, tvHint, tvSecondaryAction);
    }
    // Reached only through a break; getResourceName turns the numeric id left in id into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
