/*
 * Binds the fragment_my_qrcode layout to nine typed fields: a title bar, a QR code card with
 * avatar, app icon, QR image and nickname, save and share images, and a progress bar. Either
 * inflate overload inflates the layout and passes the root to bind. bind checks each id in
 * declaration order and builds the binding only when every view is present. Otherwise it throws a
 * NullPointerException naming the first absent id.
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
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentMyQrcodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clQrCode;

  @NonNull
  public final AppCompatImageView ivAppIcon;

  @NonNull
  public final AppCompatImageView ivAvatar;

  @NonNull
  public final AppCompatImageView ivQrCode;

  @NonNull
  public final AppCompatImageView ivSave;

  @NonNull
  public final AppCompatImageView ivShareToFriend;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView tvNickName;

  /**
   * bind looks this up under view_title_bar, not under title_bar.
   */
  @NonNull
  public final CommonTitleBar viewTitleBar;

  /**
   * Private, so a binding is only created by bind after all nine lookups succeeded.
   */
  private FragmentMyQrcodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clQrCode,
      @NonNull AppCompatImageView ivAppIcon,
      @NonNull AppCompatImageView ivAvatar,
      @NonNull AppCompatImageView ivQrCode,
      @NonNull AppCompatImageView ivSave,
      @NonNull AppCompatImageView ivShareToFriend,
      @NonNull ProgressBar progressBar,
      @NonNull AppCompatTextView tvNickName,
      @NonNull CommonTitleBar viewTitleBar) {
    this.rootView = rootView;
    this.clQrCode = clQrCode;
    this.ivAppIcon = ivAppIcon;
    this.ivAvatar = ivAvatar;
    this.ivQrCode = ivQrCode;
    this.ivSave = ivSave;
    this.ivShareToFriend = ivShareToFriend;
    this.progressBar = progressBar;
    this.tvNickName = tvNickName;
    this.viewTitleBar = viewTitleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater, so the inflated view is what gets bound and
    // the following addView attaches it, which needs parent to be non-null.
    View root = inflater.inflate(Layout2.fragment_my_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyQrcodeBinding bind(@NonNull View rootView) {
    int id;
    // A null result from any lookup breaks out here with id holding that view's id; the lookups
    // run in field order, so with iv_qr_code and tv_nick_name both missing only iv_qr_code is
    // reported.
    missingId: {
      id = ResourceIds.cl_qr_code;
      ConstraintLayout clQrCode = ViewBindings.findChildViewById(rootView, id);
      if (clQrCode == null) {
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

      id = ResourceIds.view_title_bar;
      CommonTitleBar viewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBar == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root element is not a
      // ConstraintLayout, even after all nine children were found.
      return new FragmentMyQrcodeBinding((ConstraintLayout) rootView, clQrCode, ivAppIcon, ivAvatar, ivQrCode, ivSave, ivShareToFriend, progressBar, tvNickName, viewTitleBar);
    }
    // getResourceName converts the numeric id into a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
