/*
 * Binds a feedback form layout to thirteen typed child views and its root, including two editable
 * text fields and three nested ConstraintLayout containers. Callers either inflate, which creates
 * the tree and forwards its root to bind, or call bind on an existing view. bind walks the
 * thirteen ids in a fixed order and returns an instance only when every view is present. Otherwise
 * it throws with the first missing id's resource name. Field references are final once
 * constructed.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.LayoutIds;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentSettingFeedbackBinding implements ViewBinding {
  /**
   * Private so the root is reached only through getRoot, which returns it typed as
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btSend;

  @NonNull
  public final AppCompatEditText etContactType;

  @NonNull
  public final AppCompatEditText etFeedback;

  @NonNull
  public final AppCompatImageView ivChooseImage;

  @NonNull
  public final ConstraintLayout layoutAddImage;

  @NonNull
  public final ConstraintLayout layoutContactType;

  @NonNull
  public final ConstraintLayout layoutFeedback;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvAdd;

  @NonNull
  public final AppCompatTextView tvAddImage;

  @NonNull
  public final AppCompatTextView tvContactType;

  @NonNull
  public final AppCompatTextView tvFeedbackCount;

  @NonNull
  public final AppCompatTextView tvFeedbackTitle;

  /**
   * Thirteen views arrive in the order bind resolves them; groups share types (two
   * AppCompatEditText, three ConstraintLayout, five AppCompatTextView), so any reordering here
   * must be mirrored in the call in bind or views land in the wrong fields without a compile
   * error.
   */
  private FragmentSettingFeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btSend, @NonNull AppCompatEditText etContactType,
      @NonNull AppCompatEditText etFeedback, @NonNull AppCompatImageView ivChooseImage,
      @NonNull ConstraintLayout layoutAddImage, @NonNull ConstraintLayout layoutContactType,
      @NonNull ConstraintLayout layoutFeedback, @NonNull CommonTitleBar titleBar,
      @NonNull AppCompatTextView tvAdd, @NonNull AppCompatTextView tvAddImage,
      @NonNull AppCompatTextView tvContactType, @NonNull AppCompatTextView tvFeedbackCount,
      @NonNull AppCompatTextView tvFeedbackTitle) {
    this.rootView = rootView;
    this.btSend = btSend;
    this.etContactType = etContactType;
    this.etFeedback = etFeedback;
    this.ivChooseImage = ivChooseImage;
    this.layoutAddImage = layoutAddImage;
    this.layoutContactType = layoutContactType;
    this.layoutFeedback = layoutFeedback;
    this.titleBar = titleBar;
    this.tvAdd = tvAdd;
    this.tvAddImage = tvAddImage;
    this.tvContactType = tvContactType;
    this.tvFeedbackCount = tvFeedbackCount;
    this.tvFeedbackTitle = tvFeedbackTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params are not derived from any parent and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given with attach false so layout params come from the parent, while the
    // returned view stays the layout root rather than the parent.
    View root = inflater.inflate(LayoutIds.fragment_setting_feedback, parent, false);
    // A true flag requires a non-null parent, because addView is invoked on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingFeedbackBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // The labeled block lets every failed lookup share one exit: break jumps past the constructor
    // call to the throw, where id still names the failing lookup.
    missingId: {
      id = ResourceIds.bt_send;
      AppCompatButton btSend = ViewBindings.findChildViewById(rootView, id);
      if (btSend == null) {
        break missingId;
      }

      id = ResourceIds.et_contact_type;
      // The assignment casts the generic lookup result to AppCompatEditText, so a view with this
      // id but an incompatible class fails here with a ClassCastException rather than the
      // missing-view message.
      AppCompatEditText etContactType = ViewBindings.findChildViewById(rootView, id);
      if (etContactType == null) {
        break missingId;
      }

      id = ResourceIds.et_feedback;
      AppCompatEditText etFeedback = ViewBindings.findChildViewById(rootView, id);
      if (etFeedback == null) {
        break missingId;
      }

      id = ResourceIds.iv_choose_image;
      AppCompatImageView ivChooseImage = ViewBindings.findChildViewById(rootView, id);
      if (ivChooseImage == null) {
        break missingId;
      }

      id = ResourceIds.layout_add_image;
      ConstraintLayout layoutAddImage = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddImage == null) {
        break missingId;
      }

      id = ResourceIds.layout_contact_type;
      ConstraintLayout layoutContactType = ViewBindings.findChildViewById(rootView, id);
      if (layoutContactType == null) {
        break missingId;
      }

      id = ResourceIds.layout_feedback;
      ConstraintLayout layoutFeedback = ViewBindings.findChildViewById(rootView, id);
      if (layoutFeedback == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_add;
      AppCompatTextView tvAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvAdd == null) {
        break missingId;
      }

      id = ResourceIds.tv_add_image;
      AppCompatTextView tvAddImage = ViewBindings.findChildViewById(rootView, id);
      if (tvAddImage == null) {
        break missingId;
      }

      id = ResourceIds.tv_contact_type;
      AppCompatTextView tvContactType = ViewBindings.findChildViewById(rootView, id);
      if (tvContactType == null) {
        break missingId;
      }

      id = ResourceIds.tv_feedback_count;
      AppCompatTextView tvFeedbackCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedbackCount == null) {
        break missingId;
      }

      id = ResourceIds.tv_feedback_title;
      AppCompatTextView tvFeedbackTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedbackTitle == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups are non-null; the cast requires the root passed to
      // bind to be a ConstraintLayout.
      return new FragmentSettingFeedbackBinding((ConstraintLayout) rootView, btSend,
          etContactType, etFeedback, ivChooseImage, layoutAddImage, layoutContactType,
          layoutFeedback, titleBar, tvAdd, tvAddImage, tvContactType, tvFeedbackCount,
          tvFeedbackTitle);
    }
    // For example, if the first twelve lookups succeed and tv_feedback_title is absent, id equals
    // ResourceIds.tv_feedback_title, and its resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
