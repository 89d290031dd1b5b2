/*
 * Provides typed, non-null references to the thirteen child views of the friend detail layout:
 * eight CommonFunctionBar rows, a ConstraintLayout, two image views, a text view and the title
 * bar. inflate creates the tree from Layout2.fragment_friend_detail and forwards the root to bind,
 * or bind can be called on an existing tree. bind fetches each view by id in field order and
 * constructs the binding only when every one is found. Otherwise it throws a NullPointerException
 * carrying the name of the first missing id. The root itself must be a ConstraintLayout.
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

import com.meldatra.sdk.ResourceIds;
import com.meldatra.sdk.Layout2;
import com.meldatra.ui.common.widget.CommonFunctionBar;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The private constructor makes bind the only source of instances, so each field is set once the
 * binding exists.
 */
public final class FragmentFriendDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * All eight function-bar fields are required: if the layout drops any of them, bind throws, even
   * for callers that never use that row.
   */
  @NonNull
  public final CommonFunctionBar cfbBurnAfterReading;

  @NonNull
  public final CommonFunctionBar cfbBurnAfterReadingSetting;

  @NonNull
  public final CommonFunctionBar cfbFriendDisturb;

  @NonNull
  public final CommonFunctionBar cfbFriendTop;

  @NonNull
  public final CommonFunctionBar cfbGroupClear;

  @NonNull
  public final CommonFunctionBar cfbGroupSearch;

  @NonNull
  public final CommonFunctionBar cfbGroupSpotter;

  @NonNull
  public final CommonFunctionBar cfbMedia;

  /**
   * Looked up by its own id, unlike the root; it is a separate ConstraintLayout inside the tree.
   */
  @NonNull
  public final ConstraintLayout clFriendInfo;

  @NonNull
  public final AppCompatImageView ivArrow;

  @NonNull
  public final AppCompatImageView ivFriendAvatar;

  @NonNull
  public final AppCompatTextView tvFriendName;

  @NonNull
  public final CommonTitleBar viewTitleBar;

  private FragmentFriendDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonFunctionBar cfbBurnAfterReading,
      @NonNull CommonFunctionBar cfbBurnAfterReadingSetting,
      @NonNull CommonFunctionBar cfbFriendDisturb, @NonNull CommonFunctionBar cfbFriendTop,
      @NonNull CommonFunctionBar cfbGroupClear, @NonNull CommonFunctionBar cfbGroupSearch,
      @NonNull CommonFunctionBar cfbGroupSpotter, @NonNull CommonFunctionBar cfbMedia,
      @NonNull ConstraintLayout clFriendInfo, @NonNull AppCompatImageView ivArrow,
      @NonNull AppCompatImageView ivFriendAvatar, @NonNull AppCompatTextView tvFriendName,
      @NonNull CommonTitleBar viewTitleBar) {
    this.rootView = rootView;
    this.cfbBurnAfterReading = cfbBurnAfterReading;
    this.cfbBurnAfterReadingSetting = cfbBurnAfterReadingSetting;
    this.cfbFriendDisturb = cfbFriendDisturb;
    this.cfbFriendTop = cfbFriendTop;
    this.cfbGroupClear = cfbGroupClear;
    this.cfbGroupSearch = cfbGroupSearch;
    this.cfbGroupSpotter = cfbGroupSpotter;
    this.cfbMedia = cfbMedia;
    this.clFriendInfo = clFriendInfo;
    this.ivArrow = ivArrow;
    this.ivFriendAvatar = ivFriendAvatar;
    this.tvFriendName = tvFriendName;
    this.viewTitleBar = viewTitleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFriendDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root has no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFriendDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate hands back the layout's root, which bind
    // needs.
    View root = inflater.inflate(Layout2.fragment_friend_detail, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true and then requires a non-null parent; a null parent
      // throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFriendDetailBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    // Labelled block: a break leaves id set to the view that was not found, so the code after the
    // block can report it by name.
    missingId: {
      id = ResourceIds.cfb_burn_after_reading;
      // The generic lookup casts to the local's type, so a view with this id but of another class
      // fails with ClassCastException instead of being treated as missing.
      CommonFunctionBar cfbBurnAfterReading = ViewBindings.findChildViewById(rootView, id);
      if (cfbBurnAfterReading == null) {
        break missingId;
      }

      id = ResourceIds.cfb_burn_after_reading_setting;
      CommonFunctionBar cfbBurnAfterReadingSetting = ViewBindings.findChildViewById(rootView, id);
      if (cfbBurnAfterReadingSetting == null) {
        break missingId;
      }

      id = ResourceIds.cfb_friend_disturb;
      CommonFunctionBar cfbFriendDisturb = ViewBindings.findChildViewById(rootView, id);
      if (cfbFriendDisturb == null) {
        break missingId;
      }

      id = ResourceIds.cfb_friend_top;
      CommonFunctionBar cfbFriendTop = ViewBindings.findChildViewById(rootView, id);
      if (cfbFriendTop == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_clear;
      CommonFunctionBar cfbGroupClear = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupClear == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_search;
      CommonFunctionBar cfbGroupSearch = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupSearch == null) {
        break missingId;
      }

      id = ResourceIds.cfb_group_spotter;
      CommonFunctionBar cfbGroupSpotter = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupSpotter == null) {
        break missingId;
      }

      id = ResourceIds.cfb_media;
      CommonFunctionBar cfbMedia = ViewBindings.findChildViewById(rootView, id);
      if (cfbMedia == null) {
        break missingId;
      }

      id = ResourceIds.cl_friend_info;
      ConstraintLayout clFriendInfo = ViewBindings.findChildViewById(rootView, id);
      if (clFriendInfo == null) {
        break missingId;
      }

      id = ResourceIds.iv_arrow;
      AppCompatImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = ResourceIds.iv_friend_avatar;
      AppCompatImageView ivFriendAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivFriendAvatar == null) {
        break missingId;
      }

      id = ResourceIds.tv_friend_name;
      AppCompatTextView tvFriendName = ViewBindings.findChildViewById(rootView, id);
      if (tvFriendName == null) {
        break missingId;
      }

      id = ResourceIds.view_title_bar;
      CommonTitleBar viewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBar == null) {
        break missingId;
      }

      // Only reached after all thirteen lookups returned non-null views; the unchecked cast of the
      // root can still throw ClassCastException.
      return new FragmentFriendDetailBinding((ConstraintLayout) rootView, cfbBurnAfterReading,
          cfbBurnAfterReadingSetting, cfbFriendDisturb, cfbFriendTop, cfbGroupClear, cfbGroupSearch,
          cfbGroupSpotter, cfbMedia, clFriendInfo, ivArrow, ivFriendAvatar, tvFriendName,
          viewTitleBar);
    }
    // id is the first id in lookup order that was absent; its resource name goes into the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
