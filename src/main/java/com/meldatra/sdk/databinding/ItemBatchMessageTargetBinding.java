/*
 * Wraps the item_batch_message_target layout, whose root is itself an AppCompatCheckBox, so
 * getRoot and cbTarget return the same view object. inflate creates the layout, and bind
 * null-checks and casts the root without any child lookup.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;

import com.meldatra.sdk.Layout2;

/**
 * View binding for {@code item_batch_message_target.xml}
 */
public final class ItemBatchMessageTargetBinding implements ViewBinding {
  private final AppCompatCheckBox rootView;

  public final AppCompatCheckBox cbTarget;

  private ItemBatchMessageTargetBinding(AppCompatCheckBox rootView,
      AppCompatCheckBox cbTarget) {
    this.rootView = rootView;
    this.cbTarget = cbTarget;
  }

  @Override
  public AppCompatCheckBox getRoot() {
    return rootView;
  }

  public static ItemBatchMessageTargetBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemBatchMessageTargetBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout's own root comes back; a true attachToParent adds it
    // afterwards and then needs a non-null parent.
    View root = inflater.inflate(Layout2.item_batch_message_target, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemBatchMessageTargetBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not an AppCompatCheckBox fails here with a ClassCastException.
    AppCompatCheckBox cbTarget = (AppCompatCheckBox) rootView;

    return new ItemBatchMessageTargetBinding((AppCompatCheckBox) rootView, cbTarget);
  }
}
