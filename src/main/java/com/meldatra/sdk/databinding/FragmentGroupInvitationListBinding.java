/*
 * Binds the views of Layout2.fragment_group_invitation_list to typed fields, with a LinearLayout
 * as the root. The inflate overloads inflate the layout and hand its root to bind. bind looks up
 * six required children in a fixed order and throws, naming the first one it cannot find. Only
 * after every lookup succeeds does it build the instance through the private constructor.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class FragmentGroupInvitationListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final Spinner spinnerStatusFilter;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvEmpty;

  private FragmentGroupInvitationListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull Spinner spinnerStatusFilter, @NonNull TabLayout tabLayout,
      @NonNull CommonTitleBar titleBar, @NonNull AppCompatTextView tvEmpty) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.spinnerStatusFilter = spinnerStatusFilter;
    this.tabLayout = tabLayout;
    this.titleBar = titleBar;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupInvitationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupInvitationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching is requested, so the returned view is always the
    // layout root; attaching with a null parent throws at addView.
    View root = inflater.inflate(Layout2.fragment_group_invitation_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupInvitationListBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and id is updated before each one so that a break reports the
    // view that failed; for example, a missing tab layout stops the sequence after the spinner and
    // reports ResourceIds.tab_layout.
    missingId: {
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

      id = ResourceIds.spinner_status_filter;
      // If several descendants share an ID, the lookup binds the first match found, so each ID
      // here should be unique within this layout's tree.
      Spinner spinnerStatusFilter = ViewBindings.findChildViewById(rootView, id);
      if (spinnerStatusFilter == null) {
        break missingId;
      }

      id = ResourceIds.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_empty;
      AppCompatTextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The cast expects the root to be a LinearLayout; a different root type raises
      // ClassCastException instead of the missing-view message.
      return new FragmentGroupInvitationListBinding((LinearLayout) rootView, recyclerView,
          refreshLayout, spinnerStatusFilter, tabLayout, titleBar, tvEmpty);
    }
    // Resource name lookup turns the numeric ID into readable text for the exception, which is
    // raised as NullPointerException like the other bindings.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
