/*
 * Binds the Layout2.layout_popup_add_menu view tree to three ConstraintLayout children, an image
 * view and a text view. inflate produces the root, attaches it to parent only on request, and
 * hands it to bind. bind resolves the five children one after another and returns a binding only
 * when each is found; otherwise it throws, naming the first absent ID.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class LayoutPopupAddMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAddFriend;

  @NonNull
  public final ConstraintLayout clAddGroup;

  @NonNull
  public final ConstraintLayout clCreateGroup;

  @NonNull
  public final AppCompatImageView ivCreateGroup;

  @NonNull
  public final AppCompatTextView tvCreateGroup;

  private LayoutPopupAddMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAddFriend,
      @NonNull ConstraintLayout clAddGroup,
      @NonNull ConstraintLayout clCreateGroup,
      @NonNull AppCompatImageView ivCreateGroup,
      @NonNull AppCompatTextView tvCreateGroup) {
    this.rootView = rootView;
    this.clAddFriend = clAddFriend;
    this.clAddGroup = clAddGroup;
    this.clCreateGroup = clCreateGroup;
    this.ivCreateGroup = ivCreateGroup;
    this.tvCreateGroup = tvCreateGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPopupAddMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPopupAddMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed for layout parameters only. attachToParent is honoured by the explicit
    // addView below, which requires a non-null parent.
    View root = inflater.inflate(Layout2.layout_popup_add_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPopupAddMenuBinding bind(@NonNull View rootView) {
    int id;
    // The search order is cl_add_friend, cl_add_group, cl_create_group, iv_create_group, then
    // tv_create_group. When several views are missing, the one earliest in this order is reported.
    missingId: {
      id = ResourceIds.cl_add_friend;
      ConstraintLayout clAddFriend = ViewBindings.findChildViewById(rootView, id);
      if (clAddFriend == null) {
        break missingId;
      }

      id = ResourceIds.cl_add_group;
      ConstraintLayout clAddGroup = ViewBindings.findChildViewById(rootView, id);
      if (clAddGroup == null) {
        break missingId;
      }

      id = ResourceIds.cl_create_group;
      ConstraintLayout clCreateGroup = ViewBindings.findChildViewById(rootView, id);
      if (clCreateGroup == null) {
        break missingId;
      }

      id = ResourceIds.iv_create_group;
      AppCompatImageView ivCreateGroup = ViewBindings.findChildViewById(rootView, id);
      if (ivCreateGroup == null) {
        break missingId;
      }

      id = ResourceIds.tv_create_group;
      AppCompatTextView tvCreateGroup = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateGroup == null) {
        break missingId;
      }

      // All five lookups have succeeded by this point. The root cast requires the layout's top
      // element to be a ConstraintLayout.
      return new LayoutPopupAddMenuBinding((ConstraintLayout) rootView, clAddFriend, clAddGroup, clCreateGroup, ivCreateGroup, tvCreateGroup);
    }
    // Only reachable through a break, so id is the resource that findChildViewById could not
    // locate. Its full resource name becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
