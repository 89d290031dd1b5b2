/*
 * Builds a typed view holder for a layout containing a search card with a text field, a list, an
 * empty-state label, a title bar and an included search-status section. The inflate overloads
 * create the view tree and hand it to bind. bind resolves each child by id in a fixed order and is
 * the only route to the private constructor. The included section is exposed as its own nested
 * binding object rather than as a plain view. Any missing child makes bind throw with the resource
 * name of the first one not found.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.LayoutIds;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentAddGroupAdminBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cvSearch;

  @NonNull
  public final AppCompatEditText etSearch;

  /**
   * Holds the nested binding built from the included view, so callers reach its children through
   * this object.
   */
  @NonNull
  public final ViewGroupMemberSearchStatusBinding memberSearchStatus;

  @NonNull
  public final RecyclerView rvMember;

  @NonNull
  public final AppCompatTextView tvEmpty;

  @NonNull
  public final CommonTitleBar viewTitleBar;

  private FragmentAddGroupAdminBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvSearch, @NonNull AppCompatEditText etSearch,
      @NonNull ViewGroupMemberSearchStatusBinding memberSearchStatus,
      @NonNull RecyclerView rvMember, @NonNull AppCompatTextView tvEmpty,
      @NonNull CommonTitleBar viewTitleBar) {
    this.rootView = rootView;
    this.cvSearch = cvSearch;
    this.etSearch = etSearch;
    this.memberSearchStatus = memberSearchStatus;
    this.rvMember = rvMember;
    this.tvEmpty = tvEmpty;
    this.viewTitleBar = viewTitleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddGroupAdminBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddGroupAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation so that the value passed to bind is always the
    // inflated root, not the parent.
    View root = inflater.inflate(LayoutIds.fragment_add_group_admin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddGroupAdminBinding bind(@NonNull View rootView) {
    int id;
    // Same labeled-block pattern: id is set before each lookup, so a break leaves id holding the
    // first view that was not found.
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
      // Looked up as a plain View, because the nested binding's bind takes any view and resolves
      // its own children.
      View memberSearchStatus = ViewBindings.findChildViewById(rootView, id);
      if (memberSearchStatus == null) {
        break missingId;
      }
      // This runs before rv_member is looked up, so the nested binding is built even when a later
      // lookup then fails and no outer binding is returned.
      ViewGroupMemberSearchStatusBinding binding__memberSearchStatus = ViewGroupMemberSearchStatusBinding.bind(memberSearchStatus);

      id = ResourceIds.rv_member;
      RecyclerView rvMember = ViewBindings.findChildViewById(rootView, id);
      if (rvMember == null) {
        break missingId;
      }

      id = ResourceIds.tv_empty;
      AppCompatTextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = ResourceIds.view_title_bar;
      CommonTitleBar viewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBar == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a ConstraintLayout; getRoot returns
      // it as that type.
      return new FragmentAddGroupAdminBinding((ConstraintLayout) rootView, cvSearch, etSearch,
          binding__memberSearchStatus, rvMember, tvEmpty, viewTitleBar);
    }
    // The id is converted to its resource name only on this failure path, so the message reads
    // like Missing required view with ID: followed by the package, type and name of the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
