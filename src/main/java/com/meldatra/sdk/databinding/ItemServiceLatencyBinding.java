/*
 * Binds the item_service_latency layout, a LinearLayout root with a status image and text views
 * for latency, service name and service URL. inflate creates the tree and passes it to bind. bind
 * also accepts an existing tree and resolves all four children before constructing, so no public
 * field is null.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.meldatra.sdk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemServiceLatencyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivStatus;

  @NonNull
  public final AppCompatTextView tvLatency;

  @NonNull
  public final AppCompatTextView tvServiceName;

  @NonNull
  public final AppCompatTextView tvServiceUrl;

  private ItemServiceLatencyBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ivStatus, @NonNull AppCompatTextView tvLatency,
      @NonNull AppCompatTextView tvServiceName, @NonNull AppCompatTextView tvServiceUrl) {
    this.rootView = rootView;
    this.ivStatus = ivStatus;
    this.tvLatency = tvLatency;
    this.tvServiceName = tvServiceName;
    this.tvServiceUrl = tvServiceUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemServiceLatencyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemServiceLatencyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; parent only yields layout params. The addView below attaches,
    // throwing NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.item_service_latency, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServiceLatencyBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The four lookups run in the order ivStatus, tvLatency, tvServiceName, tvServiceUrl. The
    // first miss leaves id on that view and breaks out, so later views are not checked.
    missingId: {
      id = R.id.ivStatus;
      AppCompatImageView ivStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivStatus == null) {
        break missingId;
      }

      id = R.id.tvLatency;
      AppCompatTextView tvLatency = ViewBindings.findChildViewById(rootView, id);
      if (tvLatency == null) {
        break missingId;
      }

      id = R.id.tvServiceName;
      AppCompatTextView tvServiceName = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceName == null) {
        break missingId;
      }

      id = R.id.tvServiceUrl;
      AppCompatTextView tvServiceUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceUrl == null) {
        break missingId;
      }

      // Cast only after every child is found; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new ItemServiceLatencyBinding((LinearLayout) rootView, ivStatus, tvLatency,
          tvServiceName, tvServiceUrl);
    }
    // For example, a layout lacking tvServiceName yields a message ending in that id's full
    // resource name from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
