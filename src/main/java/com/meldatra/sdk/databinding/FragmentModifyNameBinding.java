/*
 * Binds the fragment_modify_name layout, made up of a title bar, one text input and a submit
 * button, to typed fields. Either inflate overload inflates the layout and passes the root to
 * bind. bind finds the three children in order and builds the instance, or throws naming the first
 * absent id.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonEditText;
import com.meldatra.ui.common.widget.CommonPrimaryButton;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentModifyNameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonPrimaryButton btnSubmit;

  @NonNull
  public final CommonEditText etGroupName;

  @NonNull
  public final CommonTitleBar titleBar;

  /**
   * Reached only from bind, once all three views were found non-null.
   */
  private FragmentModifyNameBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonPrimaryButton btnSubmit,
      @NonNull CommonEditText etGroupName,
      @NonNull CommonTitleBar titleBar) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.etGroupName = etGroupName;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentModifyNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentModifyNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the addView call below, not by the inflater, so the binding's
    // root stays the inflated view; a non-null parent is then required.
    View root = inflater.inflate(Layout2.fragment_modify_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentModifyNameBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before every lookup so a break leaves the missing view's id for the error
      // message; with only title_bar absent, the two earlier lookups pass and title_bar is
      // reported.
      id = ResourceIds.btn_submit;
      CommonPrimaryButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = ResourceIds.et_group_name;
      CommonEditText etGroupName = ViewBindings.findChildViewById(rootView, id);
      if (etGroupName == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      return new FragmentModifyNameBinding((ConstraintLayout) rootView, btnSubmit, etGroupName, titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
