/*
 * Binds the group-admin list item layout: a GroupMemberView and a separator view inside a
 * ConstraintLayout root. inflate creates the tree and passes the root to bind. bind finds the
 * member view first and the line second, then builds the binding. If either is absent, a
 * NullPointerException naming its ID is thrown instead.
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
import com.meldatra.ui.common.widget.GroupMemberView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemGroupAdminBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GroupMemberView groupMemberView;

  /**
   * Held as a plain View, so any view type carrying this ID is accepted.
   */
  @NonNull
  public final View viewLine;

  private ItemGroupAdminBinding(@NonNull ConstraintLayout rootView,
      @NonNull GroupMemberView groupMemberView, @NonNull View viewLine) {
    this.rootView = rootView;
    this.groupMemberView = groupMemberView;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupAdminBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in the inflate call and done afterwards with addView, so bind always
    // gets this layout's root.
    View root = inflater.inflate(Layout2.item_group_admin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupAdminBinding bind(@NonNull View rootView) {
    // Records the ID being looked up, so the error after the block can name it.
    int id;
    missingId: {
      id = ResourceIds.group_member_view;
      GroupMemberView groupMemberView = (GroupMemberView) ViewBindings.findChildViewById(rootView, id);
      if (groupMemberView == null) {
        break missingId;
      }

      id = ResourceIds.view_line;
      // No cast, so only absence fails here, not the view's type.
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout is the last step that can fail.
      return new ItemGroupAdminBinding((ConstraintLayout) rootView, groupMemberView, viewLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
