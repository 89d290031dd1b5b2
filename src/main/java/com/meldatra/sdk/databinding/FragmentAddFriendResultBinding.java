/*
 * Inflates or wraps an already inflated layout and looks up eleven required child views by id,
 * keeping each in a public final field. The typed views hold a title area, two images and two text
 * lines, an add button, and a loading, retry and content area. Both inflate overloads end in bind,
 * and bind is the only caller of the private constructor, so an instance exists only when every
 * view was found. If any view is absent, bind throws instead of returning a partly filled binding.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;
import com.meldatra.sdk.LayoutIds;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonPrimaryButton;

public final class FragmentAddFriendResultBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot; bind casts it to ConstraintLayout, so any other root
   * type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout authorizationArea;

  @NonNull
  public final LinearLayout authorizationLoading;

  @NonNull
  public final CommonPrimaryButton authorizationRetry;

  @NonNull
  public final CommonPrimaryButton clAdd;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivBg;

  @NonNull
  public final AppCompatImageView ivBgMask;

  @NonNull
  public final RoundedImageView ivHeadImage;

  @NonNull
  public final ConstraintLayout llUserInfo;

  @NonNull
  public final AppCompatTextView tvName;

  @NonNull
  public final AppCompatTextView tvSign;

  /**
   * Private so that the only way in is bind, which passes a found, non-null view for every
   * argument.
   */
  private FragmentAddFriendResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout authorizationArea, @NonNull LinearLayout authorizationLoading,
      @NonNull CommonPrimaryButton authorizationRetry, @NonNull CommonPrimaryButton clAdd,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivBg,
      @NonNull AppCompatImageView ivBgMask, @NonNull RoundedImageView ivHeadImage,
      @NonNull ConstraintLayout llUserInfo, @NonNull AppCompatTextView tvName,
      @NonNull AppCompatTextView tvSign) {
    this.rootView = rootView;
    this.authorizationArea = authorizationArea;
    this.authorizationLoading = authorizationLoading;
    this.authorizationRetry = authorizationRetry;
    this.clAdd = clAdd;
    this.ivBack = ivBack;
    this.ivBg = ivBg;
    this.ivBgMask = ivBgMask;
    this.ivHeadImage = ivHeadImage;
    this.llUserInfo = llUserInfo;
    this.tvName = tvName;
    this.tvSign = tvSign;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, LayoutInflater cannot build layout params for the root, so the root
   * element's layout attributes are not applied until the caller adds the view to a parent.
   */
  @NonNull
  public static FragmentAddFriendResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddFriendResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to generate matching layout params; attaching is always false here
    // because LayoutInflater would otherwise return the parent rather than the new root, and bind
    // needs the root.
    View root = inflater.inflate(LayoutIds.fragment_add_friend_result, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddFriendResultBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id into id before searching, and the first null leaves this labeled
    // block, so after a break id names exactly the first missing view; lookups run in field order
    // and stop there.
    missingId: {
      id = ResourceIds.authorization_area;
      LinearLayout authorizationArea = ViewBindings.findChildViewById(rootView, id);
      if (authorizationArea == null) {
        break missingId;
      }

      id = ResourceIds.authorization_loading;
      LinearLayout authorizationLoading = ViewBindings.findChildViewById(rootView, id);
      if (authorizationLoading == null) {
        break missingId;
      }

      id = ResourceIds.authorization_retry;
      CommonPrimaryButton authorizationRetry = ViewBindings.findChildViewById(rootView, id);
      if (authorizationRetry == null) {
        break missingId;
      }

      id = ResourceIds.cl_add;
      CommonPrimaryButton clAdd = ViewBindings.findChildViewById(rootView, id);
      if (clAdd == null) {
        break missingId;
      }

      id = ResourceIds.iv_back;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = ResourceIds.iv_bg;
      AppCompatImageView ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = ResourceIds.iv_bg_mask;
      AppCompatImageView ivBgMask = ViewBindings.findChildViewById(rootView, id);
      if (ivBgMask == null) {
        break missingId;
      }

      id = ResourceIds.iv_head_image;
      RoundedImageView ivHeadImage = ViewBindings.findChildViewById(rootView, id);
      if (ivHeadImage == null) {
        break missingId;
      }

      id = ResourceIds.ll_user_info;
      ConstraintLayout llUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (llUserInfo == null) {
        break missingId;
      }

      id = ResourceIds.tv_name;
      AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ResourceIds.tv_sign;
      AppCompatTextView tvSign = ViewBindings.findChildViewById(rootView, id);
      if (tvSign == null) {
        break missingId;
      }

      return new FragmentAddFriendResultBinding((ConstraintLayout) rootView, authorizationArea,
          authorizationLoading, authorizationRetry, clAdd, ivBack, ivBg, ivBgMask, ivHeadImage,
          llUserInfo, tvName, tvSign);
    }
    // getResourceName turns the numeric id into its package:type/name form, so if the first nine
    // views are found but tv_name is not, the message ends with the tv_name resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
