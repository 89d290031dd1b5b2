/*
 * Binds the views of the group remark user name layout to typed fields so callers skip repeated
 * lookups. Either inflate overload builds the view tree from that layout and hands its root to
 * bind, and bind can also be called on a tree inflated elsewhere. bind finds the submit button,
 * the edit text and the title bar in that order, and the constructor only runs once all three are
 * found. The fields are final and set once, so a binding refers to the one tree it was built from.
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

import com.meldatra.sdk.LayoutIds;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonEditText;
import com.meldatra.ui.common.widget.CommonTitleBar;
import com.meldatra.ui.common.widget.LoadingButtonView;

public final class FragmentGroupRemarkUserNameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoadingButtonView btnSubmit;

  @NonNull
  public final CommonEditText etGroupName;

  @NonNull
  public final CommonTitleBar titleBar;

  private FragmentGroupRemarkUserNameBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingButtonView btnSubmit, @NonNull CommonEditText etGroupName,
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
  public static FragmentGroupRemarkUserNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupRemarkUserNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root.
    // Attaching stays false here and is done by addView below, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(LayoutIds.fragment_group_remark_user_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupRemarkUserNameBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches, so breaking out of this block leaves id naming the
    // first view not found. For example, with btn_submit present but et_group_name absent, the
    // message names et_group_name.
    missingId: {
      id = ResourceIds.btn_submit;
      LoadingButtonView btnSubmit = ViewBindings.findChildViewById(rootView, id);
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

      return new FragmentGroupRemarkUserNameBinding((ConstraintLayout) rootView, btnSubmit,
          etGroupName, titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
