/*
 * Binds the fragment_multimedia_file_detail_pager layout to seven typed fields: an image view, a
 * media player, scrollable text, a file name label, a progress bar and a load-failure container.
 * inflate hands its root to bind, which checks the seven ids in declaration order. bind constructs
 * the binding only when all seven are found; otherwise it throws naming the first missing id.
 * Nothing here shows or hides any of these views; it only exposes them.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class FragmentMultimediaFileDetailPagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clLoadFail;

  @NonNull
  public final PhotoView ivContent;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final NestedScrollView svTextContent;

  @NonNull
  public final AppCompatTextView tvContent;

  @NonNull
  public final AppCompatTextView tvFileName;

  /**
   * Only bind calls this, after confirming each child is non-null.
   */
  private FragmentMultimediaFileDetailPagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clLoadFail,
      @NonNull PhotoView ivContent,
      @NonNull PlayerView playerView,
      @NonNull ProgressBar progressBar,
      @NonNull NestedScrollView svTextContent,
      @NonNull AppCompatTextView tvContent,
      @NonNull AppCompatTextView tvFileName) {
    this.rootView = rootView;
    this.clLoadFail = clLoadFail;
    this.ivContent = ivContent;
    this.playerView = playerView;
    this.progressBar = progressBar;
    this.svTextContent = svTextContent;
    this.tvContent = tvContent;
    this.tvFileName = tvFileName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMultimediaFileDetailPagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root is not attached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMultimediaFileDetailPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so the inflated page root is what gets bound; addView
    // performs the attach and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(Layout2.fragment_multimedia_file_detail_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMultimediaFileDetailPagerBinding bind(@NonNull View rootView) {
    int id;
    // The id variable is assigned before each lookup, so on a break it identifies the missing
    // view; for example, if only tv_file_name is absent, six lookups pass and tv_file_name is
    // named.
    missingId: {
      id = ResourceIds.cl_load_fail;
      ConstraintLayout clLoadFail = ViewBindings.findChildViewById(rootView, id);
      if (clLoadFail == null) {
        break missingId;
      }

      id = ResourceIds.iv_content;
      // A different widget class under iv_content fails the generic assignment with
      // ClassCastException rather than reaching the missing-view path.
      PhotoView ivContent = ViewBindings.findChildViewById(rootView, id);
      if (ivContent == null) {
        break missingId;
      }

      id = ResourceIds.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = ResourceIds.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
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

      id = ResourceIds.tv_file_name;
      AppCompatTextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      return new FragmentMultimediaFileDetailPagerBinding((ConstraintLayout) rootView, clLoadFail, ivContent, playerView, progressBar, svTextContent, tvContent, tvFileName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
