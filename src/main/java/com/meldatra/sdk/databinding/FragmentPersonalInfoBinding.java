/*
 * Collects the views of the fragment_personal_info layout into one object of typed, final
 * references, so callers use fields instead of repeated id lookups. Both inflate overloads build
 * the view tree from Layout2.fragment_personal_info and hand its root to bind. bind is the one
 * place where ids from ResourceIds are resolved. It looks up 22 child views in a fixed order and
 * calls the private constructor only once every lookup has returned a view. Otherwise it throws,
 * so a half-filled binding cannot exist. The object keeps nothing beyond these references and the
 * root, and has no mutable state.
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
import com.meldatra.ui.common.widget.CommonTitleBar;
import com.meldatra.ui.common.widget.CustomSwitchView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentPersonalInfoBinding implements ViewBinding {
  /**
   * Private, and reached only through getRoot. It is the very view passed to bind, cast rather
   * than looked up, so it always equals the tree the other fields were found in.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is final and assigned once in the constructor, so a binding stays tied to
   * the tree it was built from. Binding a newly inflated tree needs a new instance from inflate or
   * bind.
   */
  @NonNull
  public final ConstraintLayout clAvatar;

  @NonNull
  public final ConstraintLayout clBusinessBadgeSetting;

  @NonNull
  public final ShapeableImageView ivAvatar;

  @NonNull
  public final AppCompatImageView ivAvatarRight;

  @NonNull
  public final AppCompatImageView ivQrCodeArrowRight;

  /**
   * A custom widget type here means the view under sw_business_badge must be a CustomSwitchView or
   * a subclass; any other class fails in bind with a ClassCastException, not the missing-view
   * exception.
   */
  @NonNull
  public final CustomSwitchView swBusinessBadge;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvBusinessBadgeSettingDesc;

  @NonNull
  public final AppCompatTextView tvBusinessBadgeSettingTitle;

  @NonNull
  public final AppCompatTextView tvCopyId;

  @NonNull
  public final AppCompatTextView tvDeleteAccount;

  @NonNull
  public final AppCompatTextView tvId;

  @NonNull
  public final AppCompatTextView tvIdTitle;

  @NonNull
  public final AppCompatTextView tvNickName;

  @NonNull
  public final AppCompatTextView tvNicknameTitle;

  @NonNull
  public final AppCompatTextView tvPhone;

  @NonNull
  public final AppCompatTextView tvPhoneTitle;

  @NonNull
  public final AppCompatTextView tvQrCodeTitle;

  @NonNull
  public final AppCompatTextView tvSignName;

  @NonNull
  public final AppCompatTextView tvSignTitle;

  /**
   * Typed as plain View, so any view class under view_line satisfies the lookup; changing that
   * element in the layout does not break bind.
   */
  @NonNull
  public final View viewLine;

  @NonNull
  public final View viewQrCodeLine;

  private FragmentPersonalInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAvatar, @NonNull ConstraintLayout clBusinessBadgeSetting,
      @NonNull ShapeableImageView ivAvatar, @NonNull AppCompatImageView ivAvatarRight,
      @NonNull AppCompatImageView ivQrCodeArrowRight, @NonNull CustomSwitchView swBusinessBadge,
      @NonNull CommonTitleBar titleBar, @NonNull AppCompatTextView tvBusinessBadgeSettingDesc,
      @NonNull AppCompatTextView tvBusinessBadgeSettingTitle, @NonNull AppCompatTextView tvCopyId,
      @NonNull AppCompatTextView tvDeleteAccount, @NonNull AppCompatTextView tvId,
      @NonNull AppCompatTextView tvIdTitle, @NonNull AppCompatTextView tvNickName,
      @NonNull AppCompatTextView tvNicknameTitle, @NonNull AppCompatTextView tvPhone,
      @NonNull AppCompatTextView tvPhoneTitle, @NonNull AppCompatTextView tvQrCodeTitle,
      @NonNull AppCompatTextView tvSignName, @NonNull AppCompatTextView tvSignTitle,
      @NonNull View viewLine, @NonNull View viewQrCodeLine) {
    this.rootView = rootView;
    this.clAvatar = clAvatar;
    this.clBusinessBadgeSetting = clBusinessBadgeSetting;
    this.ivAvatar = ivAvatar;
    this.ivAvatarRight = ivAvatarRight;
    this.ivQrCodeArrowRight = ivQrCodeArrowRight;
    this.swBusinessBadge = swBusinessBadge;
    this.titleBar = titleBar;
    this.tvBusinessBadgeSettingDesc = tvBusinessBadgeSettingDesc;
    this.tvBusinessBadgeSettingTitle = tvBusinessBadgeSettingTitle;
    this.tvCopyId = tvCopyId;
    this.tvDeleteAccount = tvDeleteAccount;
    this.tvId = tvId;
    this.tvIdTitle = tvIdTitle;
    this.tvNickName = tvNickName;
    this.tvNicknameTitle = tvNicknameTitle;
    this.tvPhone = tvPhone;
    this.tvPhoneTitle = tvPhoneTitle;
    this.tvQrCodeTitle = tvQrCodeTitle;
    this.tvSignName = tvSignName;
    this.tvSignTitle = tvSignTitle;
    this.viewLine = viewLine;
    this.viewQrCodeLine = viewQrCodeLine;
  }

  /**
   * Narrows the View that ViewBinding declares to ConstraintLayout, so callers can use
   * layout-specific methods without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attach. The root then gets no layout
   * params from a parent and stays detached until the caller adds it somewhere.
   */
  @NonNull
  public static FragmentPersonalInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPersonalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; false keeps
    // the call returning the layout's own root. With true, LayoutInflater would return the parent
    // instead, and bind would then search and cast the wrong view.
    View root = inflater.inflate(Layout2.fragment_personal_info, parent, false);
    // When attachToParent is true, parent must be non-null; a null parent makes addView throw a
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding after attaching means the lookup runs on the same root whether or not it was
    // attached, so both paths yield identical bindings.
    return bind(root);
  }

  /**
   * Works on any view whose tree holds these ids, not only one made by inflate, so a fragment can
   * bind a view created elsewhere.
   */
  @NonNull
  public static FragmentPersonalInfoBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds the id reported in the exception.
    int id;
    missingId: {
      // Lookups follow field order and the first miss wins. For example, if both tv_phone and
      // view_line are absent, the message names only tv_phone, and view_line is never searched
      // for.
      id = ResourceIds.cl_avatar;
      // findChildViewById is generic, so the assignment casts the found view to ConstraintLayout;
      // a view of another class under this id throws ClassCastException here.
      ConstraintLayout clAvatar = ViewBindings.findChildViewById(rootView, id);
      if (clAvatar == null) {
        break missingId;
      }

      id = ResourceIds.cl_business_badge_setting;
      ConstraintLayout clBusinessBadgeSetting = ViewBindings.findChildViewById(rootView, id);
      if (clBusinessBadgeSetting == null) {
        break missingId;
      }

      id = ResourceIds.iv_avatar;
      ShapeableImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = ResourceIds.iv_avatar_right;
      AppCompatImageView ivAvatarRight = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarRight == null) {
        break missingId;
      }

      id = ResourceIds.iv_qr_code_arrow_right;
      AppCompatImageView ivQrCodeArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCodeArrowRight == null) {
        break missingId;
      }

      id = ResourceIds.sw_business_badge;
      CustomSwitchView swBusinessBadge = ViewBindings.findChildViewById(rootView, id);
      if (swBusinessBadge == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_business_badge_setting_desc;
      AppCompatTextView tvBusinessBadgeSettingDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvBusinessBadgeSettingDesc == null) {
        break missingId;
      }

      id = ResourceIds.tv_business_badge_setting_title;
      AppCompatTextView tvBusinessBadgeSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBusinessBadgeSettingTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_copy_id;
      AppCompatTextView tvCopyId = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyId == null) {
        break missingId;
      }

      id = ResourceIds.tv_delete_account;
      AppCompatTextView tvDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteAccount == null) {
        break missingId;
      }

      id = ResourceIds.tv_id;
      AppCompatTextView tvId = ViewBindings.findChildViewById(rootView, id);
      if (tvId == null) {
        break missingId;
      }

      id = ResourceIds.tv_id_title;
      AppCompatTextView tvIdTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvIdTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_nick_name;
      AppCompatTextView tvNickName = ViewBindings.findChildViewById(rootView, id);
      if (tvNickName == null) {
        break missingId;
      }

      id = ResourceIds.tv_nickname_title;
      AppCompatTextView tvNicknameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNicknameTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_phone;
      AppCompatTextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = ResourceIds.tv_phone_title;
      AppCompatTextView tvPhoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_qr_code_title;
      AppCompatTextView tvQrCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvQrCodeTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_sign_name;
      AppCompatTextView tvSignName = ViewBindings.findChildViewById(rootView, id);
      if (tvSignName == null) {
        break missingId;
      }

      id = ResourceIds.tv_sign_title;
      AppCompatTextView tvSignTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSignTitle == null) {
        break missingId;
      }

      id = ResourceIds.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      id = ResourceIds.view_qr_code_line;
      View viewQrCodeLine = ViewBindings.findChildViewById(rootView, id);
      if (viewQrCodeLine == null) {
        break missingId;
      }

      // Reached only when all 22 lookups returned a view. The root itself must be a
      // ConstraintLayout, or this cast throws ClassCastException even though every child was
      // found.
      return new FragmentPersonalInfoBinding((ConstraintLayout) rootView, clAvatar,
          clBusinessBadgeSetting, ivAvatar, ivAvatarRight, ivQrCodeArrowRight, swBusinessBadge,
          titleBar, tvBusinessBadgeSettingDesc, tvBusinessBadgeSettingTitle, tvCopyId,
          tvDeleteAccount, tvId, tvIdTitle, tvNickName, tvNicknameTitle, tvPhone, tvPhoneTitle,
          tvQrCodeTitle, tvSignName, tvSignTitle, viewLine, viewQrCodeLine);
    }
    // getResources().getResourceName gives the full package:type/entry name of the failing id, so
    // the message reads like package:id/tv_phone rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing at bind time surfaces a layout mismatch immediately, naming the id, instead of as a
    // null dereference later in whatever code first touches the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
