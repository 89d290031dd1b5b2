/*
 * Exposes ten child views of the layout Layout2.bottom_sheet_fragment_my_qr_code as typed fields:
 * a nested ConstraintLayout, seven image views, a progress bar and a nickname text view. inflate
 * inflates the layout without attaching it, adds it to the given parent if asked, and hands the
 * root to bind. bind checks the children in declaration order and stops at the first one that is
 * absent. An instance is built only when all ten exist under a ConstraintLayout root.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class BottomSheetFragmentMyQrCodeBinding implements ViewBinding {
  /**
   * Root returned by getRoot; isScreenshotGroup is a different field, found by id beneath this
   * root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ConstraintLayout, so the view carrying ResourceIds.isScreenshotGroup must be a
   * ConstraintLayout or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout isScreenshotGroup;

  @NonNull
  public final AppCompatImageView ivAppIcon;

  @NonNull
  public final AppCompatImageView ivAvatar;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivQrCode;

  @NonNull
  public final AppCompatImageView ivSave;

  @NonNull
  public final AppCompatImageView ivShareExternally;

  @NonNull
  public final AppCompatImageView ivShareToFriend;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView tvNickName;

  private BottomSheetFragmentMyQrCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout isScreenshotGroup,
      @NonNull AppCompatImageView ivAppIcon,
      @NonNull AppCompatImageView ivAvatar,
      @NonNull AppCompatImageView ivClose,
      @NonNull AppCompatImageView ivQrCode,
      @NonNull AppCompatImageView ivSave,
      @NonNull AppCompatImageView ivShareExternally,
      @NonNull AppCompatImageView ivShareToFriend,
      @NonNull ProgressBar progressBar,
      @NonNull AppCompatTextView tvNickName) {
    this.rootView = rootView;
    this.isScreenshotGroup = isScreenshotGroup;
    this.ivAppIcon = ivAppIcon;
    this.ivAvatar = ivAvatar;
    this.ivClose = ivClose;
    this.ivQrCode = ivQrCode;
    this.ivSave = ivSave;
    this.ivShareExternally = ivShareExternally;
    this.ivShareToFriend = ivShareToFriend;
    this.progressBar = progressBar;
    this.tvNickName = tvNickName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetFragmentMyQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller gets a detached root whose layout params do not come
    // from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetFragmentMyQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for that parent
    // without adding the view; the explicit addView below does the attaching.
    View root = inflater.inflate(Layout2.bottom_sheet_fragment_my_qr_code, parent, false);
    if (attachToParent) {
      // Valid only with a non-null parent; the one-argument overload never gets here because it
      // passes false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetFragmentMyQrCodeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and id is updated before each search; if iv_save is missing,
    // later views such as iv_share_externally are never searched and the message names iv_save.
    missingId: {
      id = ResourceIds.isScreenshotGroup;
      ConstraintLayout isScreenshotGroup = ViewBindings.findChildViewById(rootView, id);
      if (isScreenshotGroup == null) {
        break missingId;
      }

      id = ResourceIds.iv_app_icon;
      AppCompatImageView ivAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = ResourceIds.iv_avatar;
      AppCompatImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = ResourceIds.iv_close;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = ResourceIds.iv_qr_code;
      AppCompatImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = ResourceIds.iv_save;
      AppCompatImageView ivSave = ViewBindings.findChildViewById(rootView, id);
      if (ivSave == null) {
        break missingId;
      }

      id = ResourceIds.iv_share_externally;
      AppCompatImageView ivShareExternally = ViewBindings.findChildViewById(rootView, id);
      if (ivShareExternally == null) {
        break missingId;
      }

      id = ResourceIds.iv_share_to_friend;
      AppCompatImageView ivShareToFriend = ViewBindings.findChildViewById(rootView, id);
      if (ivShareToFriend == null) {
        break missingId;
      }

      id = ResourceIds.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_nick_name;
      AppCompatTextView tvNickName = ViewBindings.findChildViewById(rootView, id);
      if (tvNickName == null) {
        break missingId;
      }

      // Every local here has passed its null check, so the root cast is the only step that can
      // still fail.
      return new BottomSheetFragmentMyQrCodeBinding((ConstraintLayout) rootView, isScreenshotGroup, ivAppIcon, ivAvatar, ivClose, ivQrCode, ivSave, ivShareExternally, ivShareToFriend, progressBar, tvNickName);
    }
    // Turns the numeric id into its resource name, so the NullPointerException text identifies the
    // missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
