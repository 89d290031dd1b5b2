/*
 * Holds every view of the sent image row layout. These are a selection checkbox and two parallel
 * sets of container, card and image view, clMy/crMyContent/ivMyContent and their WithQuote
 * counterparts, plus a ChatStatusView and a ChatQuoteView. inflate builds the layout and passes it
 * to bind, which looks up the nine children by id in declaration order. A missing child stops the
 * search and raises an exception naming its id, so any returned binding has all nine fields
 * non-null and a ConstraintLayout root.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.ChatQuoteView;
import com.meldatra.ui.common.widget.ChatStatusView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemImageSentBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the incoming view to ConstraintLayout, throwing
   * ClassCastException for any other root class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbSelect;

  /**
   * Both the plain and WithQuote sets of container, card and image are required; bind throws if
   * any of the six is absent.
   */
  @NonNull
  public final ConstraintLayout clMy;

  @NonNull
  public final ConstraintLayout clMyContentWithQuote;

  @NonNull
  public final CardView crMyContent;

  @NonNull
  public final CardView cvMyContentWithQuote;

  @NonNull
  public final AppCompatImageView ivMyContent;

  @NonNull
  public final AppCompatImageView ivMyContentWithQuote;

  @NonNull
  public final ChatStatusView viewChatStatus;

  @NonNull
  public final ChatQuoteView viewQuote;

  /**
   * Private, so bind is the only caller and has checked every argument for null first.
   */
  private ItemImageSentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox cbSelect, @NonNull ConstraintLayout clMy,
      @NonNull ConstraintLayout clMyContentWithQuote, @NonNull CardView crMyContent,
      @NonNull CardView cvMyContentWithQuote, @NonNull AppCompatImageView ivMyContent,
      @NonNull AppCompatImageView ivMyContentWithQuote, @NonNull ChatStatusView viewChatStatus,
      @NonNull ChatQuoteView viewQuote) {
    this.rootView = rootView;
    this.cbSelect = cbSelect;
    this.clMy = clMy;
    this.clMyContentWithQuote = clMyContentWithQuote;
    this.crMyContent = crMyContent;
    this.cvMyContentWithQuote = cvMyContentWithQuote;
    this.ivMyContent = ivMyContent;
    this.ivMyContentWithQuote = ivMyContentWithQuote;
    this.viewChatStatus = viewChatStatus;
    this.viewQuote = viewQuote;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageSentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageSentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends only layout params; the inflater never attaches because false is passed.
    View root = inflater.inflate(Layout2.item_image_sent, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent makes this throw NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageSentBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by name.
    int id;
    // The order is cb_select, cl_my, cl_my_content_with_quote, cr_my_content,
    // cv_my_content_with_quote, iv_my_content, iv_my_content_with_quote, view_chat_status,
    // view_quote. If only cl_my is absent, the search ends on the second lookup and no later id is
    // checked.
    missingId: {
      id = ResourceIds.cb_select;
      // The type argument is inferred from the variable, so a view with this id but a different
      // class throws ClassCastException here.
      AppCompatCheckBox cbSelect = ViewBindings.findChildViewById(rootView, id);
      if (cbSelect == null) {
        break missingId;
      }

      id = ResourceIds.cl_my;
      ConstraintLayout clMy = ViewBindings.findChildViewById(rootView, id);
      if (clMy == null) {
        break missingId;
      }

      id = ResourceIds.cl_my_content_with_quote;
      ConstraintLayout clMyContentWithQuote = ViewBindings.findChildViewById(rootView, id);
      if (clMyContentWithQuote == null) {
        break missingId;
      }

      id = ResourceIds.cr_my_content;
      CardView crMyContent = ViewBindings.findChildViewById(rootView, id);
      if (crMyContent == null) {
        break missingId;
      }

      id = ResourceIds.cv_my_content_with_quote;
      CardView cvMyContentWithQuote = ViewBindings.findChildViewById(rootView, id);
      if (cvMyContentWithQuote == null) {
        break missingId;
      }

      id = ResourceIds.iv_my_content;
      AppCompatImageView ivMyContent = ViewBindings.findChildViewById(rootView, id);
      if (ivMyContent == null) {
        break missingId;
      }

      id = ResourceIds.iv_my_content_with_quote;
      AppCompatImageView ivMyContentWithQuote = ViewBindings.findChildViewById(rootView, id);
      if (ivMyContentWithQuote == null) {
        break missingId;
      }

      // view_chat_status and view_quote are the same id constants bind uses for the received image
      // layout, but here they are searched only under this layout's root.
      id = ResourceIds.view_chat_status;
      ChatStatusView viewChatStatus = ViewBindings.findChildViewById(rootView, id);
      if (viewChatStatus == null) {
        break missingId;
      }

      id = ResourceIds.view_quote;
      ChatQuoteView viewQuote = ViewBindings.findChildViewById(rootView, id);
      if (viewQuote == null) {
        break missingId;
      }

      // Reached only when all nine lookups have returned a view.
      return new ItemImageSentBinding((ConstraintLayout) rootView, cbSelect, clMy,
          clMyContentWithQuote, crMyContent, cvMyContentWithQuote, ivMyContent,
          ivMyContentWithQuote, viewChatStatus, viewQuote);
    }
    // id holds the failed lookup's constant; its full resource name goes into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
