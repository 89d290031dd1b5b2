/*
 * Wraps the group member layout, whose root is itself a GroupMemberView, so that one view is
 * exposed both through getRoot and as groupMemberView. The inflate overloads build the layout and
 * pass it to bind, which checks only for null and casts, with no lookup of child views.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldatra.sdk.Layout2;
import com.meldatra.ui.common.widget.GroupMemberView;

import androidx.viewbinding.ViewBinding;

public final class ItemGroupMemberBinding implements ViewBinding {
  @NonNull
  private final GroupMemberView rootView;

  @NonNull
  public final GroupMemberView groupMemberView;

  private ItemGroupMemberBinding(@NonNull GroupMemberView rootView,
      @NonNull GroupMemberView groupMemberView) {
    this.rootView = rootView;
    this.groupMemberView = groupMemberView;
  }

  @Override
  @NonNull
  public GroupMemberView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupMemberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.item_group_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupMemberBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so a null is rejected here with a
    // NullPointerException naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails this cast with ClassCastException.
    GroupMemberView groupMemberView = (GroupMemberView) rootView;

    return new ItemGroupMemberBinding((GroupMemberView) rootView, groupMemberView);
  }
}
