/*
 * Binds the quick reply picker layout to typed, final fields: a close icon, tabs, a list, a
 * loading bar, an empty-state block and message texts. inflate builds the tree from
 * LayoutIds.fragment_quick_reply_picker and hands its root to bind. bind checks each required
 * child in turn and builds the binding only if all are found. The layout's own root is exposed
 * twice, as getRoot and as quickReplyPickerRoot, and both refer to the same view object.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.meldatra.sdk.LayoutIds;
import com.meldatra.sdk.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentQuickReplyPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivQuickReplyClose;

  @NonNull
  public final LinearLayout llQuickReplyEmpty;

  @NonNull
  public final ProgressBar pbQuickReply;

  @NonNull
  public final LinearLayout quickReplyPickerRoot;

  @NonNull
  public final RecyclerView rvQuickReply;

  @NonNull
  public final TabLayout tabQuickReply;

  @NonNull
  public final TextView tvQuickReplyEmptyAdd;

  @NonNull
  public final TextView tvQuickReplyMessage;

  private FragmentQuickReplyPickerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivQuickReplyClose, @NonNull LinearLayout llQuickReplyEmpty,
      @NonNull ProgressBar pbQuickReply, @NonNull LinearLayout quickReplyPickerRoot,
      @NonNull RecyclerView rvQuickReply, @NonNull TabLayout tabQuickReply,
      @NonNull TextView tvQuickReplyEmptyAdd, @NonNull TextView tvQuickReplyMessage) {
    this.rootView = rootView;
    this.ivQuickReplyClose = ivQuickReplyClose;
    this.llQuickReplyEmpty = llQuickReplyEmpty;
    this.pbQuickReply = pbQuickReply;
    this.quickReplyPickerRoot = quickReplyPickerRoot;
    this.rvQuickReply = rvQuickReply;
    this.tabQuickReply = tabQuickReply;
    this.tvQuickReplyEmptyAdd = tvQuickReplyEmptyAdd;
    this.tvQuickReplyMessage = tvQuickReplyMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuickReplyPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no layout params from a container and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuickReplyPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent when one is given; the view is added to parent only below and
    // only when attachToParent is true.
    View root = inflater.inflate(LayoutIds.fragment_quick_reply_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuickReplyPickerBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so a break leaves id on the view that is missing. For
    // example, if iv_quick_reply_close and ll_quick_reply_empty are found but pb_quick_reply is
    // not, the message names pb_quick_reply.
    missingId: {
      id = ResourceIds.iv_quick_reply_close;
      ImageView ivQuickReplyClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivQuickReplyClose == null) {
        break missingId;
      }

      id = ResourceIds.ll_quick_reply_empty;
      LinearLayout llQuickReplyEmpty = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llQuickReplyEmpty == null) {
        break missingId;
      }

      id = ResourceIds.pb_quick_reply;
      ProgressBar pbQuickReply = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (pbQuickReply == null) {
        break missingId;
      }

      // No lookup or null check is needed here: the root has this id itself. findChildViewById
      // searches only below the root, so it would not find the root by its own id. If the root is
      // not a LinearLayout, this cast throws ClassCastException before the remaining lookups run.
      LinearLayout quickReplyPickerRoot = (LinearLayout) rootView;

      id = ResourceIds.rv_quick_reply;
      RecyclerView rvQuickReply = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvQuickReply == null) {
        break missingId;
      }

      id = ResourceIds.tab_quick_reply;
      TabLayout tabQuickReply = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabQuickReply == null) {
        break missingId;
      }

      id = ResourceIds.tv_quick_reply_empty_add;
      TextView tvQuickReplyEmptyAdd = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvQuickReplyEmptyAdd == null) {
        break missingId;
      }

      id = ResourceIds.tv_quick_reply_message;
      TextView tvQuickReplyMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvQuickReplyMessage == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as quickReplyPickerRoot, so
      // the two fields always hold the same view.
      return new FragmentQuickReplyPickerBinding((LinearLayout) rootView, ivQuickReplyClose,
          llQuickReplyEmpty, pbQuickReply, quickReplyPickerRoot, rvQuickReply, tabQuickReply,
          tvQuickReplyEmptyAdd, tvQuickReplyMessage);
    }
    // Reached only by a break out of the labeled block; the id left in id is resolved to its
    // resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
