/*
 * Binds the item_call_received layout, exposing its ConstraintLayout root and nine children
 * through public final fields. Both inflate overloads create the layout detached and pass the root
 * to bind. bind finds every child by resource ID and then either builds the binding through the
 * private constructor or throws a NullPointerException naming the first absent ID. A caller
 * holding an instance can read any field without a null check.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.ChatStatusView;

/**
 * View binding for {@code item_call_received.xml}
 */
public final class ItemCallReceivedBinding implements ViewBinding {
  /**
   * Set only from the cast in bind, so getRoot returns exactly the view that was bound.
   */
  private final ConstraintLayout rootView;

  public final AppCompatCheckBox cbSelect;

  public final ConstraintLayout clOtherContent;

  public final AppCompatImageView ivOtherCall;

  public final RoundedImageView ivOtherImg;

  public final AppCompatTextView tvOtherCall;

  public final AppCompatTextView tvOtherContent;

  public final AppCompatTextView tvOtherName;

  public final AppCompatTextView tvOtherUserRole;

  public final ChatStatusView viewChatStatus;

  /**
   * Only bind calls this, after every view has been found; it stores the references as given,
   * without checks.
   */
  private ItemCallReceivedBinding(ConstraintLayout rootView,
      AppCompatCheckBox cbSelect, ConstraintLayout clOtherContent,
      AppCompatImageView ivOtherCall, RoundedImageView ivOtherImg,
      AppCompatTextView tvOtherCall, AppCompatTextView tvOtherContent,
      AppCompatTextView tvOtherName, AppCompatTextView tvOtherUserRole,
      ChatStatusView viewChatStatus) {
    this.rootView = rootView;
    this.cbSelect = cbSelect;
    this.clOtherContent = clOtherContent;
    this.ivOtherCall = ivOtherCall;
    this.ivOtherImg = ivOtherImg;
    this.tvOtherCall = tvOtherCall;
    this.tvOtherContent = tvOtherContent;
    this.tvOtherName = tvOtherName;
    this.tvOtherUserRole = tvOtherUserRole;
    this.viewChatStatus = viewChatStatus;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ItemCallReceivedBinding inflate(LayoutInflater inflater) {
    // No parent, so no layout params are generated from one and nothing is attached.
    return inflate(inflater, null, false);
  }

  public static ItemCallReceivedBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach here, so it returns the layout's root instead of
    // parent; attaching is done separately when requested.
    View root = inflater.inflate(Layout2.item_call_received, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemCallReceivedBinding bind(View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Before each lookup id is set to that view's ID, so after a break it names the first missing
    // view in this order. For example, if tv_other_name and view_chat_status are both absent,
    // seven lookups run and only tv_other_name is reported.
    missingId: {
      id = ResourceIds.cb_select;
      AppCompatCheckBox cbSelect = ViewBindings.findChildViewById(rootView, id);
      if (cbSelect == null) {
        break missingId;
      }

      id = ResourceIds.cl_other_content;
      ConstraintLayout clOtherContent = ViewBindings.findChildViewById(rootView, id);
      if (clOtherContent == null) {
        break missingId;
      }

      id = ResourceIds.iv_other_call;
      AppCompatImageView ivOtherCall = ViewBindings.findChildViewById(rootView, id);
      if (ivOtherCall == null) {
        break missingId;
      }

      id = ResourceIds.iv_other_img;
      // The RoundedImageView type is enforced by the cast on this assignment, not by the lookup,
      // so another view class under this ID throws a ClassCastException.
      RoundedImageView ivOtherImg = ViewBindings.findChildViewById(rootView, id);
      if (ivOtherImg == null) {
        break missingId;
      }

      id = ResourceIds.tv_other_call;
      AppCompatTextView tvOtherCall = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherCall == null) {
        break missingId;
      }

      id = ResourceIds.tv_other_content;
      AppCompatTextView tvOtherContent = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherContent == null) {
        break missingId;
      }

      id = ResourceIds.tv_other_name;
      AppCompatTextView tvOtherName = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherName == null) {
        break missingId;
      }

      id = ResourceIds.tv_other_user_role;
      AppCompatTextView tvOtherUserRole = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherUserRole == null) {
        break missingId;
      }

      id = ResourceIds.view_chat_status;
      ChatStatusView viewChatStatus = ViewBindings.findChildViewById(rootView, id);
      if (viewChatStatus == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the root cast to ConstraintLayout is the last
      // step that can fail.
      return new ItemCallReceivedBinding((ConstraintLayout) rootView, cbSelect, clOtherContent,
          ivOtherCall, ivOtherImg, tvOtherCall, tvOtherContent, tvOtherName, tvOtherUserRole,
          viewChatStatus);
    }
    // getResourceName supplies the full name for the message and itself throws
    // Resources.NotFoundException for an ID with no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
