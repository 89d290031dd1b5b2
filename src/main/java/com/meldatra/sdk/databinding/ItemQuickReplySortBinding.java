/*
 * Binds the item_quick_reply_sort layout: a LinearLayout root holding a handle image and a title
 * text. inflate creates the view tree and hands it to bind. bind finds both views by ID, handle
 * first, and throws a NullPointerException naming the first missing ID instead of returning a
 * partly filled binding.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemQuickReplySortBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivSortHandle;

  @NonNull
  public final TextView tvSortTitle;

  private ItemQuickReplySortBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivSortHandle, @NonNull TextView tvSortTitle) {
    this.rootView = rootView;
    this.ivSortHandle = ivSortHandle;
    this.tvSortTitle = tvSortTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuickReplySortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQuickReplySortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned root is the item itself. It is added to parent
    // only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(Layout2.item_quick_reply_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQuickReplySortBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.iv_sort_handle;
      ImageView ivSortHandle = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSortHandle == null) {
        break missingId;
      }

      id = ResourceIds.tv_sort_title;
      TextView tvSortTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSortTitle == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; the cast throws ClassCastException otherwise.
      return new ItemQuickReplySortBinding((LinearLayout) rootView, ivSortHandle, tvSortTitle);
    }
    // Reached only through a break, so id names the view that was not found. If the handle is
    // missing, the title is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
