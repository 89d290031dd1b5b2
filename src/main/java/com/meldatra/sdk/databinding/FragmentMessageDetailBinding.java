/*
 * Binds the fragment_message_detail layout to fifteen typed fields: action buttons, an image view,
 * a media PlayerView, a scrollable text area, a load-failure container and several labels. Control
 * flows from either inflate overload into bind. bind looks up the fifteen children in declaration
 * order and passes them, with the root cast to ConstraintLayout, to the private constructor. A
 * view missing from the layout ends the lookup at that point and surfaces as a
 * NullPointerException naming its id, so a layout edit that drops or renames an id fails at bind
 * time rather than on first use.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.ImageTextView;

public final class FragmentMessageDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageTextView btnDelete;

  @NonNull
  public final ImageTextView btnForward;

  @NonNull
  public final ImageTextView btnSave;

  @NonNull
  public final ConstraintLayout clAll;

  @NonNull
  public final ConstraintLayout clLoadFail;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final PhotoView ivContent;

  @NonNull
  public final AppCompatImageView ivShareExternally;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final NestedScrollView svTextContent;

  @NonNull
  public final AppCompatTextView tvContent;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatTextView tvFileName;

  @NonNull
  public final AppCompatTextView tvMore;

  @NonNull
  public final AppCompatTextView tvTitle;

  private FragmentMessageDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageTextView btnDelete,
      @NonNull ImageTextView btnForward,
      @NonNull ImageTextView btnSave,
      @NonNull ConstraintLayout clAll,
      @NonNull ConstraintLayout clLoadFail,
      @NonNull AppCompatImageView ivBack,
      @NonNull PhotoView ivContent,
      @NonNull AppCompatImageView ivShareExternally,
      @NonNull PlayerView playerView,
      @NonNull NestedScrollView svTextContent,
      @NonNull AppCompatTextView tvContent,
      @NonNull AppCompatTextView tvDate,
      @NonNull AppCompatTextView tvFileName,
      @NonNull AppCompatTextView tvMore,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnForward = btnForward;
    this.btnSave = btnSave;
    this.clAll = clAll;
    this.clLoadFail = clLoadFail;
    this.ivBack = ivBack;
    this.ivContent = ivContent;
    this.ivShareExternally = ivShareExternally;
    this.playerView = playerView;
    this.svTextContent = svTextContent;
    this.tvContent = tvContent;
    this.tvDate = tvDate;
    this.tvFileName = tvFileName;
    this.tvMore = tvMore;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessageDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for callers without a container; the returned root is not attached to any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessageDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and calling addView separately keeps the inflated root as the
    // value to bind, since inflating with attach true returns the parent instead; parent must not
    // be null when attachToParent is true.
    View root = inflater.inflate(Layout2.fragment_message_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessageDetailBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a single exit for all fifteen checks: any null lookup breaks here
    // with id left at the failing view's id, skipping the constructor call.
    missingId: {
      id = ResourceIds.btn_delete;
      // The generic return type is inferred from the local's declared type, so a layout that uses
      // a different widget class under this id fails with ClassCastException, not the missing-view
      // exception.
      ImageTextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = ResourceIds.btn_forward;
      ImageTextView btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = ResourceIds.btn_save;
      ImageTextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = ResourceIds.cl_all;
      ConstraintLayout clAll = ViewBindings.findChildViewById(rootView, id);
      if (clAll == null) {
        break missingId;
      }

      id = ResourceIds.cl_load_fail;
      ConstraintLayout clLoadFail = ViewBindings.findChildViewById(rootView, id);
      if (clLoadFail == null) {
        break missingId;
      }

      id = ResourceIds.iv_back;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = ResourceIds.iv_content;
      // Declared as PhotoView, so the view under iv_content must be that class or a subclass.
      PhotoView ivContent = ViewBindings.findChildViewById(rootView, id);
      if (ivContent == null) {
        break missingId;
      }

      id = ResourceIds.iv_share_externally;
      AppCompatImageView ivShareExternally = ViewBindings.findChildViewById(rootView, id);
      if (ivShareExternally == null) {
        break missingId;
      }

      id = ResourceIds.player_view;
      // The order of these lookups decides which id is reported when several are absent: if both
      // player_view and tv_title are missing, only player_view is named.
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = ResourceIds.sv_text_content;
      NestedScrollView svTextContent = ViewBindings.findChildViewById(rootView, id);
      if (svTextContent == null) {
        break missingId;
      }

      id = ResourceIds.tv_content;
      AppCompatTextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = ResourceIds.tv_date;
      AppCompatTextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = ResourceIds.tv_file_name;
      AppCompatTextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = ResourceIds.tv_more;
      AppCompatTextView tvMore = ViewBindings.findChildViewById(rootView, id);
      if (tvMore == null) {
        break missingId;
      }

      id = ResourceIds.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order; several parameters share a
      // type, so a swap would still compile and bind the wrong views.
      return new FragmentMessageDetailBinding((ConstraintLayout) rootView, btnDelete, btnForward, btnSave, clAll, clLoadFail, ivBack, ivContent, ivShareExternally, playerView, svTextContent, tvContent, tvDate, tvFileName, tvMore, tvTitle);
    }
    // For example, a layout without tv_more yields a message ending in id/tv_more, after the
    // thirteen preceding lookups succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
