/*
 * Holds the views of a row made of a switch and a text label: inflate builds the tree from
 * Layout2.include_text_view_and_switch, and bind finds the two children by ID and keeps them, with
 * the root, in final fields. Both inflate overloads end in bind, so callers holding an existing
 * tree can call bind directly and get the same checks.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CustomSwitchView;

public final class IncludeTextViewAndSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomSwitchView materialSwitch;

  @NonNull
  public final AppCompatTextView textView;

  private IncludeTextViewAndSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomSwitchView materialSwitch,
      @NonNull AppCompatTextView textView) {
    this.rootView = rootView;
    this.materialSwitch = materialSwitch;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeTextViewAndSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeTextViewAndSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own root, not parent, and bind then
    // casts that root; parent only lends layout params, and attaching is done below.
    View root = inflater.inflate(Layout2.include_text_view_and_switch, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeTextViewAndSwitchBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the first missing child in this
    // order: material_switch, then text_view.
    missingId: {
      id = ResourceIds.material_switch;
      CustomSwitchView materialSwitch = ViewBindings.findChildViewById(rootView, id);
      if (materialSwitch == null) {
        break missingId;
      }

      id = ResourceIds.text_view;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new IncludeTextViewAndSwitchBinding((ConstraintLayout) rootView, materialSwitch, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
