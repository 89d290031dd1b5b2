/*
 * Wraps the sent-file chat item layout so that callers reach its checkbox, its two content
 * containers, the file and download icons, the file-name text, the status view and the quote view
 * through typed final fields instead of repeated lookups. Both inflate overloads build the view
 * tree and pass its root to bind. bind finds each child by resource ID in a fixed order and
 * creates the instance through the private constructor. bind can also be called on its own with a
 * view inflated elsewhere from the same layout. The first lookup that finds nothing ends the chain
 * with a NullPointerException naming that ID, so bind never returns a partly filled binding.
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

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.ChatQuoteView;
import com.meldatra.ui.common.widget.ChatStatusView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemFileSentBinding implements ViewBinding {
  /**
   * Top-level view of the layout, kept private and exposed only through getRoot, while the child
   * views are public fields.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbSelect;

  @NonNull
  public final ConstraintLayout clMyContent;

  @NonNull
  public final ConstraintLayout clMyFileContent;

  @NonNull
  public final AppCompatImageView ivDownload;

  @NonNull
  public final AppCompatImageView ivMyFile;

  @NonNull
  public final AppCompatTextView tvMyFile;

  @NonNull
  public final ChatStatusView viewChatStatus;

  @NonNull
  public final ChatQuoteView viewQuote;

  /**
   * Private, so instances come only from bind, which has already found every view passed in.
   */
  private ItemFileSentBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatCheckBox cbSelect,
      @NonNull ConstraintLayout clMyContent, @NonNull ConstraintLayout clMyFileContent,
      @NonNull AppCompatImageView ivDownload, @NonNull AppCompatImageView ivMyFile,
      @NonNull AppCompatTextView tvMyFile, @NonNull ChatStatusView viewChatStatus,
      @NonNull ChatQuoteView viewQuote) {
    this.rootView = rootView;
    this.cbSelect = cbSelect;
    this.clMyContent = clMyContent;
    this.clMyFileContent = clMyFileContent;
    this.ivDownload = ivDownload;
    this.ivMyFile = ivMyFile;
    this.tvMyFile = tvMyFile;
    this.viewChatStatus = viewChatStatus;
    this.viewQuote = viewQuote;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileSentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileSentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed while attach is forced to false, so the inflater can build layout
    // params from the parent without adding the view. With attach true the inflater would return
    // the parent, so attaching is done separately below, and bind always receives the layout's own
    // root.
    View root = inflater.inflate(Layout2.item_file_sent, parent, false);
    // Passing attachToParent as true requires a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileSentBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up. After a break it still names the view that was not found,
    // which the error message below depends on.
    int id;
    // Every failed lookup breaks out of this labeled block to the throw after it, so only a
    // complete set of views reaches the return inside.
    missingId: {
      id = ResourceIds.cb_select;
      // If a view with this ID exists but is not an AppCompatCheckBox, the cast throws
      // ClassCastException rather than the missing-view error.
      AppCompatCheckBox cbSelect = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbSelect == null) {
        break missingId;
      }

      id = ResourceIds.cl_my_content;
      ConstraintLayout clMyContent = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clMyContent == null) {
        break missingId;
      }

      id = ResourceIds.cl_my_file_content;
      ConstraintLayout clMyFileContent = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clMyFileContent == null) {
        break missingId;
      }

      id = ResourceIds.iv_download;
      AppCompatImageView ivDownload = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivDownload == null) {
        break missingId;
      }

      id = ResourceIds.iv_my_file;
      AppCompatImageView ivMyFile = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMyFile == null) {
        break missingId;
      }

      id = ResourceIds.tv_my_file;
      AppCompatTextView tvMyFile = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMyFile == null) {
        break missingId;
      }

      id = ResourceIds.view_chat_status;
      ChatStatusView viewChatStatus = (ChatStatusView) ViewBindings.findChildViewById(rootView, id);
      if (viewChatStatus == null) {
        break missingId;
      }

      id = ResourceIds.view_quote;
      ChatQuoteView viewQuote = (ChatQuoteView) ViewBindings.findChildViewById(rootView, id);
      if (viewQuote == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all eight children were found, so a root
      // of another type fails here.
      return new ItemFileSentBinding((ConstraintLayout) rootView, cbSelect, clMyContent,
          clMyFileContent, ivDownload, ivMyFile, tvMyFile, viewChatStatus, viewQuote);
    }
    // The numeric ID is turned into its resource name, so a missing tv_my_file is reported by its
    // package:id/entry name instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
