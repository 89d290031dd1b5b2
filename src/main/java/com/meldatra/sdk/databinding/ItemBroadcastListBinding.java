/*
 * Gives typed access to the twenty-six child views of the item_broadcast_list layout, plus its
 * ConstraintLayout root. inflate creates the layout without attaching it, optionally adds it to
 * the parent, and hands the root to bind. bind resolves each child by resource ID in a fixed order
 * and leaves the labeled block at the first lookup that returns null. It then throws a
 * NullPointerException naming that ID; when every lookup succeeds it passes the views to the
 * private constructor. An instance exists only when every field refers to a non-null view under
 * the root, so callers can use the fields without null checks.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.WaveformView;

/**
 * View binding for {@code item_broadcast_list.xml}
 */
public final class ItemBroadcastListBinding implements ViewBinding {
  /**
   * Comes from the cast in bind, which runs after all lookups, so a root of any other class passes
   * every lookup and then fails with a ClassCastException.
   */
  private final ConstraintLayout rootView;

  /**
   * bind requires a child with this ID just like the visible views, so removing the barrier from
   * the layout makes binding throw.
   */
  public final Barrier barrierContent;

  public final AppCompatButton btnSend;

  public final AppCompatCheckBox checkbox;

  public final ConstraintLayout clOtherContent;

  public final ConstraintLayout clOtherFileContent;

  public final CardView cvContent;

  public final AppCompatImageView ivOtherFile;

  public final AppCompatImageView ivOtherStatus;

  public final AppCompatImageView ivTypeEmo;

  public final AppCompatImageView ivTypePic;

  public final AppCompatImageView ivVideo;

  public final ConstraintLayout llContentAudio;

  public final ConstraintLayout llContentEmo;

  public final ConstraintLayout llContentFile;

  public final ConstraintLayout llContentPic;

  public final ConstraintLayout llContentVideo;

  public final LottieAnimationView lottieView;

  public final AppCompatTextView tvContentTxt;

  public final AppCompatTextView tvOtherFile;

  public final AppCompatTextView tvOtherLeftSeconds;

  public final AppCompatTextView tvSendAlready;

  public final AppCompatTextView tvSendTarget;

  public final AppCompatTextView tvVideoSeconds;

  /**
   * Declared as a plain View, so whatever widget carries this ID is accepted.
   */
  public final View viewLine;

  public final View viewMask;

  public final WaveformView viewOtherWave;

