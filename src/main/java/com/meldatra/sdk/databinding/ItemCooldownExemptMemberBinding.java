/*
 * Binds Layout2.item_cooldown_exempt_member, a row with a button, an image view and two text
 * views, into a holder of final fields. inflate creates the tree and hands the root to bind, which
 * resolves the four children by ID before constructing the holder; no listeners are attached in
 * this class.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class ItemCooldownExemptMemberBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Exposed without a click listener; none is set in this class.
   */
  @NonNull
  public final AppCompatButton btnCancelExempt;

  @NonNull
  public final AppCompatImageView ivAvatar;

  @NonNull
  public final AppCompatTextView tvMatchedName;

  @NonNull
  public final AppCompatTextView tvName;

  private ItemCooldownExemptMemberBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCancelExempt,
      @NonNull AppCompatImageView ivAvatar,
      @NonNull AppCompatTextView tvMatchedName,
      @NonNull AppCompatTextView tvName) {
    this.rootView = rootView;
    this.btnCancelExempt = btnCancelExempt;
    this.ivAvatar = ivAvatar;
    this.tvMatchedName = tvMatchedName;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCooldownExemptMemberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCooldownExemptMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build fitting layout params while
    // still returning the row's root for bind.
    View root = inflater.inflate(Layout2.item_cooldown_exempt_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCooldownExemptMemberBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in this order: btn_cancel_exempt, iv_avatar, tv_matched_name, tv_name. The
      // first null stops the chain, so with iv_avatar and tv_name both missing the exception names
      // iv_avatar.
      id = ResourceIds.btn_cancel_exempt;
      AppCompatButton btnCancelExempt = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelExempt == null) {
        break missingId;
      }

      id = ResourceIds.iv_avatar;
      AppCompatImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = ResourceIds.tv_matched_name;
      AppCompatTextView tvMatchedName = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchedName == null) {
        break missingId;
      }

      id = ResourceIds.tv_name;
      AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Every lookup succeeded, and each typed assignment above would already have thrown
      // ClassCastException for a child of the wrong class.
      return new ItemCooldownExemptMemberBinding((ConstraintLayout) rootView, btnCancelExempt, ivAvatar, tvMatchedName, tvName);
    }
    // Only the first missing ID is reported, since the chain stops at it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
