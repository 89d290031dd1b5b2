/*
 * Binds the fragment_multimedia_file_detail layout to fourteen typed fields: back navigation, a
 * ViewPager2, save, forward and delete buttons, a saving progress bar, and a media state row with
 * retry text. Both inflate overloads end in bind, which resolves the children in declaration order
 * and constructs the binding only when every one is present. Thirteen lookups take their ids from
 * ResourceIds and one, ll_media_state, takes its id from R.id. All fourteen go through the same
 * null check and error path.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.R;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.ImageTextView;

public final class FragmentMultimediaFileDetailBinding implements ViewBinding {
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
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivMultimedia;

  @NonNull
  public final AppCompatImageView ivShareExternally;

  @NonNull
  public final ConstraintLayout layoutBack;

  @NonNull
  public final LinearLayout llMediaState;

  @NonNull
  public final AppCompatTextView mediaRetry;

  @NonNull
  public final ProgressBar progressSaving;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final ViewPager2 viewPage;

  private FragmentMultimediaFileDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageTextView btnDelete,
      @NonNull ImageTextView btnForward,
      @NonNull ImageTextView btnSave,
      @NonNull ConstraintLayout clAll,
      @NonNull AppCompatImageView ivBack,
      @NonNull AppCompatImageView ivMultimedia,
      @NonNull AppCompatImageView ivShareExternally,
      @NonNull ConstraintLayout layoutBack,
      @NonNull LinearLayout llMediaState,
      @NonNull AppCompatTextView mediaRetry,
      @NonNull ProgressBar progressSaving,
      @NonNull AppCompatTextView tvDate,
      @NonNull AppCompatTextView tvTitle,
      @NonNull ViewPager2 viewPage) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnForward = btnForward;
    this.btnSave = btnSave;
    this.clAll = clAll;
    this.ivBack = ivBack;
    this.ivMultimedia = ivMultimedia;
    this.ivShareExternally = ivShareExternally;
    this.layoutBack = layoutBack;
    this.llMediaState = llMediaState;
    this.mediaRetry = mediaRetry;
    this.progressSaving = progressSaving;
    this.tvDate = tvDate;
    this.tvTitle = tvTitle;
    this.viewPage = viewPage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that was passed to bind, so callers can add it to a
    // hierarchy or return it from a fragment.
    return rootView;
  }

  @NonNull
  public static FragmentMultimediaFileDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no layout params are derived for the root and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMultimediaFileDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater keeps the inflated root as the value to bind, because
    // inflating with attach true returns the parent instead; the explicit addView then honours
    // attachToParent and needs parent to be non-null.
    View root = inflater.inflate(Layout2.fragment_multimedia_file_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMultimediaFileDetailBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this block with id still holding that view's id, so the
    // code after the block can name the first missing view.
    missingId: {
      id = ResourceIds.btn_delete;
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

      id = ResourceIds.iv_back;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = ResourceIds.iv_multimedia;
      // Typed as AppCompatImageView; the view under iv_multimedia must be that class or a
      // subclass, or the assignment throws ClassCastException.
      AppCompatImageView ivMultimedia = ViewBindings.findChildViewById(rootView, id);
      if (ivMultimedia == null) {
        break missingId;
      }

      id = ResourceIds.iv_share_externally;
      AppCompatImageView ivShareExternally = ViewBindings.findChildViewById(rootView, id);
      if (ivShareExternally == null) {
        break missingId;
      }

      id = ResourceIds.layout_back;
      ConstraintLayout layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      // This id comes from R.id rather than ResourceIds, but a missing ll_media_state is still
      // reported through the same break and message.
      id = R.id.ll_media_state;
      LinearLayout llMediaState = ViewBindings.findChildViewById(rootView, id);
      if (llMediaState == null) {
        break missingId;
      }

      id = ResourceIds.media_retry;
      AppCompatTextView mediaRetry = ViewBindings.findChildViewById(rootView, id);
      if (mediaRetry == null) {
        break missingId;
      }

      id = ResourceIds.progressSaving;
      ProgressBar progressSaving = ViewBindings.findChildViewById(rootView, id);
      if (progressSaving == null) {
        break missingId;
      }

      id = ResourceIds.tv_date;
      AppCompatTextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = ResourceIds.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = ResourceIds.view_page;
      ViewPager2 viewPage = ViewBindings.findChildViewById(rootView, id);
      if (viewPage == null) {
        break missingId;
      }

      // Several arguments share a type (ImageTextView, AppCompatImageView, ConstraintLayout,
      // AppCompatTextView), so their order must match the constructor exactly; a swap would
      // compile but bind the wrong views.
      return new FragmentMultimediaFileDetailBinding((ConstraintLayout) rootView, btnDelete, btnForward, btnSave, clAll, ivBack, ivMultimedia, ivShareExternally, layoutBack, llMediaState, mediaRetry, progressSaving, tvDate, tvTitle, viewPage);
    }
    // Example: if only view_page is missing, the thirteen earlier lookups succeed and the
    // exception message ends with the view_page resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