  /**
   * Only bind calls this, passing views already known to be non-null in parameter order; several
   * parameters share a type, so swapping two of them in bind would still compile.
   */
  private ItemBroadcastListBinding(ConstraintLayout rootView,
      Barrier barrierContent, AppCompatButton btnSend,
      AppCompatCheckBox checkbox, ConstraintLayout clOtherContent,
      ConstraintLayout clOtherFileContent, CardView cvContent,
      AppCompatImageView ivOtherFile, AppCompatImageView ivOtherStatus,
      AppCompatImageView ivTypeEmo, AppCompatImageView ivTypePic,
      AppCompatImageView ivVideo, ConstraintLayout llContentAudio,
      ConstraintLayout llContentEmo, ConstraintLayout llContentFile,
      ConstraintLayout llContentPic, ConstraintLayout llContentVideo,
      LottieAnimationView lottieView, AppCompatTextView tvContentTxt,
      AppCompatTextView tvOtherFile, AppCompatTextView tvOtherLeftSeconds,
      AppCompatTextView tvSendAlready, AppCompatTextView tvSendTarget,
      AppCompatTextView tvVideoSeconds, View viewLine, View viewMask,
      WaveformView viewOtherWave) {
    this.rootView = rootView;
    this.barrierContent = barrierContent;
    this.btnSend = btnSend;
    this.checkbox = checkbox;
    this.clOtherContent = clOtherContent;
    this.clOtherFileContent = clOtherFileContent;
    this.cvContent = cvContent;
    this.ivOtherFile = ivOtherFile;
    this.ivOtherStatus = ivOtherStatus;
    this.ivTypeEmo = ivTypeEmo;
    this.ivTypePic = ivTypePic;
    this.ivVideo = ivVideo;
    this.llContentAudio = llContentAudio;
    this.llContentEmo = llContentEmo;
    this.llContentFile = llContentFile;
    this.llContentPic = llContentPic;
    this.llContentVideo = llContentVideo;
    this.lottieView = lottieView;
    this.tvContentTxt = tvContentTxt;
    this.tvOtherFile = tvOtherFile;
    this.tvOtherLeftSeconds = tvOtherLeftSeconds;
    this.tvSendAlready = tvSendAlready;
    this.tvSendTarget = tvSendTarget;
    this.tvVideoSeconds = tvVideoSeconds;
    this.viewLine = viewLine;
    this.viewMask = viewMask;
    this.viewOtherWave = viewOtherWave;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout so callers need no cast.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and false, so the root is never attached and gets no layout
   * params generated from a parent.
   */
  public static ItemBroadcastListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemBroadcastListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the inflater returns the layout's own root rather than parent,
    // which is what bind needs; attaching, when asked, happens on the next lines.
    View root = inflater.inflate(Layout2.item_broadcast_list, parent, false);
    if (attachToParent) {
      // Needs a non-null parent: inflate(inflater, null, true) throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemBroadcastListBinding bind(View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Each step sets id before its lookup, so on a break id names the view that was missing.
    // Lookups run in this fixed order and stop at the first gap: with both btn_send and view_mask
    // missing, only btn_send is reported.
    missingId: {
      id = ResourceIds.barrier_content;
      Barrier barrierContent = ViewBindings.findChildViewById(rootView, id);
      if (barrierContent == null) {
        break missingId;
      }

      id = ResourceIds.btn_send;
      // findChildViewById is generic, so the cast to AppCompatButton happens on this assignment; a
      // view of another class under this ID throws a ClassCastException instead of breaking out.
      AppCompatButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = ResourceIds.checkbox;
      AppCompatCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = ResourceIds.cl_other_content;
      ConstraintLayout clOtherContent = ViewBindings.findChildViewById(rootView, id);
      if (clOtherContent == null) {
        break missingId;
      }

      id = ResourceIds.cl_other_file_content;
      ConstraintLayout clOtherFileContent = ViewBindings.findChildViewById(rootView, id);
      if (clOtherFileContent == null) {
        break missingId;
      }

      id = ResourceIds.cv_content;
      CardView cvContent = ViewBindings.findChildViewById(rootView, id);
      if (cvContent == null) {
        break missingId;
      }

      id = ResourceIds.iv_other_file;
      AppCompatImageView ivOtherFile = ViewBindings.findChildViewById(rootView, id);
      if (ivOtherFile == null) {
        break missingId;
      }

      id = ResourceIds.iv_other_status;
      AppCompatImageView ivOtherStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivOtherStatus == null) {
        break missingId;
      }

      id = ResourceIds.iv_type_emo;
      AppCompatImageView ivTypeEmo = ViewBindings.findChildViewById(rootView, id);
      if (ivTypeEmo == null) {
        break missingId;
      }

      id = ResourceIds.iv_type_pic;
      AppCompatImageView ivTypePic = ViewBindings.findChildViewById(rootView, id);
      if (ivTypePic == null) {
        break missingId;
      }

      id = ResourceIds.iv_video;
      AppCompatImageView ivVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivVideo == null) {
        break missingId;
      }

      id = ResourceIds.ll_content_audio;
      ConstraintLayout llContentAudio = ViewBindings.findChildViewById(rootView, id);
      if (llContentAudio == null) {
        break missingId;
      }

      id = ResourceIds.ll_content_emo;
      ConstraintLayout llContentEmo = ViewBindings.findChildViewById(rootView, id);
      if (llContentEmo == null) {
        break missingId;
      }

      id = ResourceIds.ll_content_file;
      ConstraintLayout llContentFile = ViewBindings.findChildViewById(rootView, id);
      if (llContentFile == null) {
        break missingId;
      }

      id = ResourceIds.ll_content_pic;
      ConstraintLayout llContentPic = ViewBindings.findChildViewById(rootView, id);
      if (llContentPic == null) {
        break missingId;
      }

      id = ResourceIds.ll_content_video;
      ConstraintLayout llContentVideo = ViewBindings.findChildViewById(rootView, id);
      if (llContentVideo == null) {
        break missingId;
      }

      id = ResourceIds.lottieView;
      // Each binding class searches from its own root, so the lottieView ID also used in other
      // item layouts does not make these lookups collide.
      LottieAnimationView lottieView = ViewBindings.findChildViewById(rootView, id);
      if (lottieView == null) {
        break missingId;
      }

      id = ResourceIds.tv_content_txt;
      AppCompatTextView tvContentTxt = ViewBindings.findChildViewById(rootView, id);
      if (tvContentTxt == null) {
        break missingId;
      }

      id = ResourceIds.tv_other_file;
      AppCompatTextView tvOtherFile = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherFile == null) {
        break missingId;
      }

      id = ResourceIds.tv_other_left_seconds;
      AppCompatTextView tvOtherLeftSeconds = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherLeftSeconds == null) {
        break missingId;
      }

      id = ResourceIds.tv_send_already;
      AppCompatTextView tvSendAlready = ViewBindings.findChildViewById(rootView, id);
      if (tvSendAlready == null) {
        break missingId;
      }

      id = ResourceIds.tv_send_target;
      AppCompatTextView tvSendTarget = ViewBindings.findChildViewById(rootView, id);
      if (tvSendTarget == null) {
        break missingId;
      }

      id = ResourceIds.tv_video_seconds;
      AppCompatTextView tvVideoSeconds = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoSeconds == null) {
        break missingId;
      }

      id = ResourceIds.view_line;
      // As a plain View, any widget with this ID passes, so only its absence can fail this step.
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      id = ResourceIds.view_mask;
      View viewMask = ViewBindings.findChildViewById(rootView, id);
      if (viewMask == null) {
        break missingId;
      }

      id = ResourceIds.view_other_wave;
      WaveformView viewOtherWave = ViewBindings.findChildViewById(rootView, id);
      if (viewOtherWave == null) {
        break missingId;
      }

      // Runs only after all twenty-six lookups return non-null; the root cast here is the last
      // check that can fail.
      return new ItemBroadcastListBinding((ConstraintLayout) rootView, barrierContent, btnSend,
          checkbox, clOtherContent, clOtherFileContent, cvContent, ivOtherFile, ivOtherStatus,
          ivTypeEmo, ivTypePic, ivVideo, llContentAudio, llContentEmo, llContentFile, llContentPic,
          llContentVideo, lottieView, tvContentTxt, tvOtherFile, tvOtherLeftSeconds, tvSendAlready,
          tvSendTarget, tvVideoSeconds, viewLine, viewMask, viewOtherWave);
    }
    // Converts the numeric ID to its full resource name for the message; an ID with no name makes
    // getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
