/*
 * Binds the friend-request item layout: an avatar, name, remark and time text, agree and reject
 * buttons, and the barrier that positions them. The inflate overloads create the view tree and
 * pass its root to bind. bind then resolves the seven children by ID in order (barrier, agree,
 * reject, avatar, name, remark, time) and stores them in final fields. A missing child stops the
 * sequence at that point and throws a NullPointerException with that ID's resource name. Only the
 * first absent view is ever reported.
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
 * 好友申请项布局
 * - 单个申请记录:头像+姓名+备注+时间+操作按钮
 */
public final class ItemFriendApplicationBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot. It is also the container that bind searches for the
   * children.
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
   * Only bind calls this, after every argument has been looked up and found.
   */
  private ItemFriendApplicationBinding(@NonNull ConstraintLayout rootView,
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
  public static ItemFriendApplicationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFriendApplicationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the returned view is the layout's root even when the caller
    // asks to attach. The requested attach is done by the addView below instead.
    View root = inflater.inflate(Layout2.item_friend_application, parent, false);
    // If attachToParent is true, parent must be non-null, because it is used without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFriendApplicationBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so its value at the throw is the ID that failed.
    int id;
    missingId: {
      id = ResourceIds.barrier_buttons;
      // The Barrier is a ConstraintLayout helper, but it sits in the hierarchy with its own ID, so
      // it is found like any other view.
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

      // Runs only when all seven lookups succeeded. The root cast to ConstraintLayout throws
      // ClassCastException for any other root type.
      return new ItemFriendApplicationBinding((ConstraintLayout) rootView, barrierButtons, btAgree, btReject, ivAvatar, tvName, tvRemark, tvTime);
    }
    // Example: if tv_remark is absent, the four lookups before it succeed, the break leaves id
    // equal to ResourceIds.tv_remark, and the message carries that entry's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
