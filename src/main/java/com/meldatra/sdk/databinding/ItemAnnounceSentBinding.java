/*
 * Gives typed, non-null access to the twelve views of the Layout2.item_announce_sent row, whose
 * root is a ConstraintLayout. These include a nested ItemMessageBaseBinding for an included
 * layout. Unlike ItemAnnounceReceivedBinding it has no image, name or role views, and its content
 * containers and text use the clMy and tvMyContent ids. inflate builds the tree and calls bind.
 * bind resolves each id in a fixed order and creates the binding only when none is missing;
 * otherwise it throws a NullPointerException naming the first absent id.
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

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class ItemAnnounceSentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding built from the view found under ResourceIds.baseLayout; the included layout's
   * children are reached through it instead of through this class.
   */
  @NonNull
  public final ItemMessageBaseBinding baseLayout;

  @NonNull
  public final AppCompatCheckBox cbSelect;

  @NonNull
  public final ConstraintLayout clMy;

  @NonNull
  public final ConstraintLayout clMyContent;

  @NonNull
  public final ConstraintLayout clSeeMore;

  @NonNull
  public final AppCompatImageView ivSeeMore;

  @NonNull
  public final AppCompatTextView tvAnnounceTitle;

  @NonNull
  public final AppCompatTextView tvMyContent;

  @NonNull
  public final AppCompatTextView tvSeeMore;

  @NonNull
  public final com.meldatra.ui.common.widget.ChatStatusView viewChatStatus;

  /**
   * Declared as a plain View, so callers get only View methods here.
   */
  @NonNull
  public final View viewLine;

  @NonNull
  public final com.meldatra.ui.common.widget.ChatQuoteView viewQuote;

  /**
   * Private; bind alone calls it, after every lookup has succeeded, passing the root cast to
   * ConstraintLayout and the children in field order.
   */
  private ItemAnnounceSentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemMessageBaseBinding baseLayout, @NonNull AppCompatCheckBox cbSelect,
      @NonNull ConstraintLayout clMy, @NonNull ConstraintLayout clMyContent,
      @NonNull ConstraintLayout clSeeMore, @NonNull AppCompatImageView ivSeeMore,
      @NonNull AppCompatTextView tvAnnounceTitle, @NonNull AppCompatTextView tvMyContent,
      @NonNull AppCompatTextView tvSeeMore,
      @NonNull com.meldatra.ui.common.widget.ChatStatusView viewChatStatus, @NonNull View viewLine,
      @NonNull com.meldatra.ui.common.widget.ChatQuoteView viewQuote) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.cbSelect = cbSelect;
    this.clMy = clMy;
    this.clMyContent = clMyContent;
    this.clSeeMore = clSeeMore;
    this.ivSeeMore = ivSeeMore;
    this.tvAnnounceTitle = tvAnnounceTitle;
    this.tvMyContent = tvMyContent;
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
  public static ItemAnnounceSentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates a detached row; with no parent, no layout params are derived from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAnnounceSentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, and attaching happens by hand below; if
    // attachToParent is true, a null parent makes addView throw a NullPointerException.
    View root = inflater.inflate(Layout2.item_announce_sent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAnnounceSentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // A null lookup breaks out of this labeled block and skips the constructor, with id holding
    // the id that failed. For example, if cb_select is found but cl_my is missing, the message
    // names cl_my, and cl_my_content and the ids after it are not checked.
    missingId: {
      id = ResourceIds.baseLayout;
      View baseLayout = ViewBindings.findChildViewById(rootView, id);
      if (baseLayout == null) {
        break missingId;
      }
      // Binding the include here, before cb_select is looked up, means a problem inside the
      // included layout is raised ahead of any of this row's own missing ids.
      ItemMessageBaseBinding binding_baseLayout = ItemMessageBaseBinding.bind(baseLayout);

      id = ResourceIds.cb_select;
      AppCompatCheckBox cbSelect = ViewBindings.findChildViewById(rootView, id);
      if (cbSelect == null) {
        break missingId;
      }

      id = ResourceIds.cl_my;
      ConstraintLayout clMy = ViewBindings.findChildViewById(rootView, id);
      if (clMy == null) {
        break missingId;
      }

      id = ResourceIds.cl_my_content;
      ConstraintLayout clMyContent = ViewBindings.findChildViewById(rootView, id);
      if (clMyContent == null) {
        break missingId;
      }

      id = ResourceIds.cl_see_more;
      ConstraintLayout clSeeMore = ViewBindings.findChildViewById(rootView, id);
      if (clSeeMore == null) {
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

      id = ResourceIds.tv_my_content;
      AppCompatTextView tvMyContent = ViewBindings.findChildViewById(rootView, id);
      if (tvMyContent == null) {
        break missingId;
      }

      id = ResourceIds.tv_see_more;
      AppCompatTextView tvSeeMore = ViewBindings.findChildViewById(rootView, id);
      if (tvSeeMore == null) {
        break missingId;
      }

      id = ResourceIds.view_chat_status;
      // The generic lookup takes its type from this variable, so a view of another class under
      // this id causes a ClassCastException rather than a null.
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

      // The cast fails with a ClassCastException if bind was given a root that is not a
      // ConstraintLayout.
      return new ItemAnnounceSentBinding((ConstraintLayout) rootView, binding_baseLayout, cbSelect,
          clMy, clMyContent, clSeeMore, ivSeeMore, tvAnnounceTitle, tvMyContent, tvSeeMore,
          viewChatStatus, viewLine, viewQuote);
    }
    // Resolves the failing id to its package:type/entry name so the exception says which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
