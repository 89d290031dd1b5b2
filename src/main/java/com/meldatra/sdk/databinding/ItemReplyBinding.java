/*
 * Binds the item_reply layout, a ConstraintLayout root holding three image views, a progress bar
 * and two text views, to typed public fields. Callers inflate it through one of the inflate
 * overloads or bind an existing tree. Both routes construct the object only after bind has found
 * all six views. bind searches the IDs in declaration order, and at the first absent one throws a
 * NullPointerException carrying that ID's resource name, so later IDs are not checked.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemReplyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivAvatarAndPhotoAndVideo;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivMyPlay;

  /**
   * Held as a plain ProgressBar. bind casts the view with ID quote_progress to ProgressBar, so any
   * subclass used in the layout also fits.
   */
  @NonNull
  public final ProgressBar quoteProgress;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvNickName;

  private ItemReplyBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivAvatarAndPhotoAndVideo, @NonNull AppCompatImageView ivClose,
      @NonNull AppCompatImageView ivMyPlay, @NonNull ProgressBar quoteProgress,
      @NonNull AppCompatTextView tvMessage, @NonNull AppCompatTextView tvNickName) {
    this.rootView = rootView;
    this.ivAvatarAndPhotoAndVideo = ivAvatarAndPhotoAndVideo;
    this.ivClose = ivClose;
    this.ivMyPlay = ivMyPlay;
    this.quoteProgress = quoteProgress;
    this.tvMessage = tvMessage;
    this.tvNickName = tvNickName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReplyBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false); the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is false here whatever the caller passed, so the inflater returns the item
    // root and not the parent. The optional addView below does the attaching and needs a non-null
    // parent.
    View root = inflater.inflate(Layout2.item_reply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReplyBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes id before searching. When a search returns null, the break therefore
    // leaves id pointing at the view that was not found.
    missingId: {
      id = ResourceIds.iv_avatar_and_photo_and_video;
      AppCompatImageView ivAvatarAndPhotoAndVideo = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarAndPhotoAndVideo == null) {
        break missingId;
      }

      id = ResourceIds.iv_close;
      AppCompatImageView ivClose = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = ResourceIds.iv_my_play;
      AppCompatImageView ivMyPlay = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMyPlay == null) {
        break missingId;
      }

      id = ResourceIds.quote_progress;
      ProgressBar quoteProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (quoteProgress == null) {
        break missingId;
      }

      id = ResourceIds.tv_message;
      AppCompatTextView tvMessage = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = ResourceIds.tv_nick_name;
      AppCompatTextView tvNickName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNickName == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; a different root class throws
      // ClassCastException.
      return new ItemReplyBinding((ConstraintLayout) rootView, ivAvatarAndPhotoAndVideo, ivClose,
          ivMyPlay, quoteProgress, tvMessage, tvNickName);
    }
    // Example: if iv_avatar_and_photo_and_video, iv_close and iv_my_play resolve but
    // quote_progress does not, id is ResourceIds.quote_progress here. tv_message and tv_nick_name
    // are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
