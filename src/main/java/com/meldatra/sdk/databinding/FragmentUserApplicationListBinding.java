/*
 * Binds the user application list layout to a holder with a list, a title bar and an empty-state
 * text view, found once below a ConstraintLayout root. Either inflate overload inflates and then
 * delegates to bind. bind looks up the three children in order and returns a holder only if all of
 * them are present.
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

public final class FragmentUserApplicationListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvEmptyApplications;

  /**
   * Only bind calls this constructor, after all three lookups returned non-null.
   */
  private FragmentUserApplicationListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView,
      @NonNull CommonTitleBar titleBar,
      @NonNull AppCompatTextView tvEmptyApplications) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.titleBar = titleBar;
    this.tvEmptyApplications = tvEmptyApplications;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserApplicationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserApplicationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the explicit flag check below, while parent still shapes the root's
    // layout params.
    View root = inflater.inflate(Layout2.fragment_user_application_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserApplicationListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The id is assigned before each lookup; on a break it still holds the missing one. With
      // both recycler_view and title_bar absent, recycler_view is reported because it is checked
      // first.
      id = ResourceIds.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_empty_applications;
      AppCompatTextView tvEmptyApplications = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyApplications == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws a ClassCastException here, after the three
      // children were found.
      return new FragmentUserApplicationListBinding((ConstraintLayout) rootView, recyclerView, titleBar, tvEmptyApplications);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as an unchecked exception carrying the resource name, so a layout
    // missing one of these views fails as soon as it is bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
