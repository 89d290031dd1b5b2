/*
 * Holds direct references to the nine child views of the group invitation row layout, so callers
 * reach them without repeated lookups. Both inflate overloads build the view tree and then hand it
 * to bind, as does any caller that already has an inflated view. bind looks up each child by id in
 * field order and builds the holder. If a child is absent it stops at the first one missing and
 * throws, so a returned instance has every field set.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemGroupInvitationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView btnAccept;

  @NonNull
  public final AppCompatTextView btnReject;

  @NonNull
  public final AppCompatTextView btnRevoke;

  @NonNull
  public final ShapeableImageView ivGroupAvatar;

  @NonNull
  public final LinearLayout llActions;

  @NonNull
  public final AppCompatTextView tvGroupName;

  @NonNull
  public final AppCompatTextView tvInviteTime;

  @NonNull
  public final AppCompatTextView tvOtherUser;

  @NonNull
  public final AppCompatTextView tvStatus;

  /**
   * Private, so bind is the only way to get an instance, and every argument has already been
   * checked for null there.
   */
  private ItemGroupInvitationBinding(
      @NonNull ConstraintLayout rootView, @NonNull AppCompatTextView btnAccept,
      @NonNull AppCompatTextView btnReject, @NonNull AppCompatTextView btnRevoke,
      @NonNull ShapeableImageView ivGroupAvatar, @NonNull LinearLayout llActions,
      @NonNull AppCompatTextView tvGroupName, @NonNull AppCompatTextView tvInviteTime,
      @NonNull AppCompatTextView tvOtherUser, @NonNull AppCompatTextView tvStatus) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnReject = btnReject;
    this.btnRevoke = btnRevoke;
    this.ivGroupAvatar = ivGroupAvatar;
    this.llActions = llActions;
    this.tvGroupName = tvGroupName;
    this.tvInviteTime = tvInviteTime;
    this.tvOtherUser = tvOtherUser;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupInvitationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupInvitationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params suited to parent while
    // leaving attachment to the explicit addView below.
    View root = inflater.inflate(Layout2.item_group_invitation, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupInvitationBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by name.
    int id;
    // Lookups run in field order and jump out of this block at the first null, so later ids are
    // never searched. For example, if btn_accept and btn_reject are found but btn_revoke is not,
    // id still holds ResourceIds.btn_revoke when control reaches the throw.
    missingId: {
      id = ResourceIds.btn_accept;
      // The type argument is inferred from the variable, so a view that has this id but a
      // different class fails here with ClassCastException rather than returning null.
      AppCompatTextView btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = ResourceIds.btn_reject;
      AppCompatTextView btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      id = ResourceIds.btn_revoke;
      AppCompatTextView btnRevoke = ViewBindings.findChildViewById(rootView, id);
      if (btnRevoke == null) {
        break missingId;
      }

      id = ResourceIds.iv_group_avatar;
      ShapeableImageView ivGroupAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivGroupAvatar == null) {
        break missingId;
      }

      id = ResourceIds.ll_actions;
      LinearLayout llActions = ViewBindings.findChildViewById(rootView, id);
      if (llActions == null) {
        break missingId;
      }

      id = ResourceIds.tv_group_name;
      AppCompatTextView tvGroupName = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupName == null) {
        break missingId;
      }

      id = ResourceIds.tv_invite_time;
      AppCompatTextView tvInviteTime = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteTime == null) {
        break missingId;
      }

      id = ResourceIds.tv_other_user;
      AppCompatTextView tvOtherUser = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherUser == null) {
        break missingId;
      }

      id = ResourceIds.tv_status;
      AppCompatTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Reached only when all nine lookups have returned a view.
      return new ItemGroupInvitationBinding((ConstraintLayout) rootView, btnAccept, btnReject,
          btnRevoke, ivGroupAvatar, llActions, tvGroupName, tvInviteTime, tvOtherUser, tvStatus);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name so the message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
