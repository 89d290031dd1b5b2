/*
 * Binds a group-call participant tile: avatar, microphone-status and speaking icons, a Lottie
 * animation, the name text and a mask view. bind treats the root itself as the participant
 * container and looks up the other six children by ID. It either returns a binding that holds them
 * all or throws a NullPointerException naming the first missing ID. inflate creates the tree and
 * hands its root to bind.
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

import com.airbnb.lottie.LottieAnimationView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 群聊通话 item：头像 + 说话波纹 + 麦克风状态 + 昵称
 */
public final class ItemGroupCallParticipantBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, because bind assigns the root to it without a lookup.
   */
  @NonNull
  public final ConstraintLayout containerParticipant;

  @NonNull
  public final AppCompatImageView ivAvatar;

  @NonNull
  public final AppCompatImageView ivMicStatus;

  @NonNull
  public final AppCompatImageView ivSpeaking;

  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final AppCompatTextView tvName;

  /**
   * Typed as a plain View, so the mask may be any view type.
   */
  @NonNull
  public final View viewMask;

  /**
   * Called only from bind, with containerParticipant and rootView both set to the inflated root.
   */
  private ItemGroupCallParticipantBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerParticipant, @NonNull AppCompatImageView ivAvatar,
      @NonNull AppCompatImageView ivMicStatus, @NonNull AppCompatImageView ivSpeaking,
      @NonNull LottieAnimationView lottieView, @NonNull AppCompatTextView tvName,
      @NonNull View viewMask) {
    this.rootView = rootView;
    this.containerParticipant = containerParticipant;
    this.ivAvatar = ivAvatar;
    this.ivMicStatus = ivMicStatus;
    this.ivSpeaking = ivSpeaking;
    this.lottieView = lottieView;
    this.tvName = tvName;
    this.viewMask = viewMask;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupCallParticipantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupCallParticipantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in the inflate call and done afterwards with addView, so bind
    // receives the tile root, not the parent.
    View root = inflater.inflate(Layout2.item_group_call_participant, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupCallParticipantBinding bind(@NonNull View rootView) {
    // Set before each child lookup. It is never read before the first assignment, because the root
    // cast below cannot break out of the block.
    int id;
    missingId: {
      // The root layout itself is the participant container
      ConstraintLayout containerParticipant = (ConstraintLayout) rootView;

      // Lookup order is iv_avatar, iv_mic_status, iv_speaking, lottieView, tv_name, view_Mask. The
      // first one missing is the only one reported.
      id = ResourceIds.iv_avatar;
      AppCompatImageView ivAvatar = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = ResourceIds.iv_mic_status;
      AppCompatImageView ivMicStatus = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMicStatus == null) {
        break missingId;
      }

      id = ResourceIds.iv_speaking;
      AppCompatImageView ivSpeaking = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSpeaking == null) {
        break missingId;
      }

      id = ResourceIds.lottieView;
      // A view under this ID that is not a LottieAnimationView throws ClassCastException here, not
      // the missing-view error.
      LottieAnimationView lottieView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (lottieView == null) {
        break missingId;
      }

      id = ResourceIds.tv_name;
      AppCompatTextView tvName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ResourceIds.view_Mask;
      View viewMask = ViewBindings.findChildViewById(rootView, id);
      if (viewMask == null) {
        break missingId;
      }

      // The root cast is repeated here, but it already succeeded above, so at this point all views
      // are known to be present.
      return new ItemGroupCallParticipantBinding((ConstraintLayout) rootView,
          containerParticipant, ivAvatar, ivMicStatus, ivSpeaking, lottieView, tvName, viewMask);
    }
    // Example: if view_Mask is absent, the five lookups before it succeed, id remains
    // ResourceIds.view_Mask, and the exception message ends with that entry's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
