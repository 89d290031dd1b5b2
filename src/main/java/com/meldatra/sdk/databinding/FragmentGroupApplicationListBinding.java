/*
 * Gives typed access to the views of one layout. Both inflate overloads build the tree from
 * Layout2.fragment_group_application_list and hand the root to bind. bind finds three required
 * children by id in a fixed order, then either builds the instance or throws a
 * NullPointerException naming the first id not found. All fields are final and set once by the
 * private constructor, so an instance exists only after bind succeeds.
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

public final class FragmentGroupApplicationListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvApplications;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvEmpty;

  private FragmentGroupApplicationListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvApplications, @NonNull CommonTitleBar titleBar,
      @NonNull AppCompatTextView tvEmpty) {
    this.rootView = rootView;
    this.rvApplications = rvApplications;
    this.titleBar = titleBar;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupApplicationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupApplicationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even when not attaching so the inflater can give the root layout
    // parameters that fit it. Attaching happens only through addView below, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(Layout2.fragment_group_application_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupApplicationListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A break skips the constructor and reaches the throw with id still set to the lookup that
    // failed. If rv_applications is found but title_bar is not, tv_empty is never searched and
    // title_bar is the name reported.
    missingId: {
      id = ResourceIds.rv_applications;
      RecyclerView rvApplications = ViewBindings.findChildViewById(rootView, id);
      if (rvApplications == null) {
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

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when all
      // three lookups succeed.
      return new FragmentGroupApplicationListBinding((ConstraintLayout) rootView, rvApplications,
          titleBar, tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
