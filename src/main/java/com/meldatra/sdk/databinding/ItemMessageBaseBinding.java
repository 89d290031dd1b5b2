/*
 * Wraps Layout2.item_message_base, whose root has no child views to resolve, so the holder keeps
 * only the root. inflate builds the tree and bind casts its root to ConstraintLayout; there are no
 * ID lookups and no missing-view error.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.meldatra.sdk.Layout2;

public final class ItemMessageBaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ItemMessageBaseBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.item_message_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageBaseBinding bind(@NonNull View rootView) {
    // With no children to look up, this null check is the only validation; it throws
    // NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of another class throws ClassCastException here.
    return new ItemMessageBaseBinding((ConstraintLayout) rootView);
  }
}
