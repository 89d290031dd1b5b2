/*
 * Gives typed access to nine child views of Layout2.fragment_group_call_member_list and to its
 * ConstraintLayout root. inflate builds the tree and passes the root to bind. bind looks the
 * children up one by one and calls the private constructor only when all nine exist. On the first
 * id that is not found, bind throws a NullPointerException carrying that id's resource name.
 * Fields are final, so each binding refers to the views of exactly one inflated or supplied tree.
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

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentGroupCallMemberListBinding implements ViewBinding {
  /**
   * Holds the view given to bind, narrowed to ConstraintLayout; returned unchanged by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAdd;

  @NonNull
  public final ConstraintLayout clGroupMembersHeader;

  @NonNull
  public final CardView cvSearch;

  @NonNull
  public final AppCompatEditText etSearch;

  @NonNull
  public final AppCompatImageView ivAdd;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvGroupMembers;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvGroupMembersTitle;

  private FragmentGroupCallMemberListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAdd, @NonNull ConstraintLayout clGroupMembersHeader,
      @NonNull CardView cvSearch, @NonNull AppCompatEditText etSearch,
      @NonNull AppCompatImageView ivAdd, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvGroupMembers, @NonNull CommonTitleBar titleBar,
      @NonNull AppCompatTextView tvGroupMembersTitle) {
    this.rootView = rootView;
    this.clAdd = clAdd;
    this.clGroupMembersHeader = clGroupMembersHeader;
    this.cvSearch = cvSearch;
    this.etSearch = etSearch;
    this.ivAdd = ivAdd;
    this.progressBar = progressBar;
    this.rvGroupMembers = rvGroupMembers;
    this.titleBar = titleBar;
    this.tvGroupMembersTitle = tvGroupMembersTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupCallMemberListBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the returned root has no container-supplied layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupCallMemberListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only for layout parameters; false here keeps the
    // inflater from adding the root, leaving that to the branch below.
    View root = inflater.inflate(Layout2.fragment_group_call_member_list, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupCallMemberListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Breaking out of this labeled block bypasses the return and lands on the throw below, with id
    // naming the view that was not found.
    missingId: {
      // Order matters for the error only. If cv_search is absent, the six ids after it are never
      // searched and cv_search is the one reported, even if others are also missing.
      id = ResourceIds.cl_add;
      ConstraintLayout clAdd = ViewBindings.findChildViewById(rootView, id);
      if (clAdd == null) {
        break missingId;
      }

      id = ResourceIds.cl_group_members_header;
      ConstraintLayout clGroupMembersHeader = ViewBindings.findChildViewById(rootView, id);
      if (clGroupMembersHeader == null) {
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

      id = ResourceIds.iv_add;
      AppCompatImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      id = ResourceIds.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.rv_group_members;
      RecyclerView rvGroupMembers = ViewBindings.findChildViewById(rootView, id);
      if (rvGroupMembers == null) {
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

      // The cast assumes the layout's top element is a ConstraintLayout; any other class throws
      // ClassCastException after every lookup has passed.
      return new FragmentGroupCallMemberListBinding((ConstraintLayout) rootView, clAdd,
          clGroupMembersHeader, cvSearch, etSearch, ivAdd, progressBar, rvGroupMembers, titleBar,
          tvGroupMembersTitle);
    }
    // Converts the numeric id into its full resource name for the message. An id unknown to these
    // resources throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
