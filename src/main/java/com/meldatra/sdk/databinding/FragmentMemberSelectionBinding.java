/*
 * Wraps the views of a member-selection screen in typed final fields: a search box, two
 * RecyclerViews, a title bar, a progress bar and several text views. The inflate overloads inflate
 * the layout and hand its root to bind. bind looks up sixteen child views in a fixed order and
 * constructs the binding only after every lookup succeeds. One of them, member_search_status, is
 * an included layout and is wrapped in its own binding. If any view is absent, bind stops at the
 * first gap and throws an exception naming that resource.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentMemberSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAllSelect;

  @NonNull
  public final FlexboxLayout clGroupMembersHeader;

  @NonNull
  public final ConstraintLayout clSelectedMembers;

  @NonNull
  public final CardView cvSearch;

  @NonNull
  public final AppCompatEditText etSearch;

  @NonNull
  public final AppCompatImageView ivSelectedRecentAll;

  /**
   * Holds the binding made from the included view, so the included layout's views are reached
   * through its fields rather than looked up here.
   */
  @NonNull
  public final ViewGroupMemberSearchStatusBinding memberSearchStatus;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvSelectedTargets;

  @NonNull
  public final RecyclerView rvTargets;

  /**
   * Typed as a plain View, so any view class under the space id is accepted.
   */
  @NonNull
  public final View space;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvGroupMembersTitle;

  @NonNull
  public final AppCompatTextView tvRecentAll;

  @NonNull
  public final AppCompatTextView tvSelectedCount;

  @NonNull
  public final AppCompatTextView tvSort;

  /**
   * Only bind calls this, once all sixteen lookups are non-null, so every field is set exactly
   * once and never null.
   */
  private FragmentMemberSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAllSelect, @NonNull FlexboxLayout clGroupMembersHeader,
      @NonNull ConstraintLayout clSelectedMembers, @NonNull CardView cvSearch,
      @NonNull AppCompatEditText etSearch, @NonNull AppCompatImageView ivSelectedRecentAll,
      @NonNull ViewGroupMemberSearchStatusBinding memberSearchStatus,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvSelectedTargets,
      @NonNull RecyclerView rvTargets, @NonNull View space, @NonNull CommonTitleBar titleBar,
      @NonNull AppCompatTextView tvGroupMembersTitle, @NonNull AppCompatTextView tvRecentAll,
      @NonNull AppCompatTextView tvSelectedCount, @NonNull AppCompatTextView tvSort) {
    this.rootView = rootView;
    this.clAllSelect = clAllSelect;
    this.clGroupMembersHeader = clGroupMembersHeader;
    this.clSelectedMembers = clSelectedMembers;
    this.cvSearch = cvSearch;
    this.etSearch = etSearch;
    this.ivSelectedRecentAll = ivSelectedRecentAll;
    this.memberSearchStatus = memberSearchStatus;
    this.progressBar = progressBar;
    this.rvSelectedTargets = rvSelectedTargets;
    this.rvTargets = rvTargets;
    this.space = space;
    this.titleBar = titleBar;
    this.tvGroupMembersTitle = tvGroupMembersTitle;
    this.tvRecentAll = tvRecentAll;
    this.tvSelectedCount = tvSelectedCount;
    this.tvSort = tvSort;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMemberSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout parameters to the inflater, and attachment is a separate addView
   * done when attachToParent is true. That case requires a non-null parent. It also means the root
   * is attached before bind runs, so a failing lookup leaves it in parent.
   */
  @NonNull
  public static FragmentMemberSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.fragment_member_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMemberSelectionBinding bind(@NonNull View rootView) {
    // Each lookup that finds no view breaks out with its id set for the error below.
    int id;
    // A break leaves the block with id holding the failed lookup's id, skipping the return. For
    // example, if cl_all_select is found but cl_group_members_header is not, the message names
    // cl_group_members_header and the remaining fourteen lookups are skipped.
    missingId: {
      id = ResourceIds.cl_all_select;
      ConstraintLayout clAllSelect = ViewBindings.findChildViewById(rootView, id);
      if (clAllSelect == null) {
        break missingId;
      }

      id = ResourceIds.cl_group_members_header;
      // findChildViewById is generic in its return type, so the declared type here decides the
      // cast. A view with this id but a different class throws ClassCastException at this line
      // instead of reaching the missing-view error.
      FlexboxLayout clGroupMembersHeader = ViewBindings.findChildViewById(rootView, id);
      if (clGroupMembersHeader == null) {
        break missingId;
      }

      id = ResourceIds.cl_selected_members;
      ConstraintLayout clSelectedMembers = ViewBindings.findChildViewById(rootView, id);
      if (clSelectedMembers == null) {
        break missingId;
      }

      id = ResourceIds.cv_search;
      CardView cvSearch = ViewBindings.findChildViewById(rootView, id);
      if (cvSearch == null) {
        break missingId;
      }

      id = ResourceIds.et_search;
      AppCompatEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = ResourceIds.iv_selected_recent_all;
      AppCompatImageView ivSelectedRecentAll = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedRecentAll == null) {
        break missingId;
      }

      id = ResourceIds.member_search_status;
      // Declared as a plain View because it is only handed to the nested binding below.
      View memberSearchStatus = ViewBindings.findChildViewById(rootView, id);
      if (memberSearchStatus == null) {
        break missingId;
      }
      // The nested bind receives the included view itself and resolves that layout's own children.
      ViewGroupMemberSearchStatusBinding binding_memberSearchStatus = ViewGroupMemberSearchStatusBinding.bind(memberSearchStatus);

      id = ResourceIds.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.rv_selected_targets;
      RecyclerView rvSelectedTargets = ViewBindings.findChildViewById(rootView, id);
      if (rvSelectedTargets == null) {
        break missingId;
      }

      id = ResourceIds.rv_targets;
      RecyclerView rvTargets = ViewBindings.findChildViewById(rootView, id);
      if (rvTargets == null) {
        break missingId;
      }

      id = ResourceIds.space;
      View space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_group_members_title;
      AppCompatTextView tvGroupMembersTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupMembersTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_recent_all;
      AppCompatTextView tvRecentAll = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentAll == null) {
        break missingId;
      }

      id = ResourceIds.tv_selected_count;
      AppCompatTextView tvSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedCount == null) {
        break missingId;
      }

      id = ResourceIds.tv_sort;
      AppCompatTextView tvSort = ViewBindings.findChildViewById(rootView, id);
      if (tvSort == null) {
        break missingId;
      }

      // The root cast runs only after every lookup has succeeded and throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new FragmentMemberSelectionBinding((ConstraintLayout) rootView, clAllSelect,
          clGroupMembersHeader, clSelectedMembers, cvSearch, etSearch, ivSelectedRecentAll,
          binding_memberSearchStatus, progressBar, rvSelectedTargets, rvTargets, space, titleBar,
          tvGroupMembersTitle, tvRecentAll, tvSelectedCount, tvSort);
    }
    // getResourceName turns the int id into a package:type/entry name, so the error message shows
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
