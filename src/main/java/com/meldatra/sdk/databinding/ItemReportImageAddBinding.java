/*
 * Inflates the item_report_image_add layout and wraps its FrameLayout root in a binding that
 * exposes nothing but that root; both inflate overloads end in bind.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldatra.sdk.R;

import androidx.viewbinding.ViewBinding;

public final class ItemReportImageAddBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ItemReportImageAddBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReportImageAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReportImageAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build matching layout params, while attaching is left to
    // the addView below; attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.item_report_image_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReportImageAddBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root other than a FrameLayout fails this cast with ClassCastException.
    return new ItemReportImageAddBinding((FrameLayout) rootView);
  }
}
