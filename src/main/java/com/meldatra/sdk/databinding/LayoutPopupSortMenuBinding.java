/*
 * Binds the Layout2.layout_popup_sort_menu view tree to three text view children. The inflate
 * overloads produce the root and hand it to bind. bind checks tv_sort_name, tv_sort_recent_add and
 * tv_sort_recent_chat in turn and returns a binding only when each exists. The first missing view
 * aborts binding with an exception that carries its resource name.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class LayoutPopupSortMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvSortName;

  @NonNull
  public final AppCompatTextView tvSortRecentAdd;

  @NonNull
  public final AppCompatTextView tvSortRecentChat;

  private LayoutPopupSortMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvSortName,
      @NonNull AppCompatTextView tvSortRecentAdd,
      @NonNull AppCompatTextView tvSortRecentChat) {
    this.rootView = rootView;
    this.tvSortName = tvSortName;
    this.tvSortRecentAdd = tvSortRecentAdd;
    this.tvSortRecentChat = tvSortRecentChat;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPopupSortMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: the caller must add getRoot() to a hierarchy itself, and no layout
    // parameters are derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPopupSortMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root. Attaching separately afterwards keeps
    // that true even when attachToParent is set.
    View root = inflater.inflate(Layout2.layout_popup_sort_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPopupSortMenuBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so after a break it identifies exactly the view that
    // was absent.
    missingId: {
      id = ResourceIds.tv_sort_name;
      AppCompatTextView tvSortName = ViewBindings.findChildViewById(rootView, id);
      if (tvSortName == null) {
        break missingId;
      }

      id = ResourceIds.tv_sort_recent_add;
      AppCompatTextView tvSortRecentAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvSortRecentAdd == null) {
        break missingId;
      }

      id = ResourceIds.tv_sort_recent_chat;
      AppCompatTextView tvSortRecentChat = ViewBindings.findChildViewById(rootView, id);
      if (tvSortRecentChat == null) {
        break missingId;
      }

      return new LayoutPopupSortMenuBinding((ConstraintLayout) rootView, tvSortName, tvSortRecentAdd, tvSortRecentChat);
    }
    // The id is resolved to a readable resource name, and a NullPointerException carrying that
    // name is thrown instead of a binding being returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
