/*
 * Gives typed access to the views of the layout Layout2.bottom_sheet_edit_member_role: a cancel
 * card, a progress bar and three role text views. Both inflate overloads end in bind, and bind can
 * also take a root that was inflated elsewhere. bind looks up every child before it constructs
 * anything, so a binding exists only when all five views are present.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class BottomSheetEditMemberRoleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cvCancel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView tvSetAdmin;

  @NonNull
  public final AppCompatTextView tvSetMember;

  @NonNull
  public final AppCompatTextView tvSetOwner;

  /**
   * Private, and called only from bind after every lookup has returned a view, so none of the
   * public fields is ever null.
   */
  private BottomSheetEditMemberRoleBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvCancel,
      @NonNull ProgressBar progressBar,
      @NonNull AppCompatTextView tvSetAdmin,
      @NonNull AppCompatTextView tvSetMember,
      @NonNull AppCompatTextView tvSetOwner) {
    this.rootView = rootView;
    this.cvCancel = cvCancel;
    this.progressBar = progressBar;
    this.tvSetAdmin = tvSetAdmin;
    this.tvSetMember = tvSetMember;
    this.tvSetOwner = tvSetOwner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetEditMemberRoleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetEditMemberRoleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false, so parent only supplies layout params here; attaching
    // happens below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(Layout2.bottom_sheet_edit_member_role, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetEditMemberRoleBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break leaves it naming the view that was not found; with
    // cv_cancel and progress_bar present but tv_set_admin absent, the exception names
    // tv_set_admin.
    missingId: {
      id = ResourceIds.cv_cancel;
      CardView cvCancel = ViewBindings.findChildViewById(rootView, id);
      if (cvCancel == null) {
        break missingId;
      }

      id = ResourceIds.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_set_admin;
      AppCompatTextView tvSetAdmin = ViewBindings.findChildViewById(rootView, id);
      if (tvSetAdmin == null) {
        break missingId;
      }

      id = ResourceIds.tv_set_member;
      AppCompatTextView tvSetMember = ViewBindings.findChildViewById(rootView, id);
      if (tvSetMember == null) {
        break missingId;
      }

      id = ResourceIds.tv_set_owner;
      AppCompatTextView tvSetOwner = ViewBindings.findChildViewById(rootView, id);
      if (tvSetOwner == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, or this cast throws ClassCastException even
      // though all the children were found.
      return new BottomSheetEditMemberRoleBinding((ConstraintLayout) rootView, cvCancel, progressBar, tvSetAdmin, tvSetMember, tvSetOwner);
    }
    // Reached only through a break from the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
