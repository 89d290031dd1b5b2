/*
 * Gives typed access to the views of the fragment_broadcast_assistant layout: two buttons, a list,
 * an empty-state label and a title bar. inflate builds the layout and passes its root to bind.
 * bind fetches the five children in order and either returns a binding with all of them or throws
 * a NullPointerException naming the first one missing.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.sdk.LayoutIds;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonPrimaryButton;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentBroadcastAssistantBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final AppCompatButton btnCreate;

  public final CommonPrimaryButton btnDelete;

  public final RecyclerView rvBroadcastList;

  public final AppCompatTextView tvEmptyHint;

  public final CommonTitleBar viewTitleBar;

  private FragmentBroadcastAssistantBinding(ConstraintLayout rootView,
      AppCompatButton btnCreate, CommonPrimaryButton btnDelete,
      RecyclerView rvBroadcastList, AppCompatTextView tvEmptyHint,
      CommonTitleBar viewTitleBar) {
    this.rootView = rootView;
    this.btnCreate = btnCreate;
    this.btnDelete = btnDelete;
    this.rvBroadcastList = rvBroadcastList;
    this.tvEmptyHint = tvEmptyHint;
    this.viewTitleBar = viewTitleBar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentBroadcastAssistantBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentBroadcastAssistantBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams while attachToRoot false keeps it from being attached, so
    // root is the layout's own top view whether or not it is added below.
    View root = inflater.inflate(LayoutIds.fragment_broadcast_assistant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree built from this layout, for example one inflated elsewhere, as long as
   * it has these five IDs and a ConstraintLayout at its root.
   */
  public static FragmentBroadcastAssistantBinding bind(View rootView) {
    // Breaking out of missingId leaves id set to the first view that was not found.
    int id;
    missingId: {
      id = ResourceIds.btn_create;
      AppCompatButton btnCreate = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (btnCreate == null) {
        break missingId;
      }

      id = ResourceIds.btn_delete;
      // btnDelete is cast to CommonPrimaryButton while btnCreate above is an AppCompatButton, so
      // the two buttons must keep these classes in the layout or binding throws
      // ClassCastException.
      CommonPrimaryButton btnDelete = (CommonPrimaryButton) ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = ResourceIds.rv_broadcast_list;
      RecyclerView rvBroadcastList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvBroadcastList == null) {
        break missingId;
      }

      id = ResourceIds.tv_empty_hint;
      AppCompatTextView tvEmptyHint = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyHint == null) {
        break missingId;
      }

      id = ResourceIds.view_title_bar;
      CommonTitleBar viewTitleBar = (CommonTitleBar) ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBar == null) {
        break missingId;
      }

      // Reached only after all five lookups returned non-null, so none of the public fields is
      // null.
      return new FragmentBroadcastAssistantBinding((ConstraintLayout) rootView, btnCreate, btnDelete,
          rvBroadcastList, tvEmptyHint, viewTitleBar);
    }
    // id still holds the ID that failed, for example ResourceIds.tv_empty_hint if that label is
    // absent, and its resource name becomes part of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
