/*
 * Gives typed access to the views of the collect detail screen layout: four ImageTextView buttons,
 * guidelines, a back icon, title and date texts, a saving progress bar and a ViewPager2. inflate
 * builds the layout and delegates to bind, which resolves each child by id and throws on the first
 * missing one. The root ConstraintLayout is kept twice, as the private root and as the public
 * clAll field, and both refer to the same object.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager2.widget.ViewPager2;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.ImageTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Built only by bind, so all public fields are non-null once an instance exists.
 */
public final class FragmentCollectDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageTextView btnDelete;

  @NonNull
  public final ImageTextView btnForward;

  @NonNull
  public final ImageTextView btnSave;

  @NonNull
  public final ImageTextView btnSend;

  /**
   * Refers to the root itself rather than to a child, so it is the same object that getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout clAll;

  @NonNull
  public final Guideline glBottomBar;

  @NonNull
  public final Guideline glTitleBar;

  @NonNull
  public final AppCompatImageView ivBack;

  /**
   * A plain View, so only the existence of this id is checked.
   */
  @NonNull
  public final View ivRightPlaceholder;

  @NonNull
  public final LinearLayout llButtons;

  @NonNull
  public final ProgressBar progressSaving;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Argument order must match the call in bind, because several parameters share a type.
   */
  private FragmentCollectDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageTextView btnDelete, @NonNull ImageTextView btnForward,
      @NonNull ImageTextView btnSave, @NonNull ImageTextView btnSend,
      @NonNull ConstraintLayout clAll, @NonNull Guideline glBottomBar, @NonNull Guideline glTitleBar,
      @NonNull AppCompatImageView ivBack, @NonNull View ivRightPlaceholder,
      @NonNull LinearLayout llButtons, @NonNull ProgressBar progressSaving,
      @NonNull AppCompatTextView tvDate, @NonNull AppCompatTextView tvTitle,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnForward = btnForward;
    this.btnSave = btnSave;
    this.btnSend = btnSend;
    this.clAll = clAll;
    this.glBottomBar = glBottomBar;
    this.glTitleBar = glTitleBar;
    this.ivBack = ivBack;
    this.ivRightPlaceholder = ivRightPlaceholder;
    this.llButtons = llButtons;
    this.progressSaving = progressSaving;
    this.tvDate = tvDate;
    this.tvTitle = tvTitle;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCollectDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout root; any attaching is
    // done below with addView.
    View root = inflater.inflate(Layout2.fragment_collect_detail, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectDetailBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of the block with id holding that lookup's id, so the throw below
    // reports exactly that view. For example, a missing iv_back reports iv_back, and the lookups
    // after it are skipped.
    missingId: {
      id = ResourceIds.btn_delete;
      ImageTextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = ResourceIds.btn_forward;
      ImageTextView btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = ResourceIds.btn_save;
      ImageTextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = ResourceIds.btn_send;
      ImageTextView btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      // Taken by casting rather than by lookup, because findChildViewById searches only below
      // rootView and would never match the root's own id. A root that is not a ConstraintLayout
      // throws ClassCastException here.
      ConstraintLayout clAll = (ConstraintLayout) rootView;

      id = ResourceIds.gl_bottom_bar;
      Guideline glBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (glBottomBar == null) {
        break missingId;
      }

      id = ResourceIds.gl_title_bar;
      Guideline glTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (glTitleBar == null) {
        break missingId;
      }

      id = ResourceIds.iv_back;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = ResourceIds.iv_right_placeholder;
      View ivRightPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (ivRightPlaceholder == null) {
        break missingId;
      }

      id = ResourceIds.llButtons;
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      id = ResourceIds.progressSaving;
      ProgressBar progressSaving = ViewBindings.findChildViewById(rootView, id);
      if (progressSaving == null) {
        break missingId;
      }

      id = ResourceIds.tv_date;
      AppCompatTextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = ResourceIds.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = ResourceIds.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView is cast again for the private root field, giving the same object as clAll.
      return new FragmentCollectDetailBinding((ConstraintLayout) rootView, btnDelete, btnForward,
          btnSave, btnSend, clAll, glBottomBar, glTitleBar, ivBack, ivRightPlaceholder, llButtons,
          progressSaving, tvDate, tvTitle, viewPager);
    }
    // getResourceName turns the failed id into a readable name for the exception message, and a
    // NullPointerException stops binding instead of returning a partial object.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
