/*
 * Binds the item_file_received layout, whose ConstraintLayout root holds eleven required children.
 * They are a selection checkbox, two ConstraintLayout containers, image views named for download
 * and file, a rounded image, file, name and user role texts, a ChatStatusView and a ChatQuoteView.
 * Both inflate overloads hand the inflated root to bind, which resolves the children in a fixed
 * order and constructs the binding only when all are present. The fields are public and final, so
 * callers update the views through them but cannot swap in other views.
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

import com.makeramen.roundedimageview.RoundedImageView;
import com.meldatra.sdk.R;
import com.meldatra.ui.common.widget.ChatQuoteView;
import com.meldatra.ui.common.widget.ChatStatusView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemFileReceivedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbSelect;

  /**
   * This field and clOtherFileContent share the ConstraintLayout type with the root, but they are
   * separate children found by their own ids, not the root itself.
   */
  @NonNull
  public final ConstraintLayout clOtherContent;

  @NonNull
  public final ConstraintLayout clOtherFileContent;

  @NonNull
  public final AppCompatImageView ivDownload;

  @NonNull
  public final AppCompatImageView ivOtherFile;

  @NonNull
  public final RoundedImageView ivOtherImg;

  @NonNull
  public final AppCompatTextView tvOtherFile;

  @NonNull
  public final AppCompatTextView tvOtherName;

  @NonNull
  public final AppCompatTextView tvOtherUserRole;

  @NonNull
  public final ChatStatusView viewChatStatus;

  @NonNull
  public final ChatQuoteView viewQuote;

  /**
   * Private, so every instance comes from bind with all eleven views already checked as non-null.
   */
  private ItemFileReceivedBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox cbSelect, @NonNull ConstraintLayout clOtherContent,
      @NonNull ConstraintLayout clOtherFileContent, @NonNull AppCompatImageView ivDownload,
      @NonNull AppCompatImageView ivOtherFile, @NonNull RoundedImageView ivOtherImg,
      @NonNull AppCompatTextView tvOtherFile, @NonNull AppCompatTextView tvOtherName,
      @NonNull AppCompatTextView tvOtherUserRole, @NonNull ChatStatusView viewChatStatus,
      @NonNull ChatQuoteView viewQuote) {
    this.rootView = rootView;
    this.cbSelect = cbSelect;
    this.clOtherContent = clOtherContent;
    this.clOtherFileContent = clOtherFileContent;
    this.ivDownload = ivDownload;
    this.ivOtherFile = ivOtherFile;
    this.ivOtherImg = ivOtherImg;
    this.tvOtherFile = tvOtherFile;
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
  public static ItemFileReceivedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileReceivedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; it returns the layout root so bind can cast it, and
    // parent only supplies layout params. A null parent with attachToParent true throws at
    // addView.
    View root = inflater.inflate(R.layout.item_file_received, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileReceivedBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup below shares this one exit: on a null result, the break leaves id holding the
    // id just tried.
    missingId: {
      id = R.id.cb_select;
      AppCompatCheckBox cbSelect = ViewBindings.findChildViewById(rootView, id);
      if (cbSelect == null) {
        break missingId;
      }

      id = R.id.cl_other_content;
      ConstraintLayout clOtherContent = ViewBindings.findChildViewById(rootView, id);
      if (clOtherContent == null) {
        break missingId;
      }

      id = R.id.cl_other_file_content;
      ConstraintLayout clOtherFileContent = ViewBindings.findChildViewById(rootView, id);
      if (clOtherFileContent == null) {
        break missingId;
      }

      id = R.id.iv_download;
      AppCompatImageView ivDownload = ViewBindings.findChildViewById(rootView, id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.iv_other_file;
      AppCompatImageView ivOtherFile = ViewBindings.findChildViewById(rootView, id);
      if (ivOtherFile == null) {
        break missingId;
      }

      id = R.id.iv_other_img;
      RoundedImageView ivOtherImg = ViewBindings.findChildViewById(rootView, id);
      if (ivOtherImg == null) {
        break missingId;
      }

      id = R.id.tv_other_file;
      AppCompatTextView tvOtherFile = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherFile == null) {
        break missingId;
      }

      id = R.id.tv_other_name;
      AppCompatTextView tvOtherName = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherName == null) {
        break missingId;
      }

      id = R.id.tv_other_user_role;
      AppCompatTextView tvOtherUserRole = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherUserRole == null) {
        break missingId;
      }

      id = R.id.view_chat_status;
      ChatStatusView viewChatStatus = ViewBindings.findChildViewById(rootView, id);
      if (viewChatStatus == null) {
        break missingId;
      }

      // This is the last check. If only view_quote is absent, the ten earlier lookups all succeed,
      // id ends as view_quote's id, and the exception names it.
      id = R.id.view_quote;
      ChatQuoteView viewQuote = ViewBindings.findChildViewById(rootView, id);
      if (viewQuote == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; a root of another type throws
      // ClassCastException here even though every child was found.
      return new ItemFileReceivedBinding((ConstraintLayout) rootView, cbSelect, clOtherContent,
          clOtherFileContent, ivDownload, ivOtherFile, ivOtherImg, tvOtherFile, tvOtherName,
          tvOtherUserRole, viewChatStatus, viewQuote);
    }
    // getResourceName resolves the id to its full resource name, so the NullPointerException
    // message names the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
