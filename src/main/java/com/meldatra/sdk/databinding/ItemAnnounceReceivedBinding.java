/*
 * Gives typed, non-null access to the fifteen views of the Layout2.item_announce_received row,
 * whose root is a ConstraintLayout. These include a nested ItemMessageBaseBinding for an included
 * layout, a checkbox, three containers, two images, five text views, a plain divider View, and
 * ChatStatusView and ChatQuoteView widgets. inflate builds the tree and defers to bind. bind looks
 * up each id in a fixed order, binds the included layout as soon as it is found, and constructs
 * the binding only when every lookup succeeds. The first missing id stops the whole bind with a
 * NullPointerException that names it.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class ItemAnnounceReceivedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a nested binding rather than a View, built by ItemMessageBaseBinding.bind from the view
   * found under ResourceIds.baseLayout, so the included layout's views are reached through this
   * field.
   */
  @NonNull
  public final ItemMessageBaseBinding baseLayout;

  @NonNull
  public final AppCompatCheckBox cbSelect;

  @NonNull
  public final ConstraintLayout clOther;

  @NonNull
  public final ConstraintLayout clOtherContent;

  @NonNull
  public final ConstraintLayout clSeeMore;

  @NonNull
  public final RoundedImageView ivOtherImg;

  @NonNull
  public final AppCompatImageView ivSeeMore;

  @NonNull
  public final AppCompatTextView tvAnnounceTitle;

  @NonNull
  public final AppCompatTextView tvOtherContent;

  @NonNull
  public final AppCompatTextView tvOtherName;

  @NonNull
  public final AppCompatTextView tvOtherUserRole;

  @NonNull
  public final AppCompatTextView tvSeeMore;

  @NonNull
  public final com.meldatra.ui.common.widget.ChatStatusView viewChatStatus;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View viewLine;

  @NonNull
  public final com.meldatra.ui.common.widget.ChatQuoteView viewQuote;

  /**
   * Private; bind is its only caller, passing the root cast to ConstraintLayout, the nested
   * binding, and each looked-up child in field order.
   */
  private ItemAnnounceReceivedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemMessageBaseBinding baseLayout, @NonNull AppCompatCheckBox cbSelect,
      @NonNull ConstraintLayout clOther, @NonNull ConstraintLayout clOtherContent,
      @NonNull ConstraintLayout clSeeMore, @NonNull RoundedImageView ivOtherImg,
      @NonNull AppCompatImageView ivSeeMore, @NonNull AppCompatTextView tvAnnounceTitle,
      @NonNull AppCompatTextView tvOtherContent, @NonNull AppCompatTextView tvOtherName,
      @NonNull AppCompatTextView tvOtherUserRole, @NonNull AppCompatTextView tvSeeMore,
      @NonNull com.meldatra.ui.common.widget.ChatStatusView viewChatStatus, @NonNull View viewLine,
      @NonNull com.meldatra.ui.common.widget.ChatQuoteView viewQuote) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.cbSelect = cbSelect;
    this.clOther = clOther;
    this.clOtherContent = clOtherContent;
    this.clSeeMore = clSeeMore;
    this.ivOtherImg = ivOtherImg;
    this.ivSeeMore = ivSeeMore;
    this.tvAnnounceTitle = tvAnnounceTitle;
    this.tvOtherContent = tvOtherContent;
    this.tvOtherName = tvOtherName;
    this.tvOtherUserRole = tvOtherUserRole;
    this.tvSeeMore = tvSeeMore;
    this.viewChatStatus = viewChatStatus;
    this.viewLine = viewLine;
    this.viewQuote = viewQuote;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAnnounceReceivedBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false yields a detached row that has no parent to derive layout params
    // from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAnnounceReceivedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params and the view is attached manually below;
    // attachToParent true with a null parent makes addView throw a NullPointerException.
    View root = inflater.inflate(Layout2.item_announce_received, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAnnounceReceivedBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // A null lookup breaks out of this labeled block with id still holding the id that failed, so
    // only the first missing view is reported. For example, if cl_other is absent,
    // cl_other_content and every id after it are never looked up.
    missingId: {
      id = ResourceIds.baseLayout;
      View baseLayout = ViewBindings.findChildViewById(rootView, id);
      if (baseLayout == null) {
        break missingId;
      }
      // The include is bound right after it is found and before cb_select is looked up, so any
      // failure inside the included layout surfaces before the rest of this row's ids are checked.
      ItemMessageBaseBinding binding_baseLayout = ItemMessageBaseBinding.bind(baseLayout);

      id = ResourceIds.cb_select;
      AppCompatCheckBox cbSelect = ViewBindings.findChildViewById(rootView, id);
      if (cbSelect == null) {
        break missingId;
      }

      id = ResourceIds.cl_other;
      ConstraintLayout clOther = ViewBindings.findChildViewById(rootView, id);
      if (clOther == null) {
        break missingId;
      }

      id = ResourceIds.cl_other_content;
      ConstraintLayout clOtherContent = ViewBindings.findChildViewById(rootView, id);
      if (clOtherContent == null) {
        break missingId;
      }

      id = ResourceIds.cl_see_more;
      ConstraintLayout clSeeMore = ViewBindings.findChildViewById(rootView, id);
      if (clSeeMore == null) {
        break missingId;
      }

      id = ResourceIds.iv_other_img;
      RoundedImageView ivOtherImg = ViewBindings.findChildViewById(rootView, id);
      if (ivOtherImg == null) {
        break missingId;
      }

      id = ResourceIds.iv_see_more;
      AppCompatImageView ivSeeMore = ViewBindings.findChildViewById(rootView, id);
      if (ivSeeMore == null) {
        break missingId;
      }

      id = ResourceIds.tv_announce_title;
      AppCompatTextView tvAnnounceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnounceTitle == null) {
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

      id = ResourceIds.tv_see_more;
      AppCompatTextView tvSeeMore = ViewBindings.findChildViewById(rootView, id);
      if (tvSeeMore == null) {
        break missingId;
      }

      id = ResourceIds.view_chat_status;
      // findChildViewById is generic and takes its type from this variable, so a view of another
      // class under this id fails with a ClassCastException here rather than returning null.
      com.meldatra.ui.common.widget.ChatStatusView viewChatStatus = ViewBindings.findChildViewById(rootView, id);
      if (viewChatStatus == null) {
        break missingId;
      }

      id = ResourceIds.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      id = ResourceIds.view_quote;
      com.meldatra.ui.common.widget.ChatQuoteView viewQuote = ViewBindings.findChildViewById(rootView, id);
      if (viewQuote == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the view passed to bind is not a ConstraintLayout.
      return new ItemAnnounceReceivedBinding((ConstraintLayout) rootView, binding_baseLayout,
          cbSelect, clOther, clOtherContent, clSeeMore, ivOtherImg, ivSeeMore, tvAnnounceTitle,
          tvOtherContent, tvOtherName, tvOtherUserRole, tvSeeMore, viewChatStatus, viewLine,
          viewQuote);
    }
    // Converts the failing numeric id to its package:type/entry resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
