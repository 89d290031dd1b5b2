/*
 * Binds the audio bar include layout to a holder with a send icon, a trash icon and a time text
 * view, each found once under a ConstraintLayout root. Callers either inflate, which delegates to
 * bind, or call bind on an existing root. bind checks the three children in order and either
 * returns a full holder or throws, naming the first view it could not find.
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

public final class IncludeBarAudioBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivSendAudio;

  @NonNull
  public final AppCompatImageView ivTrash;

  @NonNull
  public final AppCompatTextView tvTime;

  private IncludeBarAudioBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivSendAudio,
      @NonNull AppCompatImageView ivTrash,
      @NonNull AppCompatTextView tvTime) {
    this.rootView = rootView;
    this.ivSendAudio = ivSendAudio;
    this.ivTrash = ivTrash;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeBarAudioBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument overload inflates with no container, so the root's own layout_ attributes
    // are not resolved and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeBarAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so layout params can be resolved; the false argument leaves attaching
    // to the check below.
    View root = inflater.inflate(Layout2.include_bar_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeBarAudioBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order decides which error is reported: if iv_send_audio and tv_time are both missing, the
      // message names iv_send_audio because it is checked first.
      id = ResourceIds.iv_send_audio;
      AppCompatImageView ivSendAudio = ViewBindings.findChildViewById(rootView, id);
      if (ivSendAudio == null) {
        break missingId;
      }

      id = ResourceIds.iv_trash;
      AppCompatImageView ivTrash = ViewBindings.findChildViewById(rootView, id);
      if (ivTrash == null) {
        break missingId;
      }

      id = ResourceIds.tv_time;
      AppCompatTextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // Reached only when all three children were found; a non-ConstraintLayout root still fails
      // here with ClassCastException.
      return new IncludeBarAudioBinding((ConstraintLayout) rootView, ivSendAudio, ivTrash, tvTime);
    }
    // id still holds the failed lookup's value because it was set before that lookup ran.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
