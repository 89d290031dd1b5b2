/*
 * Binds the friend list item layout: an avatar image, an online-status icon, the name text and the
 * online-status text. inflate creates the view tree and passes it to bind. bind looks up the four
 * children by ID and returns a binding that holds them in final fields. A child that cannot be
 * found causes a NullPointerException naming its resource ID, so every field of a returned binding
 * refers to a real view.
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

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 头像+名称+在线状态标识
 */
public final class ItemFriendBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView ivImg;

  @NonNull
  public final AppCompatImageView ivOnline;

  @NonNull
  public final AppCompatTextView tvName;

  @NonNull
  public final AppCompatTextView tvOnline;

  /**
   * Private, so a binding always comes from bind with all four views already resolved.
   */
  private ItemFriendBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView ivImg, @NonNull AppCompatImageView ivOnline,
      @NonNull AppCompatTextView tvName, @NonNull AppCompatTextView tvOnline) {
    this.rootView = rootView;
    this.ivImg = ivImg;
    this.ivOnline = ivOnline;
    this.tvName = tvName;
    this.tvOnline = tvOnline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFriendBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in the inflate call, and the explicit addView below handles
    // attaching. This keeps the value passed to bind as the item's own root, not the parent.
    View root = inflater.inflate(Layout2.item_friend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFriendBinding bind(@NonNull View rootView) {
    // Keeps the ID of the current lookup, so the code after the block knows which view was
    // missing.
    int id;
    // A break from any failed lookup skips the return and goes to the throw.
    missingId: {
      id = ResourceIds.iv_img;
      // Lookup order is iv_img, iv_online, tv_name, tv_online. When several views are missing, the
      // earliest in this order is the one reported.
      ShapeableImageView ivImg = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivImg == null) {
        break missingId;
      }

      id = ResourceIds.iv_online;
      AppCompatImageView ivOnline = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivOnline == null) {
        break missingId;
      }

      id = ResourceIds.tv_name;
      AppCompatTextView tvName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ResourceIds.tv_online;
      AppCompatTextView tvOnline = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvOnline == null) {
        break missingId;
      }

      // All four children exist at this point. The only remaining failure is a root that is not a
      // ConstraintLayout.
      return new ItemFriendBinding((ConstraintLayout) rootView, ivImg, ivOnline, tvName, tvOnline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
