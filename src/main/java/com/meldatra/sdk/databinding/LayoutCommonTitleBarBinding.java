/*
 * Binds the Layout2.layout_common_title_bar view tree to nine typed children: a ConstraintLayout,
 * two FrameLayouts, three image views, two text views and a plain View. Callers either call
 * inflate, which builds the tree, optionally adds it to a parent and then binds, or call bind on a
 * root they already hold. bind checks the children in declaration order. It yields a binding only
 * when all nine are present under a ConstraintLayout root.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class LayoutCommonTitleBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clBack;

  @NonNull
  public final FrameLayout flTitleRightContainer;

  @NonNull
  public final FrameLayout flTitleRightTwoContainer;

  @NonNull
  public final AppCompatImageView ivTitleBack;

  @NonNull
  public final AppCompatImageView ivTitleRightIcon;

  @NonNull
  public final AppCompatImageView ivTitleRightTwoIcon;

  @NonNull
  public final AppCompatTextView tvTitleRightText;

  @NonNull
  public final AppCompatTextView tvTitleText;

  /**
   * Typed only as View, so the lookup accepts a widget of any class under view_title_divider.
   */
  @NonNull
  public final View viewTitleDivider;

  private LayoutCommonTitleBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBack,
      @NonNull FrameLayout flTitleRightContainer,
      @NonNull FrameLayout flTitleRightTwoContainer,
      @NonNull AppCompatImageView ivTitleBack,
      @NonNull AppCompatImageView ivTitleRightIcon,
      @NonNull AppCompatImageView ivTitleRightTwoIcon,
      @NonNull AppCompatTextView tvTitleRightText,
      @NonNull AppCompatTextView tvTitleText,
      @NonNull View viewTitleDivider) {
    this.rootView = rootView;
    this.clBack = clBack;
    this.flTitleRightContainer = flTitleRightContainer;
    this.flTitleRightTwoContainer = flTitleRightTwoContainer;
    this.ivTitleBack = ivTitleBack;
    this.ivTitleRightIcon = ivTitleRightIcon;
    this.ivTitleRightTwoIcon = ivTitleRightTwoIcon;
    this.tvTitleRightText = tvTitleRightText;
    this.tvTitleText = tvTitleText;
    this.viewTitleDivider = viewTitleDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCommonTitleBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root comes back detached and without layout
    // parameters derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCommonTitleBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent after inflation rather than by the inflater, so the value the
    // inflater returns is always the layout root that bind needs. parent must be non-null if
    // attachToParent is true.
    View root = inflater.inflate(Layout2.layout_common_title_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCommonTitleBarBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first. A null result breaks out of the labelled block with id
    // still naming that view.
    int id;
    missingId: {
      id = ResourceIds.cl_back;
      ConstraintLayout clBack = ViewBindings.findChildViewById(rootView, id);
      if (clBack == null) {
        break missingId;
      }

      id = ResourceIds.fl_title_right_container;
      // The FrameLayout lookups assign generically typed results. A different widget class under
      // either id fails with ClassCastException rather than the missing-view exception.
      FrameLayout flTitleRightContainer = ViewBindings.findChildViewById(rootView, id);
      if (flTitleRightContainer == null) {
        break missingId;
      }

      id = ResourceIds.fl_title_right_two_container;
      FrameLayout flTitleRightTwoContainer = ViewBindings.findChildViewById(rootView, id);
      if (flTitleRightTwoContainer == null) {
        break missingId;
      }

      id = ResourceIds.iv_title_back;
      AppCompatImageView ivTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleBack == null) {
        break missingId;
      }

      id = ResourceIds.iv_title_right_icon;
      AppCompatImageView ivTitleRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleRightIcon == null) {
        break missingId;
      }

      id = ResourceIds.iv_title_right_two_icon;
      AppCompatImageView ivTitleRightTwoIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleRightTwoIcon == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_right_text;
      AppCompatTextView tvTitleRightText = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleRightText == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_text;
      AppCompatTextView tvTitleText = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleText == null) {
        break missingId;
      }

      id = ResourceIds.view_title_divider;
      View viewTitleDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleDivider == null) {
        break missingId;
      }

      // The root itself is cast to ConstraintLayout, so binding a tree with another root type
      // fails here even when every child was found.
      return new LayoutCommonTitleBarBinding((ConstraintLayout) rootView, clBack, flTitleRightContainer, flTitleRightTwoContainer, ivTitleBack, ivTitleRightIcon, ivTitleRightTwoIcon, tvTitleRightText, tvTitleText, viewTitleDivider);
    }
    // Example: with cl_back and both FrameLayouts present but iv_title_back absent, id holds
    // iv_title_back when execution lands here, and the message names that entry. The remaining
    // five ids are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
