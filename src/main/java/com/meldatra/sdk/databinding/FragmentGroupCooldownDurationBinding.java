/*
 * Gives typed access to a progress bar, a radio group and a title bar inside
 * Layout2.fragment_group_cooldown_duration, plus the ConstraintLayout root. inflate builds the
 * tree and passes the root to bind. bind looks up the three children in a fixed order and either
 * builds the binding or throws a NullPointerException naming the first id it could not find.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentGroupCooldownDurationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar cooldownLoading;

  @NonNull
  public final RadioGroup cooldownOptions;

  @NonNull
  public final CommonTitleBar viewTitleBar;

  private FragmentGroupCooldownDurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar cooldownLoading, @NonNull RadioGroup cooldownOptions,
      @NonNull CommonTitleBar viewTitleBar) {
    this.rootView = rootView;
    this.cooldownLoading = cooldownLoading;
    this.cooldownOptions = cooldownOptions;
    this.viewTitleBar = viewTitleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupCooldownDurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupCooldownDurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attachment happens solely in the branch
    // below, which needs a non-null parent.
    View root = inflater.inflate(Layout2.fragment_group_cooldown_duration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupCooldownDurationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A break skips the return and reaches the throw with id set to the failed lookup. If
    // cooldown_loading is missing, cooldown_options and view_title_bar are never searched.
    missingId: {
      id = ResourceIds.cooldown_loading;
      ProgressBar cooldownLoading = ViewBindings.findChildViewById(rootView, id);
      if (cooldownLoading == null) {
        break missingId;
      }

      id = ResourceIds.cooldown_options;
      RadioGroup cooldownOptions = ViewBindings.findChildViewById(rootView, id);
      if (cooldownOptions == null) {
        break missingId;
      }

      id = ResourceIds.view_title_bar;
      CommonTitleBar viewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBar == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout even after all three children are
      // found.
      return new FragmentGroupCooldownDurationBinding((ConstraintLayout) rootView, cooldownLoading,
          cooldownOptions, viewTitleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
