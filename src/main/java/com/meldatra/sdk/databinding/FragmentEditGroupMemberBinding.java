/*
 * Binds the edit-group-member fragment layout to typed fields, including a nested binding for an
 * included search-status view. inflate creates the layout and passes the root to bind, which finds
 * the search card, search field, included view, member list and title bar in that order. The
 * included view is first found as a plain View and then bound with its own binding class before
 * the remaining lookups. Any view that cannot be found ends bind with a NullPointerException
 * naming it; otherwise the private constructor stores the results.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentEditGroupMemberBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cvSearch;

  @NonNull
  public final AppCompatEditText etSearch;

  /**
   * Holds the nested binding for the included view, not the view itself; its views are reached
   * through this object.
   */
  @NonNull
  public final ViewGroupMemberSearchStatusBinding memberSearchStatus;

  @NonNull
  public final RecyclerView rvMembers;

  @NonNull
  public final CommonTitleBar titleBar;

  /**
   * Only bind calls this, after each view, and the nested binding, has been obtained.
   */
  private FragmentEditGroupMemberBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvSearch, @NonNull AppCompatEditText etSearch,
      @NonNull ViewGroupMemberSearchStatusBinding memberSearchStatus,
      @NonNull RecyclerView rvMembers, @NonNull CommonTitleBar titleBar) {
    this.rootView = rootView;
    this.cvSearch = cvSearch;
    this.etSearch = etSearch;
    this.memberSearchStatus = memberSearchStatus;
    this.rvMembers = rvMembers;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditGroupMemberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditGroupMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView, not by the inflater; a true attachToParent with a null parent
    // throws there.
    View root = inflater.inflate(Layout2.fragment_edit_group_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditGroupMemberBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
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

      id = ResourceIds.member_search_status;
      // Found as a plain View because only its presence is checked here; the typed child lookups
      // happen in the nested bind call.
      View memberSearchStatus = ViewBindings.findChildViewById(rootView, id);
      if (memberSearchStatus == null) {
        break missingId;
      }
      // Runs before rv_members and title_bar are looked up, so any exception thrown by the nested
      // bind propagates out before those two are checked.
      ViewGroupMemberSearchStatusBinding binding_memberSearchStatus = ViewGroupMemberSearchStatusBinding.bind(memberSearchStatus);

      id = ResourceIds.rv_members;
      RecyclerView rvMembers = ViewBindings.findChildViewById(rootView, id);
      if (rvMembers == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // Stores the nested binding in place of the raw included view, after all five lookups have
      // succeeded; the cast requires a ConstraintLayout root.
      return new FragmentEditGroupMemberBinding((ConstraintLayout) rootView, cvSearch, etSearch,
          binding_memberSearchStatus, rvMembers, titleBar);
    }
    // The message names the first missing id in the order cv_search, et_search,
    // member_search_status, rv_members, title_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
