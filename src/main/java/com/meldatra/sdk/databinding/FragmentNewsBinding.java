/*
 * Wraps an inflated news layout so callers reach its title bar, search and filter areas,
 * refreshable list and its empty, network-error and progress panels through typed final fields
 * instead of repeated id lookups. Both inflate overloads inflate the layout and hand its root to
 * bind. bind looks up each required child once, in a fixed order, and passes them all to the
 * private constructor. The first lookup that finds nothing stops binding and throws, so a binding
 * object exists only when every field is filled.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.R;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentNewsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; every other field is a descendant found under this
   * view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clFilter;

  @NonNull
  public final ConstraintLayout clSearch;

  @NonNull
  public final LinearLayout llEmpty;

  @NonNull
  public final LinearLayout llFilterContainer;

  @NonNull
  public final LinearLayout llNetworkError;

  @NonNull
  public final LinearLayout llNewsProgressBar;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView rvNewsFragmentList;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvFilter;

  @NonNull
  public final TextView tvEmpty;

  /**
   * Only bind calls this, and only after every lookup succeeded, so no argument is null.
   */
  private FragmentNewsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clFilter,
      @NonNull ConstraintLayout clSearch,
      @NonNull LinearLayout llEmpty,
      @NonNull LinearLayout llFilterContainer,
      @NonNull LinearLayout llNetworkError,
      @NonNull LinearLayout llNewsProgressBar,
      @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull RecyclerView rvNewsFragmentList,
      @NonNull CommonTitleBar titleBar,
      @NonNull AppCompatTextView tvFilter, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.clFilter = clFilter;
    this.clSearch = clSearch;
    this.llEmpty = llEmpty;
    this.llFilterContainer = llFilterContainer;
    this.llNetworkError = llNetworkError;
    this.llNewsProgressBar = llNewsProgressBar;
    this.refreshLayout = refreshLayout;
    this.rvNewsFragmentList = rvNewsFragmentList;
    this.titleBar = titleBar;
    this.tvFilter = tvFilter;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater ignores layout params declared on the layout's root element,
    // and the caller must add getRoot to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching is false lets the inflater build layout params for the root
    // without adding it, and the returned root is the inflated view rather than the parent; parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(Layout2.fragment_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewsBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so a null result breaks out of this labeled block with
    // id still holding the id that failed.
    missingId: {
      id = ResourceIds.cl_filter;
      // The generic result is assigned to the declared type, so a view with this id but an
      // unrelated class fails with ClassCastException rather than a null.
      ConstraintLayout clFilter = ViewBindings.findChildViewById(rootView, id);
      if (clFilter == null) {
        break missingId;
      }

      id = ResourceIds.cl_search;
      ConstraintLayout clSearch = ViewBindings.findChildViewById(rootView, id);
      if (clSearch == null) {
        break missingId;
      }

      id = ResourceIds.ll_empty;
      LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llEmpty == null) {
        break missingId;
      }

      // This id and the next two are read from R.id, while the other lookups here use ResourceIds.
      id = R.id.ll_filter_container;
      LinearLayout llFilterContainer = ViewBindings.findChildViewById(rootView, id);
      if (llFilterContainer == null) {
        break missingId;
      }

      id = R.id.ll_network_error;
      LinearLayout llNetworkError = ViewBindings.findChildViewById(rootView, id);
      if (llNetworkError == null) {
        break missingId;
      }

      id = R.id.ll_news_progress_bar;
      LinearLayout llNewsProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (llNewsProgressBar == null) {
        break missingId;
      }

      id = ResourceIds.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ResourceIds.rv_news_fragment_list;
      RecyclerView rvNewsFragmentList = ViewBindings.findChildViewById(rootView, id);
      if (rvNewsFragmentList == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_filter;
      AppCompatTextView tvFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvFilter == null) {
        break missingId;
      }

      id = ResourceIds.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // Reached only when all eleven children were found; the root cast throws ClassCastException
      // unless the layout's top element is a ConstraintLayout.
      return new FragmentNewsBinding((ConstraintLayout) rootView, clFilter, clSearch, llEmpty, llFilterContainer, llNetworkError, llNewsProgressBar, refreshLayout, rvNewsFragmentList, titleBar, tvFilter, tvEmpty);
    }
    // Example: if the first three lookups succeed and ll_filter_container is absent, id holds that
    // R.id value and the message ends with its full name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
