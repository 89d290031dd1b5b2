/*
 * Collects thirteen child views of Layout2.fragment_collect_detail_page into typed fields: three
 * ConstraintLayout containers, two image views, a Lottie animation view, a Media3 PlayerView, a
 * NestedScrollView, four text views and a WaveformView. The inflate overloads create the root and
 * hand it to bind, which looks the thirteen ids up one by one. An instance is built only when
 * every one of them is present and the root is a ConstraintLayout. Holders of the binding can
 * therefore read any field without a null check.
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

import com.airbnb.lottie.LottieAnimationView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.WaveformView;

public final class FragmentCollectDetailPageBinding implements ViewBinding {
  /**
   * Root handed back by getRoot; it is stored privately and exposed only through that method.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAudioContent;

  @NonNull
  public final ConstraintLayout clLoadFail;

  @NonNull
  public final ConstraintLayout clPageRoot;

  @NonNull
  public final AppCompatImageView ivAudioStatus;

  @NonNull
  public final AppCompatImageView ivContent;

  @NonNull
  public final LottieAnimationView lottieView;

  /**
   * Typed as the Media3 PlayerView, so the view with ResourceIds.player_view must be that class or
   * a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final NestedScrollView svTextContent;

  @NonNull
  public final AppCompatTextView tvAudioSeconds;

  @NonNull
  public final AppCompatTextView tvContent;

  @NonNull
  public final AppCompatTextView tvFileName;

  @NonNull
  public final AppCompatTextView tvMore;

  /**
   * Typed as WaveformView, so the matching view must be of that type for bind to succeed.
   */
  @NonNull
  public final WaveformView viewAudioWave;

  private FragmentCollectDetailPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAudioContent,
      @NonNull ConstraintLayout clLoadFail,
      @NonNull ConstraintLayout clPageRoot,
      @NonNull AppCompatImageView ivAudioStatus,
      @NonNull AppCompatImageView ivContent,
      @NonNull LottieAnimationView lottieView,
      @NonNull PlayerView playerView,
      @NonNull NestedScrollView svTextContent,
      @NonNull AppCompatTextView tvAudioSeconds,
      @NonNull AppCompatTextView tvContent,
      @NonNull AppCompatTextView tvFileName,
      @NonNull AppCompatTextView tvMore,
      @NonNull WaveformView viewAudioWave) {
    this.rootView = rootView;
    this.clAudioContent = clAudioContent;
    this.clLoadFail = clLoadFail;
    this.clPageRoot = clPageRoot;
    this.ivAudioStatus = ivAudioStatus;
    this.ivContent = ivContent;
    this.lottieView = lottieView;
    this.playerView = playerView;
    this.svTextContent = svTextContent;
    this.tvAudioSeconds = tvAudioSeconds;
    this.tvContent = tvContent;
    this.tvFileName = tvFileName;
    this.tvMore = tvMore;
    this.viewAudioWave = viewAudioWave;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectDetailPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation without a parent; the root of the returned binding is not in any view
    // tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCollectDetailPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the inflated root rather than parent, which
    // bind needs because it casts that root.
    View root = inflater.inflate(Layout2.fragment_collect_detail_page, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectDetailPageBinding bind(@NonNull View rootView) {
    int id;
    // Thirteen lookups run in field order and the first miss ends the block; if only lottieView is
    // absent, the ids before it were all found, id holds ResourceIds.lottieView, and player_view
    // through view_audio_wave are never searched.
    missingId: {
      id = ResourceIds.cl_audio_content;
      ConstraintLayout clAudioContent = ViewBindings.findChildViewById(rootView, id);
      if (clAudioContent == null) {
        break missingId;
      }

      id = ResourceIds.cl_load_fail;
      ConstraintLayout clLoadFail = ViewBindings.findChildViewById(rootView, id);
      if (clLoadFail == null) {
        break missingId;
      }

      id = ResourceIds.cl_page_root;
      ConstraintLayout clPageRoot = ViewBindings.findChildViewById(rootView, id);
      if (clPageRoot == null) {
        break missingId;
      }

      id = ResourceIds.iv_audio_status;
      AppCompatImageView ivAudioStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivAudioStatus == null) {
        break missingId;
      }

      id = ResourceIds.iv_content;
      AppCompatImageView ivContent = ViewBindings.findChildViewById(rootView, id);
      if (ivContent == null) {
        break missingId;
      }

      id = ResourceIds.lottieView;
      LottieAnimationView lottieView = ViewBindings.findChildViewById(rootView, id);
      if (lottieView == null) {
        break missingId;
      }

      id = ResourceIds.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = ResourceIds.sv_text_content;
      NestedScrollView svTextContent = ViewBindings.findChildViewById(rootView, id);
      if (svTextContent == null) {
        break missingId;
      }

      id = ResourceIds.tv_audio_seconds;
      AppCompatTextView tvAudioSeconds = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioSeconds == null) {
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

      id = ResourceIds.tv_more;
      AppCompatTextView tvMore = ViewBindings.findChildViewById(rootView, id);
      if (tvMore == null) {
        break missingId;
      }

      id = ResourceIds.view_audio_wave;
      WaveformView viewAudioWave = ViewBindings.findChildViewById(rootView, id);
      if (viewAudioWave == null) {
        break missingId;
      }

      // All thirteen children are non-null here; only the root cast can still fail, with
      // ClassCastException if the top view is not a ConstraintLayout.
      return new FragmentCollectDetailPageBinding((ConstraintLayout) rootView, clAudioContent, clLoadFail, clPageRoot, ivAudioStatus, ivContent, lottieView, playerView, svTextContent, tvAudioSeconds, tvContent, tvFileName, tvMore, viewAudioWave);
    }
    // Reached only through a break; the numeric id is turned into its resource name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
