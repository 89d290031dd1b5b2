/*
 * Gives typed access to the group admin management layout: the hint-named views (a
 * ConstraintLayout, a CardView, an image, a text and two plain views), the admin RecyclerView and
 * the title bar. inflate builds Layout2.fragment_group_admin_management and hands the root to
 * bind, which looks up all eight ids in field order. Only when every view is present does it
 * construct the binding. The first missing id ends the lookups with a NullPointerException that
 * carries that id's resource name.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.sdk.ResourceIds;
import com.meldatra.sdk.Layout2;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentGroupAdminManagementBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clHint;

  @NonNull
  public final CardView cvHint;

  @NonNull
  public final AppCompatImageView ivHint;

  @NonNull
  public final RecyclerView rvAdminList;

  @NonNull
  public final AppCompatTextView tvHint;

  /**
   * Typed as plain View, so any view class with this id satisfies the lookup in bind.
   */
  @NonNull
  public final View viewHintLeft;

  @NonNull
  public final View viewHintRight;

  @NonNull
  public final CommonTitleBar viewTitleBar;

  /**
   * Only stores references; bind has already checked that none is null.
   */
  private FragmentGroupAdminManagementBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clHint, @NonNull CardView cvHint,
      @NonNull AppCompatImageView ivHint, @NonNull RecyclerView rvAdminList,
      @NonNull AppCompatTextView tvHint, @NonNull View viewHintLeft, @NonNull View viewHintRight,
      @NonNull CommonTitleBar viewTitleBar) {
    this.rootView = rootView;
    this.clHint = clHint;
    this.cvHint = cvHint;
    this.ivHint = ivHint;
    this.rvAdminList = rvAdminList;
    this.tvHint = tvHint;
    this.viewHintLeft = viewHintLeft;
    this.viewHintRight = viewHintRight;
    this.viewTitleBar = viewTitleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupAdminManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the result is detached and takes no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupAdminManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the root itself is returned; the parent only supplies layout
    // params at this point.
    View root = inflater.inflate(Layout2.fragment_group_admin_management, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; otherwise this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupAdminManagementBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    // Labelled block: each failed lookup breaks out with id still naming the view sought, and only
    // a complete set reaches the return inside.
    missingId: {
      id = ResourceIds.cl_hint;
      // A view with this id but another class fails with ClassCastException on assignment rather
      // than being reported as missing.
      ConstraintLayout clHint = ViewBindings.findChildViewById(rootView, id);
      if (clHint == null) {
        break missingId;
      }

      id = ResourceIds.cv_hint;
      CardView cvHint = ViewBindings.findChildViewById(rootView, id);
      if (cvHint == null) {
        break missingId;
      }

      id = ResourceIds.iv_hint;
      AppCompatImageView ivHint = ViewBindings.findChildViewById(rootView, id);
      if (ivHint == null) {
        break missingId;
      }

      id = ResourceIds.rv_admin_list;
      RecyclerView rvAdminList = ViewBindings.findChildViewById(rootView, id);
      if (rvAdminList == null) {
        break missingId;
      }

      id = ResourceIds.tv_hint;
      AppCompatTextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = ResourceIds.view_hint_left;
      // Unlike the typed lookups, this one cannot fail on class, only on absence.
      View viewHintLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewHintLeft == null) {
        break missingId;
      }

      id = ResourceIds.view_hint_right;
      View viewHintRight = ViewBindings.findChildViewById(rootView, id);
      if (viewHintRight == null) {
        break missingId;
      }

      id = ResourceIds.view_title_bar;
      CommonTitleBar viewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBar == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeeded; the root is cast without a check and must
      // be a ConstraintLayout.
      return new FragmentGroupAdminManagementBinding((ConstraintLayout) rootView, clHint, cvHint,
          ivHint, rvAdminList, tvHint, viewHintLeft, viewHintRight, viewTitleBar);
    }
    // Reached only through a break, so id is the first absent view in lookup order; its resource
    // name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
