/*
 * Holds every view of the received image row layout. These are a selection checkbox and two
 * parallel sets of container, card and image view, one of them suffixed WithQuote. The rest are a
 * RoundedImageView, name and role text views, a ChatStatusView and a ChatQuoteView. inflate builds
 * the layout and passes it to bind, which looks up all twelve children by id in declaration order.
 * The first lookup that finds nothing ends the search and raises an exception naming that id, so
 * any returned binding has all twelve fields non-null.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.ChatQuoteView;
import com.meldatra.ui.common.widget.ChatStatusView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemImageReceivedBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given view to ConstraintLayout, so any other root class
   * fails there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbSelect;

  /**
   * The plain and WithQuote containers, cards and images are all required; bind fails if either
   * set is missing from the layout.
   */
  @NonNull
  public final ConstraintLayout clOtherContent;

  @NonNull
  public final ConstraintLayout clOtherContentWithQuote;

  @NonNull
  public final CardView crOtherContent;

  @NonNull
  public final CardView cvOtherContentWithQuote;

  @NonNull
  public final AppCompatImageView ivOtherContent;

  @NonNull
  public final AppCompatImageView ivOtherContentWithQuote;

  @NonNull
  public final RoundedImageView ivOtherImg;

  @NonNull
  public final AppCompatTextView tvOtherName;

  @NonNull
  public final AppCompatTextView tvOtherUserRole;

  @NonNull
  public final ChatStatusView viewChatStatus;

  @NonNull
  public final ChatQuoteView viewQuote;

  /**
   * Private, so bind is the only caller and has already checked every argument for null.
   */
  private ItemImageReceivedBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox cbSelect, @NonNull ConstraintLayout clOtherContent,
      @NonNull ConstraintLayout clOtherContentWithQuote, @NonNull CardView crOtherContent,
      @NonNull CardView cvOtherContentWithQuote, @NonNull AppCompatImageView ivOtherContent,
      @NonNull AppCompatImageView ivOtherContentWithQuote, @NonNull RoundedImageView ivOtherImg,
      @NonNull AppCompatTextView tvOtherName, @NonNull AppCompatTextView tvOtherUserRole,
      @NonNull ChatStatusView viewChatStatus, @NonNull ChatQuoteView viewQuote) {
    this.rootView = rootView;
    this.cbSelect = cbSelect;
    this.clOtherContent = clOtherContent;
    this.clOtherContentWithQuote = clOtherContentWithQuote;
    this.crOtherContent = crOtherContent;
    this.cvOtherContentWithQuote = cvOtherContentWithQuote;
    this.ivOtherContent = ivOtherContent;
    this.ivOtherContentWithQuote = ivOtherContentWithQuote;
    this.ivOtherImg = ivOtherImg;
    this.tvOtherName = tvOtherName;
    this.tvOtherUserRole = tvOtherUserRole;
    this.viewChatStatus = viewChatStatus;
    this.viewQuote = viewQuote;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageReceivedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent: the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageReceivedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout params fit for parent without attaching it;
    // attaching is left to addView below.
    View root = inflater.inflate(Layout2.item_image_received, parent, false);
    if (attachToParent) {
      // parent must be non-null here, or a true attachToParent makes this throw
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageReceivedBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by name.
    int id;
    // Lookups follow field order from cb_select to view_quote. For example, if the first eleven
    // succeed and view_quote is missing, the eleven found views are discarded and the exception
    // names view_quote.
    missingId: {
      id = ResourceIds.cb_select;
      // The type argument is inferred from the variable, so a view that has the right id but
      // another class fails with ClassCastException here rather than being treated as missing.
      AppCompatCheckBox cbSelect = ViewBindings.findChildViewById(rootView, id);
      if (cbSelect == null) {
        break missingId;
      }

      id = ResourceIds.cl_other_content;
      ConstraintLayout clOtherContent = ViewBindings.findChildViewById(rootView, id);
      if (clOtherContent == null) {
        break missingId;
      }

      id = ResourceIds.cl_other_content_with_quote;
      ConstraintLayout clOtherContentWithQuote = ViewBindings.findChildViewById(rootView, id);
      if (clOtherContentWithQuote == null) {
        break missingId;
      }

      id = ResourceIds.cr_other_content;
      CardView crOtherContent = ViewBindings.findChildViewById(rootView, id);
      if (crOtherContent == null) {
        break missingId;
      }

      id = ResourceIds.cv_other_content_with_quote;
      CardView cvOtherContentWithQuote = ViewBindings.findChildViewById(rootView, id);
      if (cvOtherContentWithQuote == null) {
        break missingId;
      }

      id = ResourceIds.iv_other_content;
      AppCompatImageView ivOtherContent = ViewBindings.findChildViewById(rootView, id);
      if (ivOtherContent == null) {
        break missingId;
      }

      id = ResourceIds.iv_other_content_with_quote;
      AppCompatImageView ivOtherContentWithQuote = ViewBindings.findChildViewById(rootView, id);
      if (ivOtherContentWithQuote == null) {
        break missingId;
      }

      id = ResourceIds.iv_other_img;
      // Must be a RoundedImageView, not an AppCompatImageView like the two content images, or the
      // inferred cast fails.
      RoundedImageView ivOtherImg = ViewBindings.findChildViewById(rootView, id);
      if (ivOtherImg == null) {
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
      // ChatStatusView and ChatQuoteView are custom widget classes, so these ids must name views
      // of exactly those types or subclasses.
      ChatStatusView viewChatStatus = ViewBindings.findChildViewById(rootView, id);
      if (viewChatStatus == null) {
        break missingId;
      }

      id = ResourceIds.view_quote;
      ChatQuoteView viewQuote = ViewBindings.findChildViewById(rootView, id);
      if (viewQuote == null) {
        break missingId;
      }

      // Reached only once all twelve lookups have returned a view.
      return new ItemImageReceivedBinding((ConstraintLayout) rootView, cbSelect, clOtherContent,
          clOtherContentWithQuote, crOtherContent, cvOtherContentWithQuote, ivOtherContent,
          ivOtherContentWithQuote, ivOtherImg, tvOtherName, tvOtherUserRole, viewChatStatus,
          viewQuote);
    }
    // Reached only through a break, with id holding the lookup that returned null; getResourceName
    // turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
