/*
 * Holds typed references to the ten child views of one group-member row whose root is a
 * MemberSearchRowLayout. Callers either inflate the layout, optionally adding it to a parent, or
 * hand an existing root to bind. Both paths end in bind, which looks up each child by id in a
 * fixed order and builds the binding only when all are present. The fields are final and set once,
 * so a binding never changes which views it points at.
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

import com.google.android.material.imageview.ShapeableImageView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonPrimaryButton;
import com.meldatra.ui.common.widget.MemberSearchRowLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewBaseGroupMemberBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot. getRoot narrows its return type to
   * MemberSearchRowLayout, so callers need no cast.
   */
  @NonNull
  private final MemberSearchRowLayout rootView;

  @NonNull
  public final CommonPrimaryButton btnMute;

  @NonNull
  public final CommonPrimaryButton btnRemove;

  @NonNull
  public final ConstraintLayout clMemberControl;

  @NonNull
  public final ConstraintLayout clRight;

  @NonNull
  public final ShapeableImageView ivAvatar;

  @NonNull
  public final AppCompatImageView ivFriend;

  @NonNull
  public final AppCompatImageView ivOnline;

  @NonNull
  public final AppCompatTextView tvName;

  @NonNull
  public final AppCompatTextView tvOnline;

  @NonNull
  public final AppCompatTextView tvRole;

  /**
   * Private, so bind is the only way to create an instance. bind passes arguments only after every
   * lookup has returned non-null.
   */
  private ViewBaseGroupMemberBinding(@NonNull MemberSearchRowLayout rootView,
      @NonNull CommonPrimaryButton btnMute, @NonNull CommonPrimaryButton btnRemove,
      @NonNull ConstraintLayout clMemberControl, @NonNull ConstraintLayout clRight,
      @NonNull ShapeableImageView ivAvatar, @NonNull AppCompatImageView ivFriend,
      @NonNull AppCompatImageView ivOnline, @NonNull AppCompatTextView tvName,
      @NonNull AppCompatTextView tvOnline, @NonNull AppCompatTextView tvRole) {
    this.rootView = rootView;
    this.btnMute = btnMute;
    this.btnRemove = btnRemove;
    this.clMemberControl = clMemberControl;
    this.clRight = clRight;
    this.ivAvatar = ivAvatar;
    this.ivFriend = ivFriend;
    this.ivOnline = ivOnline;
    this.tvName = tvName;
    this.tvOnline = tvOnline;
    this.tvRole = tvRole;
  }

  @Override
  @NonNull
  public MemberSearchRowLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so no container supplies layout parameters and the row is not
   * attached anywhere.
   */
  @NonNull
  public static ViewBaseGroupMemberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBaseGroupMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attachToParent is true, so the inflater returns the row
    // root rather than parent, and addView attaches it explicitly. With attachToParent true,
    // parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(Layout2.view_base_group_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBaseGroupMemberBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id set for the error message.
    int id;
    missingId: {
      // id is reassigned before each lookup, so when several children are missing the exception
      // names the first in this sequence. For example, with btn_remove and tv_role both absent,
      // btn_mute succeeds, btn_remove fails, and the message reports btn_remove.
      id = ResourceIds.btn_mute;
      CommonPrimaryButton btnMute = ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = ResourceIds.btn_remove;
      CommonPrimaryButton btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = ResourceIds.cl_member_control;
      ConstraintLayout clMemberControl = ViewBindings.findChildViewById(rootView, id);
      if (clMemberControl == null) {
        break missingId;
      }

      id = ResourceIds.cl_right;
      ConstraintLayout clRight = ViewBindings.findChildViewById(rootView, id);
      if (clRight == null) {
        break missingId;
      }

      id = ResourceIds.iv_avatar;
      ShapeableImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = ResourceIds.iv_friend;
      AppCompatImageView ivFriend = ViewBindings.findChildViewById(rootView, id);
      if (ivFriend == null) {
        break missingId;
      }

      id = ResourceIds.iv_online;
      AppCompatImageView ivOnline = ViewBindings.findChildViewById(rootView, id);
      if (ivOnline == null) {
        break missingId;
      }

      id = ResourceIds.tv_name;
      AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ResourceIds.tv_online;
      AppCompatTextView tvOnline = ViewBindings.findChildViewById(rootView, id);
      if (tvOnline == null) {
        break missingId;
      }

      id = ResourceIds.tv_role;
      AppCompatTextView tvRole = ViewBindings.findChildViewById(rootView, id);
      if (tvRole == null) {
        break missingId;
      }

      // The cast to MemberSearchRowLayout happens after all ten lookups. A root of another type
      // throws ClassCastException instead of the missing-view error.
      return new ViewBaseGroupMemberBinding((MemberSearchRowLayout) rootView, btnMute, btnRemove,
          clMemberControl, clRight, ivAvatar, ivFriend, ivOnline, tvName, tvOnline, tvRole);
    }
    // Reached only through a break, because the success path returns inside the block.
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
