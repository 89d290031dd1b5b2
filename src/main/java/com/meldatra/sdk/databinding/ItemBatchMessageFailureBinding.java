/*
 * Wraps the item_batch_message_failure layout, whose root is itself a single AppCompatTextView, so
 * getRoot and tvFailure return the same view object. inflate creates the layout, and bind
 * null-checks and casts the root without any child lookup.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.meldatra.sdk.Layout2;

/**
 * View binding for {@code item_batch_message_failure.xml}
 */
public final class ItemBatchMessageFailureBinding implements ViewBinding {
  private final AppCompatTextView rootView;

  public final AppCompatTextView tvFailure;

  private ItemBatchMessageFailureBinding(AppCompatTextView rootView,
      AppCompatTextView tvFailure) {
    this.rootView = rootView;
    this.tvFailure = tvFailure;
  }

  @Override
  public AppCompatTextView getRoot() {
    return rootView;
  }

  public static ItemBatchMessageFailureBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemBatchMessageFailureBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout's own root comes back; a true attachToParent adds it
    // afterwards and then needs a non-null parent.
    View root = inflater.inflate(Layout2.item_batch_message_failure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemBatchMessageFailureBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not an AppCompatTextView fails here with a ClassCastException.
    AppCompatTextView tvFailure = (AppCompatTextView) rootView;

    return new ItemBatchMessageFailureBinding((AppCompatTextView) rootView, tvFailure);
  }
}
