/*
 * Binds the item_quick_reply layout: a LinearLayout root holding two image views and a title text
 * view. Callers inflate through either inflate overload or call bind on an existing root. bind
 * looks up the arrow, thumb and title IDs in that order, stops at the first that is missing, and
 * reports that ID's resource name in a NullPointerException. A returned instance always has all
 * three fields set.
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

public final class ItemQuickReplyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivQuickReplyArrow;

  @NonNull
  public final ImageView ivQuickReplyThumb;

  @NonNull
  public final TextView tvQuickReplyTitle;

  private ItemQuickReplyBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivQuickReplyArrow, @NonNull ImageView ivQuickReplyThumb,
      @NonNull TextView tvQuickReplyTitle) {
    this.rootView = rootView;
    this.ivQuickReplyArrow = ivQuickReplyArrow;
    this.ivQuickReplyThumb = ivQuickReplyThumb;
    this.tvQuickReplyTitle = tvQuickReplyTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuickReplyBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root comes back detached, and its XML layout
    // parameters have no container to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQuickReplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.item_quick_reply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQuickReplyBinding bind(@NonNull View rootView) {
    int id;
    // Only a pass in which every lookup succeeds reaches the return inside this block. Code after
    // the block runs solely when a view was not found.
    missingId: {
      id = ResourceIds.iv_quick_reply_arrow;
      ImageView ivQuickReplyArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivQuickReplyArrow == null) {
        break missingId;
      }

      id = ResourceIds.iv_quick_reply_thumb;
      ImageView ivQuickReplyThumb = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivQuickReplyThumb == null) {
        break missingId;
      }

      id = ResourceIds.tv_quick_reply_title;
      TextView tvQuickReplyTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvQuickReplyTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; otherwise a ClassCastException is
      // thrown here.
      return new ItemQuickReplyBinding((LinearLayout) rootView, ivQuickReplyArrow, ivQuickReplyThumb,
          tvQuickReplyTitle);
    }
    // Example: with arrow and thumb found but no title view, id is still
    // ResourceIds.tv_quick_reply_title here, so that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
