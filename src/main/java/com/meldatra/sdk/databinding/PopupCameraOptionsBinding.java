/*
 * Binds the Layout2.popup_camera_options view tree to two LinearLayout children. inflate builds
 * the root, optionally attaches it to parent, and calls bind. bind finds ll_photo_option and then
 * ll_video_option, and constructs the binding only when both exist; otherwise it throws, naming
 * the missing one.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class PopupCameraOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llPhotoOption;

  @NonNull
  public final LinearLayout llVideoOption;

  private PopupCameraOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llPhotoOption,
      @NonNull LinearLayout llVideoOption) {
    this.rootView = rootView;
    this.llPhotoOption = llPhotoOption;
    this.llVideoOption = llVideoOption;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupCameraOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupCameraOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the layout parameters here. The addView below performs the attach and
    // needs parent to be non-null.
    View root = inflater.inflate(Layout2.popup_camera_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupCameraOptionsBinding bind(@NonNull View rootView) {
    int id;
    // If ll_photo_option is missing, ll_video_option is never looked up, so the exception names
    // ll_photo_option even when both are absent.
    missingId: {
      id = ResourceIds.ll_photo_option;
      LinearLayout llPhotoOption = ViewBindings.findChildViewById(rootView, id);
      if (llPhotoOption == null) {
        break missingId;
      }

      id = ResourceIds.ll_video_option;
      LinearLayout llVideoOption = ViewBindings.findChildViewById(rootView, id);
      if (llVideoOption == null) {
        break missingId;
      }

      // Requires a ConstraintLayout as the layout root; any other root class fails this cast.
      return new PopupCameraOptionsBinding((ConstraintLayout) rootView, llPhotoOption, llVideoOption);
    }
    // Reached only through a break, with id holding the ID of the LinearLayout that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
