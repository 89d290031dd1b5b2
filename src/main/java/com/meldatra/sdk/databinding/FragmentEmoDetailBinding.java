/*
 * Binds the emo-detail fragment layout to typed fields for a zoomable PhotoView and a title bar.
 * inflate creates the layout and hands its root to bind. bind checks iv_emo and then title_bar,
 * throws a NullPointerException naming the first one it cannot find, and otherwise builds the
 * instance with the root cast to ConstraintLayout.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentEmoDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PhotoView ivEmo;

  @NonNull
  public final CommonTitleBar titleBar;

  private FragmentEmoDetailBinding(@NonNull ConstraintLayout rootView, @NonNull PhotoView ivEmo,
      @NonNull CommonTitleBar titleBar) {
    this.rootView = rootView;
    this.ivEmo = ivEmo;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEmoDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEmoDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView call below, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(Layout2.fragment_emo_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEmoDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ResourceIds.iv_emo;
      // iv_emo is checked first, so if both views are absent, only iv_emo appears in the
      // exception.
      PhotoView ivEmo = ViewBindings.findChildViewById(rootView, id);
      if (ivEmo == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // Cast only after both lookups succeed, so a root of any other type fails with a
      // ClassCastException.
      return new FragmentEmoDetailBinding((ConstraintLayout) rootView, ivEmo, titleBar);
    }
    // Example: with iv_emo present and title_bar absent, id holds ResourceIds.title_bar, and the
    // message ends with that id's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
