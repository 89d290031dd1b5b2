/*
 * Binds the group-join request item layout: an avatar, name, remark and time text, agree and
 * reject buttons, and a barrier. Its fields and lookup IDs are the same as in the friend-request
 * binding. Only the inflated layout differs. inflate passes the new root to bind, which looks up
 * the seven children in order: barrier, agree, reject, avatar, name, remark, time. The first
 * missing one stops the chain with a NullPointerException carrying its resource name. Otherwise
 * the views are stored in final fields.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 群组申请项布局
 */
public final class ItemGroupApplicationBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot and searched by bind for the seven children.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrierButtons;

  @NonNull
  public final AppCompatButton btAgree;

  @NonNull
  public final AppCompatButton btReject;

  @NonNull
  public final ShapeableImageView ivAvatar;

  @NonNull
  public final AppCompatTextView tvName;

  @NonNull
  public final AppCompatTextView tvRemark;

  @NonNull
  public final AppCompatTextView tvTime;

  /**
   * Reached only from bind, once all seven views have been found.
   */
  private ItemGroupApplicationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrierButtons, @NonNull AppCompatButton btAgree,
      @NonNull AppCompatButton btReject, @NonNull ShapeableImageView ivAvatar,
      @NonNull AppCompatTextView tvName, @NonNull AppCompatTextView tvRemark,
      @NonNull AppCompatTextView tvTime) {
    this.rootView = rootView;
    this.barrierButtons = barrierButtons;
    this.btAgree = btAgree;
    this.btReject = btReject;
    this.ivAvatar = ivAvatar;
    this.tvName = tvName;
    this.tvRemark = tvRemark;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupApplicationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root has no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupApplicationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in the inflate call and done afterwards with addView, so the value
    // handed to bind is the item root, not the parent.
    View root = inflater.inflate(Layout2.item_group_application, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupApplicationBinding bind(@NonNull View rootView) {
    // Updated before every lookup. After a break its value is the ID of the view that was not
    // found.
    int id;
    // Breaking out of this labeled block skips the constructor call and goes to the exception
    // below.
    missingId: {
      id = ResourceIds.barrier_buttons;
      // A view found under this ID that is not a Barrier throws ClassCastException here, not the
      // missing-view error.
      Barrier barrierButtons = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrierButtons == null) {
        break missingId;
      }

      id = ResourceIds.bt_agree;
      AppCompatButton btAgree = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (btAgree == null) {
        break missingId;
      }

      id = ResourceIds.bt_reject;
      AppCompatButton btReject = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (btReject == null) {
        break missingId;
      }

      id = ResourceIds.iv_avatar;
      ShapeableImageView ivAvatar = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = ResourceIds.tv_name;
      AppCompatTextView tvName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ResourceIds.tv_remark;
      AppCompatTextView tvRemark = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRemark == null) {
        break missingId;
      }

      id = ResourceIds.tv_time;
      AppCompatTextView tvTime = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // Every lookup succeeded. Casting the root to ConstraintLayout is the last check.
      return new ItemGroupApplicationBinding((ConstraintLayout) rootView, barrierButtons, btAgree,
          btReject, ivAvatar, tvName, tvRemark, tvTime);
    }
    // Example: if bt_reject is absent, the barrier and bt_agree lookups pass, id stays at
    // ResourceIds.bt_reject, and the message ends with that entry's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
