/*
 * Binds the 22 child views of the fragment_quick_reply_edit layout into final fields under a
 * LinearLayout root. The fields are two buttons, a function bar, two text inputs, attachment
 * frames and images, a tab layout, a title bar, and several text views. The inflate overloads
 * create the tree from Layout2.fragment_quick_reply_edit, optionally attach it, and delegate to
 * bind. bind looks up each id from ResourceIds in field order and calls the private constructor
 * only if none is missing. Because every field is final and non-null, code using this binding
 * never has to check whether a view exists. A layout edit that removes or retypes a view fails at
 * bind time instead.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonFunctionBar;
import com.meldatra.ui.common.widget.CommonPrimaryButton;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentQuickReplyEditBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as LinearLayout; it is the same object given to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CommonPrimaryButton btnDelete;

  @NonNull
  public final CommonPrimaryButton btnSave;

  @NonNull
  public final CommonFunctionBar cfbCategory;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etText;

  /**
   * Both FrameLayout fields must be FrameLayout or a subclass in the layout; the generic lookup in
   * bind casts to this type and throws ClassCastException on a mismatch.
   */
  @NonNull
  public final FrameLayout flAttachmentBox;

  @NonNull
  public final FrameLayout flAttachmentFile;

  /**
   * groupAttachment and groupText are bound as LinearLayout, so the views under group_attachment
   * and group_text must be LinearLayouts. Any ViewGroup with another class fails the cast in bind.
   */
  @NonNull
  public final LinearLayout groupAttachment;

  @NonNull
  public final LinearLayout groupText;

  @NonNull
  public final ImageView ivAttachmentAdd;

  @NonNull
  public final ImageView ivAttachmentRemove;

  @NonNull
  public final ImageView ivAttachmentThumbnail;

  /**
   * A Material TabLayout; its class comes from the Material library, so the layout must declare
   * that widget or a subclass under tab_type.
   */
  @NonNull
  public final TabLayout tabType;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final TextView tvAttachmentLabel;

  @NonNull
  public final TextView tvAttachmentName;

  @NonNull
  public final TextView tvAttachmentSize;

  @NonNull
  public final TextView tvNameCounter;

  @NonNull
  public final TextView tvNameError;

  @NonNull
  public final TextView tvTextCounter;

  @NonNull
  public final TextView tvTextError;

  @NonNull
  public final TextView tvTypeLabel;

  /**
   * Private; only bind calls it, and only after checking each of the 22 child references for null.
   */
  private FragmentQuickReplyEditBinding(@NonNull LinearLayout rootView,
      @NonNull CommonPrimaryButton btnDelete, @NonNull CommonPrimaryButton btnSave,
      @NonNull CommonFunctionBar cfbCategory, @NonNull EditText etName, @NonNull EditText etText,
      @NonNull FrameLayout flAttachmentBox, @NonNull FrameLayout flAttachmentFile,
      @NonNull LinearLayout groupAttachment, @NonNull LinearLayout groupText,
      @NonNull ImageView ivAttachmentAdd, @NonNull ImageView ivAttachmentRemove,
      @NonNull ImageView ivAttachmentThumbnail, @NonNull TabLayout tabType,
      @NonNull CommonTitleBar titleBar, @NonNull TextView tvAttachmentLabel,
      @NonNull TextView tvAttachmentName, @NonNull TextView tvAttachmentSize,
      @NonNull TextView tvNameCounter, @NonNull TextView tvNameError,
      @NonNull TextView tvTextCounter, @NonNull TextView tvTextError,
      @NonNull TextView tvTypeLabel) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnSave = btnSave;
    this.cfbCategory = cfbCategory;
    this.etName = etName;
    this.etText = etText;
    this.flAttachmentBox = flAttachmentBox;
    this.flAttachmentFile = flAttachmentFile;
    this.groupAttachment = groupAttachment;
    this.groupText = groupText;
    this.ivAttachmentAdd = ivAttachmentAdd;
    this.ivAttachmentRemove = ivAttachmentRemove;
    this.ivAttachmentThumbnail = ivAttachmentThumbnail;
    this.tabType = tabType;
    this.titleBar = titleBar;
    this.tvAttachmentLabel = tvAttachmentLabel;
    this.tvAttachmentName = tvAttachmentName;
    this.tvAttachmentSize = tvAttachmentSize;
    this.tvNameCounter = tvNameCounter;
    this.tvNameError = tvNameError;
    this.tvTextCounter = tvTextCounter;
    this.tvTextError = tvTextError;
    this.tvTypeLabel = tvTypeLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attach, so the root is returned detached and without parent
   * layout params.
   */
  @NonNull
  public static FragmentQuickReplyEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuickReplyEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params. Passing false keeps the returned view as this
    // layout's own root; with true, the inflater would return the parent, and the LinearLayout
    // cast in bind would apply to the wrong view.
    View root = inflater.inflate(Layout2.fragment_quick_reply_edit, parent, false);
    // When attachToParent is true, parent must be non-null; a null parent throws a
    // NullPointerException at addView before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups happen after the optional attach, so both paths bind the same root and give the same
    // result.
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds all 22 ids and whose root is a LinearLayout, not only a tree
   * made by inflate.
   */
  @NonNull
  public static FragmentQuickReplyEditBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds the id reported in the exception.
    int id;
    missingId: {
      // The check order is fixed by this sequence. For example, if tv_name_error and tv_type_label
      // are both missing, only tv_name_error is reported, because it comes earlier.
      id = ResourceIds.btn_delete;
      CommonPrimaryButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = ResourceIds.btn_save;
      CommonPrimaryButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = ResourceIds.cfb_category;
      CommonFunctionBar cfbCategory = ViewBindings.findChildViewById(rootView, id);
      if (cfbCategory == null) {
        break missingId;
      }

      id = ResourceIds.et_name;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = ResourceIds.et_text;
      EditText etText = ViewBindings.findChildViewById(rootView, id);
      if (etText == null) {
        break missingId;
      }

      id = ResourceIds.fl_attachment_box;
      FrameLayout flAttachmentBox = ViewBindings.findChildViewById(rootView, id);
      if (flAttachmentBox == null) {
        break missingId;
      }

      id = ResourceIds.fl_attachment_file;
      FrameLayout flAttachmentFile = ViewBindings.findChildViewById(rootView, id);
      if (flAttachmentFile == null) {
        break missingId;
      }

      id = ResourceIds.group_attachment;
      LinearLayout groupAttachment = ViewBindings.findChildViewById(rootView, id);
      if (groupAttachment == null) {
        break missingId;
      }

      id = ResourceIds.group_text;
      LinearLayout groupText = ViewBindings.findChildViewById(rootView, id);
      if (groupText == null) {
        break missingId;
      }

      id = ResourceIds.iv_attachment_add;
      ImageView ivAttachmentAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachmentAdd == null) {
        break missingId;
      }

      id = ResourceIds.iv_attachment_remove;
      ImageView ivAttachmentRemove = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachmentRemove == null) {
        break missingId;
      }

      id = ResourceIds.iv_attachment_thumbnail;
      ImageView ivAttachmentThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachmentThumbnail == null) {
        break missingId;
      }

      id = ResourceIds.tab_type;
      // The generic lookup casts the view to TabLayout; a different widget under tab_type throws
      // ClassCastException here instead of the missing-view exception below.
      TabLayout tabType = ViewBindings.findChildViewById(rootView, id);
      if (tabType == null) {
        break missingId;
      }

      // title_bar is also resolved by the other bindings; each binding searches only its own root,
      // so the ids do not clash.
      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_attachment_label;
      TextView tvAttachmentLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachmentLabel == null) {
        break missingId;
      }

      id = ResourceIds.tv_attachment_name;
      TextView tvAttachmentName = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachmentName == null) {
        break missingId;
      }

      id = ResourceIds.tv_attachment_size;
      TextView tvAttachmentSize = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachmentSize == null) {
        break missingId;
      }

      id = ResourceIds.tv_name_counter;
      TextView tvNameCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvNameCounter == null) {
        break missingId;
      }

      id = ResourceIds.tv_name_error;
      TextView tvNameError = ViewBindings.findChildViewById(rootView, id);
      if (tvNameError == null) {
        break missingId;
      }

      id = ResourceIds.tv_text_counter;
      TextView tvTextCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvTextCounter == null) {
        break missingId;
      }

      id = ResourceIds.tv_text_error;
      TextView tvTextError = ViewBindings.findChildViewById(rootView, id);
      if (tvTextError == null) {
        break missingId;
      }

      id = ResourceIds.tv_type_label;
      TextView tvTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeLabel == null) {
        break missingId;
      }

      // Reached only once all 22 lookups have succeeded. The root must also be a LinearLayout, or
      // this cast throws ClassCastException.
      return new FragmentQuickReplyEditBinding((LinearLayout) rootView, btnDelete, btnSave,
          cfbCategory, etName, etText, flAttachmentBox, flAttachmentFile, groupAttachment, groupText,
          ivAttachmentAdd, ivAttachmentRemove, ivAttachmentThumbnail, tabType, titleBar,
          tvAttachmentLabel, tvAttachmentName, tvAttachmentSize, tvNameCounter, tvNameError,
          tvTextCounter, tvTextError, tvTypeLabel);
    }
    // getResourceName turns the failing id into a package:type/entry name, for example
    // package:id/tab_type, so the message points to the exact element.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here makes any layout mismatch show up as soon as the binding is created, not later
    // when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
