/*
 * Binds the item_custom_emoji_panel layout, whose ConstraintLayout root holds a single required
 * image view named for the panel emoji. The inflate overloads inflate the layout, optionally
 * attach it, and hand the root to bind. bind looks the image up and wraps it together with the
 * root.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meldatra.sdk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemCustomEmojiPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivPanelEmoji;

  private ItemCustomEmojiPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivPanelEmoji) {
    this.rootView = rootView;
    this.ivPanelEmoji = ivPanelEmoji;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomEmojiPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomEmojiPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root, which bind
    // needs; parent only lends layout params.
    View root = inflater.inflate(R.layout.item_custom_emoji_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomEmojiPanelBinding bind(@NonNull View rootView) {
    int id = R.id.iv_panel_emoji;
    AppCompatImageView ivPanelEmoji = ViewBindings.findChildViewById(rootView, id);
    if (ivPanelEmoji == null) {
      // getResourceName turns the numeric id into its full resource name, so the
      // NullPointerException message identifies the view the layout lacks.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ItemCustomEmojiPanelBinding((ConstraintLayout) rootView, ivPanelEmoji);
  }
}
