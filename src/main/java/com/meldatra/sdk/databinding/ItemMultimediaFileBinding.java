/*
 * Binds Layout2.item_multimedia_file, whose root holds four image views, three text views and a
 * WaveformView. inflate builds the tree and passes its root to bind; bind resolves all eight
 * children by ID in a fixed order and builds the holder only once each is found. The fields are
 * final, so a holder stays tied to the tree it was bound to.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.WaveformView;

public final class ItemMultimediaFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivFile;

  @NonNull
  public final AppCompatImageView ivFileType;

  @NonNull
  public final AppCompatImageView ivImage;

  @NonNull
  public final AppCompatImageView ivPlay;

  @NonNull
  public final AppCompatTextView tvFile;

  @NonNull
  public final AppCompatTextView tvSeconds;

  @NonNull
  public final AppCompatTextView tvText;

  /**
   * Typed as WaveformView, so a child with view_my_wave of another class throws ClassCastException
   * on assignment in bind.
   */
  @NonNull
  public final WaveformView viewMyWave;

  private ItemMultimediaFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivFile,
      @NonNull AppCompatImageView ivFileType,
      @NonNull AppCompatImageView ivImage,
      @NonNull AppCompatImageView ivPlay,
      @NonNull AppCompatTextView tvFile,
      @NonNull AppCompatTextView tvSeconds,
      @NonNull AppCompatTextView tvText,
      @NonNull WaveformView viewMyWave) {
    this.rootView = rootView;
    this.ivFile = ivFile;
    this.ivFileType = ivFileType;
    this.ivImage = ivImage;
    this.ivPlay = ivPlay;
    this.tvFile = tvFile;
    this.tvSeconds = tvSeconds;
    this.tvText = tvText;
    this.viewMyWave = viewMyWave;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMultimediaFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached variant: no parent, no parent layout params, and nothing added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMultimediaFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so this call returns it; attaching happens next only if
    // asked, and then parent must be non-null.
    View root = inflater.inflate(Layout2.item_multimedia_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMultimediaFileBinding bind(@NonNull View rootView) {
    int id;
    // Eight lookups share one error exit. Each sets id first, so a break leaves id at the failing
    // lookup; with tv_seconds and view_my_wave both absent, the search stops at tv_seconds and
    // view_my_wave is never checked.
    missingId: {
      id = ResourceIds.iv_file;
      AppCompatImageView ivFile = ViewBindings.findChildViewById(rootView, id);
      if (ivFile == null) {
        break missingId;
      }

      id = ResourceIds.iv_file_type;
      AppCompatImageView ivFileType = ViewBindings.findChildViewById(rootView, id);
      if (ivFileType == null) {
        break missingId;
      }

      id = ResourceIds.iv_image;
      AppCompatImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = ResourceIds.iv_play;
      AppCompatImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = ResourceIds.tv_file;
      AppCompatTextView tvFile = ViewBindings.findChildViewById(rootView, id);
      if (tvFile == null) {
        break missingId;
      }

      id = ResourceIds.tv_seconds;
      AppCompatTextView tvSeconds = ViewBindings.findChildViewById(rootView, id);
      if (tvSeconds == null) {
        break missingId;
      }

      id = ResourceIds.tv_text;
      AppCompatTextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = ResourceIds.view_my_wave;
      WaveformView viewMyWave = ViewBindings.findChildViewById(rootView, id);
      if (viewMyWave == null) {
        break missingId;
      }

      // All eight views are present; the cast assumes the layout's root is a ConstraintLayout.
      return new ItemMultimediaFileBinding((ConstraintLayout) rootView, ivFile, ivFileType, ivImage, ivPlay, tvFile, tvSeconds, tvText, viewMyWave);
    }
    // Reached only through a break; the resource name of id identifies the missing child in the
    // thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
