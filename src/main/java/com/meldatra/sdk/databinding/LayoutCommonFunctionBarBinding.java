/*
 * Binds the Layout2.layout_common_function_bar view tree to eight typed children: a
 * CustomSwitchView, three image views and four text views. Construction runs one way: an inflate
 * overload builds the root, attaches it to a parent only when asked, and calls bind. bind resolves
 * every child before calling the private constructor. No binding is created with a missing child,
 * because bind throws at the first absent ID.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CustomSwitchView;

public final class LayoutCommonFunctionBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the one project-specific widget type in the layout. The view under csv_status must be
   * of this class, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CustomSwitchView csvStatus;

  @NonNull
  public final AppCompatImageView ivArrow;

  @NonNull
  public final AppCompatImageView ivIcon;

  @NonNull
  public final AppCompatImageView ivValue;

  @NonNull
  public final AppCompatTextView tvBadge;

  @NonNull
  public final AppCompatTextView tvCopy;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvValue;

  private LayoutCommonFunctionBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomSwitchView csvStatus,
      @NonNull AppCompatImageView ivArrow,
      @NonNull AppCompatImageView ivIcon,
      @NonNull AppCompatImageView ivValue,
      @NonNull AppCompatTextView tvBadge,
      @NonNull AppCompatTextView tvCopy,
      @NonNull AppCompatTextView tvTitle,
      @NonNull AppCompatTextView tvValue) {
    this.rootView = rootView;
    this.csvStatus = csvStatus;
    this.ivArrow = ivArrow;
    this.ivIcon = ivIcon;
    this.ivValue = ivValue;
    this.tvBadge = tvBadge;
    this.tvCopy = tvCopy;
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCommonFunctionBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent. The root is returned detached, and since no parent is
    // given, its XML layout_ attributes are not turned into layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCommonFunctionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false gives the root layout parameters suited to the
    // parent, while still returning the root rather than the parent.
    View root = inflater.inflate(Layout2.layout_common_function_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCommonFunctionBarBinding bind(@NonNull View rootView) {
    int id;
    // Example: if tv_badge is absent, the first four lookups succeed, then id is set to tv_badge
    // and the null check breaks out. The exception names tv_badge, and tv_copy, tv_title and
    // tv_value are never looked up.
    missingId: {
      id = ResourceIds.csv_status;
      CustomSwitchView csvStatus = ViewBindings.findChildViewById(rootView, id);
      if (csvStatus == null) {
        break missingId;
      }

      id = ResourceIds.iv_arrow;
      AppCompatImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = ResourceIds.iv_icon;
      AppCompatImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = ResourceIds.iv_value;
      AppCompatImageView ivValue = ViewBindings.findChildViewById(rootView, id);
      if (ivValue == null) {
        break missingId;
      }

      id = ResourceIds.tv_badge;
      AppCompatTextView tvBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge == null) {
        break missingId;
      }

      id = ResourceIds.tv_copy;
      AppCompatTextView tvCopy = ViewBindings.findChildViewById(rootView, id);
      if (tvCopy == null) {
        break missingId;
      }

      id = ResourceIds.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_value;
      AppCompatTextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      // Reached only after all eight lookups returned non-null views, so every field of the new
      // binding is set.
      return new LayoutCommonFunctionBarBinding((ConstraintLayout) rootView, csvStatus, ivArrow, ivIcon, ivValue, tvBadge, tvCopy, tvTitle, tvValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
