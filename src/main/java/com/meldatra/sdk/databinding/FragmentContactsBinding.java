/*
 * Wraps the fragment_contacts layout so callers reach its ten named child views through typed
 * final fields instead of repeated lookups. Either inflate overload inflates the layout and hands
 * the root to bind, or a caller can call bind directly on a view it already inflated. bind
 * resolves every child in a fixed order and builds the instance only when all are found. The first
 * missing child stops the search and raises an exception naming it.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonFunctionBar;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentContactsBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout, so the root is kept and returned from getRoot with
   * that type rather than as a plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonFunctionBar cfbGroupInvitations;

  @NonNull
  public final CommonFunctionBar cfbGroups;

  @NonNull
  public final CommonFunctionBar cfbNewFriends;

  @NonNull
  public final CommonFunctionBar cfbTags;

  @NonNull
  public final ConstraintLayout clSearch;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvAllGroupCount;

  @NonNull
  public final AppCompatTextView tvSort;

  /**
   * Private, so every instance comes from bind after all ten children were found non-null; the
   * fields are final and never reassigned.
   */
  private FragmentContactsBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonFunctionBar cfbGroupInvitations,
      @NonNull CommonFunctionBar cfbGroups,
      @NonNull CommonFunctionBar cfbNewFriends,
      @NonNull CommonFunctionBar cfbTags,
      @NonNull ConstraintLayout clSearch,
      @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull CommonTitleBar titleBar,
      @NonNull AppCompatTextView tvAllGroupCount,
      @NonNull AppCompatTextView tvSort) {
    this.rootView = rootView;
    this.cfbGroupInvitations = cfbGroupInvitations;
    this.cfbGroups = cfbGroups;
    this.cfbNewFriends = cfbNewFriends;
    this.cfbTags = cfbTags;
    this.clSearch = clSearch;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.titleBar = titleBar;
    this.tvAllGroupCount = tvAllGroupCount;
    this.tvSort = tvSort;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with attachToParent false leaves the root detached and without layout
    // params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true, so the inflated
    // root is what gets bound and the explicit addView below does the attaching; parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(Layout2.fragment_contacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactsBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before looking it up, so when a null result breaks out of this
    // block, id still holds the first missing view's id. For example, if only tv_sort is absent,
    // the first nine lookups succeed and the error reports the tv_sort resource.
    missingId: {
      id = ResourceIds.cfb_group_invitations;
      // findChildViewById searches the root's descendants and does not match the root itself.
      CommonFunctionBar cfbGroupInvitations = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroupInvitations == null) {
        break missingId;
      }

      id = ResourceIds.cfb_groups;
      CommonFunctionBar cfbGroups = ViewBindings.findChildViewById(rootView, id);
      if (cfbGroups == null) {
        break missingId;
      }

      id = ResourceIds.cfb_new_friends;
      CommonFunctionBar cfbNewFriends = ViewBindings.findChildViewById(rootView, id);
      if (cfbNewFriends == null) {
        break missingId;
      }

      id = ResourceIds.cfb_tags;
      CommonFunctionBar cfbTags = ViewBindings.findChildViewById(rootView, id);
      if (cfbTags == null) {
        break missingId;
      }

      id = ResourceIds.cl_search;
      ConstraintLayout clSearch = ViewBindings.findChildViewById(rootView, id);
      if (clSearch == null) {
        break missingId;
      }

      id = ResourceIds.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ResourceIds.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_all_group_count;
      AppCompatTextView tvAllGroupCount = ViewBindings.findChildViewById(rootView, id);
      if (tvAllGroupCount == null) {
        break missingId;
      }

      id = ResourceIds.tv_sort;
      AppCompatTextView tvSort = ViewBindings.findChildViewById(rootView, id);
      if (tvSort == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root element is not a
      // ConstraintLayout.
      return new FragmentContactsBinding((ConstraintLayout) rootView, cfbGroupInvitations, cfbGroups, cfbNewFriends, cfbTags, clSearch, recyclerView, refreshLayout, titleBar, tvAllGroupCount, tvSort);
    }
    // Reached only through a break; getResourceName turns the int id into a readable name of the
    // form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
