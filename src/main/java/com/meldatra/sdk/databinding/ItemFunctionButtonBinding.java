/*
 * Binds a layout whose root is a single IconTextView. No child lookup is needed, so bind checks
 * for null, casts the root, and stores the same object both as the root and as itvFunctionButton.
 * A root of any other type fails the cast.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldatra.sdk.Layout2;
import com.meldatra.ui.common.widget.IconTextView;

import androidx.viewbinding.ViewBinding;

public final class ItemFunctionButtonBinding implements ViewBinding {
  @NonNull
  private final IconTextView rootView;

  @NonNull
  public final IconTextView itvFunctionButton;

  /**
   * Both parameters receive the same IconTextView from bind.
   */
  private ItemFunctionButtonBinding(@NonNull IconTextView rootView,
      @NonNull IconTextView itvFunctionButton) {
    this.rootView = rootView;
    this.itvFunctionButton = itvFunctionButton;
  }

  @Override
  @NonNull
  public IconTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFunctionButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFunctionButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in the inflate call and done afterwards with addView, so bind
    // receives the IconTextView itself, not the parent.
    View root = inflater.inflate(Layout2.item_function_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFunctionButtonBinding bind(@NonNull View rootView) {
    // A null root is rejected with a NullPointerException whose message is just "rootView". No
    // resource lookup is involved.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the button, so this field and getRoot() return the same object.
    IconTextView itvFunctionButton = (IconTextView) rootView;

    return new ItemFunctionButtonBinding((IconTextView) rootView, itvFunctionButton);
  }
}
