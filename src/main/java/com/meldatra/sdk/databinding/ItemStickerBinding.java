/*
 * Binds the Layout2.item_sticker view tree to typed references for its two image children. inflate
 * creates the tree, attaches it to a parent only when asked, and delegates to bind. bind resolves
 * both children in turn and constructs the binding only if both exist; otherwise it throws with
 * the missing ID.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class ItemStickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivSelected;

  @NonNull
  public final AppCompatImageView ivSticker;

  private ItemStickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivSelected,
      @NonNull AppCompatImageView ivSticker) {
    this.rootView = rootView;
    this.ivSelected = ivSelected;
    this.ivSticker = ivSticker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attach is false in this call, the inflater returns the layout root itself rather
    // than the parent, which is what bind expects.
    View root = inflater.inflate(Layout2.item_sticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.iv_selected;
      AppCompatImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      // id is overwritten before each lookup so that, on failure, it names the view that was
      // absent. If both views are missing, the message names iv_selected because it is checked
      // first.
      id = ResourceIds.iv_sticker;
      AppCompatImageView ivSticker = ViewBindings.findChildViewById(rootView, id);
      if (ivSticker == null) {
        break missingId;
      }

      return new ItemStickerBinding((ConstraintLayout) rootView, ivSelected, ivSticker);
    }
    // getResourceName turns the numeric id into its full resource name, which the exception
    // message carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
