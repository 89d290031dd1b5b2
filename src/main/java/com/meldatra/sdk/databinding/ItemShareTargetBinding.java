/*
 * Binds the item_share_target layout, whose root is a MemberSearchRowLayout holding a rounded
 * avatar, a selection icon and text views for a name and a matched name. inflate creates the tree
 * and passes it to bind. bind also works on an existing tree and finds all four children before
 * constructing, so each public field is non-null.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.meldatra.sdk.R;
import com.meldatra.ui.common.widget.MemberSearchRowLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemShareTargetBinding implements ViewBinding {
  @NonNull
  private final MemberSearchRowLayout rootView;

  @NonNull
  public final RoundedImageView ivAvatar;

  @NonNull
  public final AppCompatImageView ivSelected;

  @NonNull
  public final AppCompatTextView tvMatchedName;

  @NonNull
  public final AppCompatTextView tvName;

  private ItemShareTargetBinding(@NonNull MemberSearchRowLayout rootView,
      @NonNull RoundedImageView ivAvatar, @NonNull AppCompatImageView ivSelected,
      @NonNull AppCompatTextView tvMatchedName, @NonNull AppCompatTextView tvName) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.ivSelected = ivSelected;
    this.tvMatchedName = tvMatchedName;
    this.tvName = tvName;
  }

  /**
   * Returns the root as MemberSearchRowLayout, narrowing the ViewBinding return type so callers
   * need no cast.
   */
  @Override
  @NonNull
  public MemberSearchRowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShareTargetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShareTargetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent, while attaching is left to addView below, which throws
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.item_share_target, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShareTargetBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Lookups go avatar, selected, matched name, name. The first one not found breaks out with id
    // still set to it, and the rest are skipped.
    missingId: {
      id = R.id.iv_avatar;
      RoundedImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_selected;
      AppCompatImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.tv_matched_name;
      AppCompatTextView tvMatchedName = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchedName == null) {
        break missingId;
      }

      id = R.id.tv_name;
      AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The root must be a MemberSearchRowLayout; any other view type fails this cast with
      // ClassCastException.
      return new ItemShareTargetBinding((MemberSearchRowLayout) rootView, ivAvatar, ivSelected,
          tvMatchedName, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
