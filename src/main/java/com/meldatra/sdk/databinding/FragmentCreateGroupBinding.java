/*
 * Binds the create-group fragment layout to typed fields so callers can reach its ten required
 * child views without repeated lookups. A caller either calls inflate, which inflates the layout
 * and passes the new root to bind, or calls bind directly on a root it already has. bind looks up
 * each child in a fixed order and stops at the first one that is absent, throwing with that view's
 * resource name. Only when every view is found does it call the private constructor. An instance
 * holds nothing beyond the root and the views found under it when bind ran.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonEditText;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentCreateGroupBinding implements ViewBinding {
  /**
   * Kept private; callers reach the same ConstraintLayout through getRoot, after bind has cast the
   * root view to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnCreate;

  @NonNull
  public final ConstraintLayout clGroupContent;

  @NonNull
  public final ConstraintLayout clGroupInfo;

  @NonNull
  public final CommonEditText editText;

  @NonNull
  public final ShapeableImageView ivAvatar;

  @NonNull
  public final AppCompatImageView ivGallery;

  @NonNull
  public final ProgressBar pbInit;

  @NonNull
  public final RecyclerView rvMember;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvGroupCount;

  /**
   * Private, so bind is the only way to get an instance, and every argument has already been
   * checked non-null before it is stored.
   */
  private FragmentCreateGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCreate, @NonNull ConstraintLayout clGroupContent,
      @NonNull ConstraintLayout clGroupInfo, @NonNull CommonEditText editText,
      @NonNull ShapeableImageView ivAvatar, @NonNull AppCompatImageView ivGallery,
      @NonNull ProgressBar pbInit, @NonNull RecyclerView rvMember, @NonNull CommonTitleBar titleBar,
      @NonNull AppCompatTextView tvGroupCount) {
    this.rootView = rootView;
    this.btnCreate = btnCreate;
    this.clGroupContent = clGroupContent;
    this.clGroupInfo = clGroupInfo;
    this.editText = editText;
    this.ivAvatar = ivAvatar;
    this.ivGallery = ivGallery;
    this.pbInit = pbInit;
    this.rvMember = rvMember;
    this.titleBar = titleBar;
    this.tvGroupCount = tvGroupCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and the caller must add getRoot() to a
    // view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attaching, so parent here only supplies layout
    // parameters and the explicit addView below does the attaching; a true attachToParent with a
    // null parent fails at addView with a NullPointerException.
    View root = inflater.inflate(Layout2.fragment_create_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateGroupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Setting id before each lookup keeps it equal to the view being checked, so the code after
      // the block can name the exact view that was missing.
      id = ResourceIds.btn_create;
      // findChildViewById searches below rootView's children rather than matching rootView itself,
      // and it returns null when nothing matches or rootView is not a ViewGroup.
      AppCompatButton btnCreate = ViewBindings.findChildViewById(rootView, id);
      if (btnCreate == null) {
        break missingId;
      }

      id = ResourceIds.cl_group_content;
      ConstraintLayout clGroupContent = ViewBindings.findChildViewById(rootView, id);
      if (clGroupContent == null) {
        break missingId;
      }

      id = ResourceIds.cl_group_info;
      ConstraintLayout clGroupInfo = ViewBindings.findChildViewById(rootView, id);
      if (clGroupInfo == null) {
        break missingId;
      }

      id = ResourceIds.edit_text;
      CommonEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = ResourceIds.iv_avatar;
      ShapeableImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = ResourceIds.iv_gallery;
      AppCompatImageView ivGallery = ViewBindings.findChildViewById(rootView, id);
      if (ivGallery == null) {
        break missingId;
      }

      id = ResourceIds.pb_init;
      ProgressBar pbInit = ViewBindings.findChildViewById(rootView, id);
      if (pbInit == null) {
        break missingId;
      }

      id = ResourceIds.rv_member;
      RecyclerView rvMember = ViewBindings.findChildViewById(rootView, id);
      if (rvMember == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_group_count;
      AppCompatTextView tvGroupCount = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupCount == null) {
        break missingId;
      }

      // The cast runs only after all ten lookups have succeeded, so a root that is not a
      // ConstraintLayout fails here with a ClassCastException rather than with the missing-view
      // message.
      return new FragmentCreateGroupBinding((ConstraintLayout) rootView, btnCreate, clGroupContent,
          clGroupInfo, editText, ivAvatar, ivGallery, pbInit, rvMember, titleBar, tvGroupCount);
    }
    // Example: if iv_gallery is absent, the first five lookups succeed and id still holds
    // ResourceIds.iv_gallery, so the message ends with that id's full name in package:type/entry
    // form; the views after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
