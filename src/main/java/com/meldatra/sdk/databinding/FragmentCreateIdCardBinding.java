/*
 * Binds the create-ID-card fragment layout to typed fields for its list, search bar, title bar and
 * two text views. The inflate overloads inflate the layout and hand the root to bind, and bind can
 * also be called on an existing root. bind checks the five children in declaration order and
 * throws a NullPointerException naming the first one it cannot find. Otherwise it casts the root
 * and builds the instance through the private constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;
import com.meldatra.ui.common.widget.SearchBarView;

public final class FragmentCreateIdCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SearchBarView searchBar;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvContactPerson;

  @NonNull
  public final AppCompatTextView tvSort;

  /**
   * Reachable only from bind, so each stored view was found under rootView and checked non-null.
   */
  private FragmentCreateIdCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull SearchBarView searchBar,
      @NonNull CommonTitleBar titleBar, @NonNull AppCompatTextView tvContactPerson,
      @NonNull AppCompatTextView tvSort) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.searchBar = searchBar;
    this.titleBar = titleBar;
    this.tvContactPerson = tvContactPerson;
    this.tvSort = tvSort;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateIdCardBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false attach flag mean the returned root is detached and has no container
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateIdCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches by itself here; when attachToParent is true, addView does it,
    // and a null parent then fails there.
    View root = inflater.inflate(Layout2.fragment_create_id_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateIdCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in this order: recycler_view, search_bar, title_bar, tv_contact_person,
      // tv_sort; if several are absent, only the first in this order is reported.
      id = ResourceIds.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ResourceIds.search_bar;
      SearchBarView searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_contact_person;
      AppCompatTextView tvContactPerson = ViewBindings.findChildViewById(rootView, id);
      if (tvContactPerson == null) {
        break missingId;
      }

      id = ResourceIds.tv_sort;
      AppCompatTextView tvSort = ViewBindings.findChildViewById(rootView, id);
      if (tvSort == null) {
        break missingId;
      }

      // The cast happens after every lookup, so a root of any other type fails with a
      // ClassCastException even when all five children exist.
      return new FragmentCreateIdCardBinding((ConstraintLayout) rootView, recyclerView, searchBar,
          titleBar, tvContactPerson, tvSort);
    }
    // getResourceName turns the saved id into its package:type/entry name so that the message
    // identifies the view, for example one ending in tv_sort when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
