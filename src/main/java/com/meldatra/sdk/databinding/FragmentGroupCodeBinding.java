/*
 * Gives typed access to thirteen child views of Layout2.fragment_group_code and to its
 * ConstraintLayout root. Both inflate overloads end in bind, which searches for each child by id
 * in a fixed order. bind builds the binding through the private constructor only if every search
 * succeeds. Otherwise it throws a NullPointerException that names the first id not found. Each
 * field is final and public, so callers read views directly after a single successful bind.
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

import com.google.android.material.button.MaterialButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentGroupCodeBinding implements ViewBinding {
  /**
   * The root view passed to bind after its cast; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as AppCompatImageView, so the view found for btn_reset_invite must be of that class or a
   * subclass, whatever its id suggests.
   */
  @NonNull
  public final AppCompatImageView btnResetInvite;

  @NonNull
  public final MaterialButton btnRetryQr;

  @NonNull
  public final ConstraintLayout clQrCode;

  @NonNull
  public final ConstraintLayout clQrCodeInfo;

  @NonNull
  public final AppCompatImageView ivAppIcon;

  @NonNull
  public final RoundedImageView ivGroupAvatar;

  @NonNull
  public final AppCompatImageView ivQrCode;

  @NonNull
  public final AppCompatImageView ivSave;

  @NonNull
  public final AppCompatImageView ivShareToFriend;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView tvGroupName;

  @NonNull
  public final AppCompatTextView tvOpenScanJoinGroup;

  @NonNull
  public final CommonTitleBar viewTitleBar;

  private FragmentGroupCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnResetInvite, @NonNull MaterialButton btnRetryQr,
      @NonNull ConstraintLayout clQrCode, @NonNull ConstraintLayout clQrCodeInfo,
      @NonNull AppCompatImageView ivAppIcon, @NonNull RoundedImageView ivGroupAvatar,
      @NonNull AppCompatImageView ivQrCode, @NonNull AppCompatImageView ivSave,
      @NonNull AppCompatImageView ivShareToFriend, @NonNull ProgressBar progressBar,
      @NonNull AppCompatTextView tvGroupName, @NonNull AppCompatTextView tvOpenScanJoinGroup,
      @NonNull CommonTitleBar viewTitleBar) {
    this.rootView = rootView;
    this.btnResetInvite = btnResetInvite;
    this.btnRetryQr = btnRetryQr;
    this.clQrCode = clQrCode;
    this.clQrCodeInfo = clQrCodeInfo;
    this.ivAppIcon = ivAppIcon;
    this.ivGroupAvatar = ivGroupAvatar;
    this.ivQrCode = ivQrCode;
    this.ivSave = ivSave;
    this.ivShareToFriend = ivShareToFriend;
    this.progressBar = progressBar;
    this.tvGroupName = tvGroupName;
    this.tvOpenScanJoinGroup = tvOpenScanJoinGroup;
    this.viewTitleBar = viewTitleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the root, but a non-null parent still lets it build
    // matching layout parameters.
    View root = inflater.inflate(Layout2.fragment_group_code, parent, false);
    if (attachToParent) {
      // Only taken when attachToParent is true, so the parent must be non-null then.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupCodeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Any break below leaves this block early and reaches the throw with id holding the lookup
    // that returned null.
    missingId: {
      // Searches stop at the first miss. If the first six views are found but iv_qr_code is not,
      // the six later ids are skipped and iv_qr_code is reported.
      id = ResourceIds.btn_reset_invite;
      AppCompatImageView btnResetInvite = ViewBindings.findChildViewById(rootView, id);
      if (btnResetInvite == null) {
        break missingId;
      }

      id = ResourceIds.btn_retry_qr;
      MaterialButton btnRetryQr = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryQr == null) {
        break missingId;
      }

      id = ResourceIds.cl_qr_code;
      ConstraintLayout clQrCode = ViewBindings.findChildViewById(rootView, id);
      if (clQrCode == null) {
        break missingId;
      }

      id = ResourceIds.cl_qr_code_info;
      ConstraintLayout clQrCodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (clQrCodeInfo == null) {
        break missingId;
      }

      id = ResourceIds.iv_app_icon;
      AppCompatImageView ivAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = ResourceIds.iv_group_avatar;
      // The assignment casts the result to RoundedImageView, so a view of another class with this
      // id throws ClassCastException rather than taking the missing-view path.
      RoundedImageView ivGroupAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivGroupAvatar == null) {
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

      id = ResourceIds.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_group_name;
      AppCompatTextView tvGroupName = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupName == null) {
        break missingId;
      }

      id = ResourceIds.tv_open_scan_join_group;
      AppCompatTextView tvOpenScanJoinGroup = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenScanJoinGroup == null) {
        break missingId;
      }

      id = ResourceIds.view_title_bar;
      CommonTitleBar viewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBar == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups return views. The cast requires the root to be a
      // ConstraintLayout.
      return new FragmentGroupCodeBinding((ConstraintLayout) rootView, btnResetInvite, btnRetryQr,
          clQrCode, clQrCodeInfo, ivAppIcon, ivGroupAvatar, ivQrCode, ivSave, ivShareToFriend,
          progressBar, tvGroupName, tvOpenScanJoinGroup, viewTitleBar);
    }
    // Builds the message from the full resource name of the failed id. getResourceName throws
    // Resources.NotFoundException instead if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
