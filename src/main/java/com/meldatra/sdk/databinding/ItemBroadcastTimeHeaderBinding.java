/*
 * Wraps the item_broadcast_time_header layout, whose root is itself an AppCompatTextView, so
 * getRoot and tvTime return the same view object. inflate creates the layout, and bind null-checks
 * and casts the root without any child lookup.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.meldatra.sdk.Layout2;

/**
 * View binding for {@code item_broadcast_time_header.xml}
 */
public final class ItemBroadcastTimeHeaderBinding implements ViewBinding {
  private final AppCompatTextView rootView;

  public final AppCompatTextView tvTime;

  private ItemBroadcastTimeHeaderBinding(AppCompatTextView rootView,
      AppCompatTextView tvTime) {
    this.rootView = rootView;
    this.tvTime = tvTime;
  }

  @Override
  public AppCompatTextView getRoot() {
    return rootView;
  }

  public static ItemBroadcastTimeHeaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemBroadcastTimeHeaderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout's own root comes back; a true attachToParent adds it
    // afterwards and then needs a non-null parent.
    View root = inflater.inflate(Layout2.item_broadcast_time_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemBroadcastTimeHeaderBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not an AppCompatTextView fails here with a ClassCastException.
    AppCompatTextView tvTime = (AppCompatTextView) rootView;

    return new ItemBroadcastTimeHeaderBinding((AppCompatTextView) rootView, tvTime);
  }
}
