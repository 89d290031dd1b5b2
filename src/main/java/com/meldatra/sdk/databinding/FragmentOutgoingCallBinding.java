/*
 * Binds the outgoing-call layout, giving typed access to its reject and picture-in-picture image
 * views, the participant's avatar and name, the call status text, and the microphone and speaker
 * status views. Callers use an inflate overload, or call bind on a root they already inflated;
 * both paths end in bind. bind resolves seven children in declaration order and passes them to the
 * private constructor. A missing child aborts with a NullPointerException naming its resource, so
 * every public field of a returned binding is set.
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
import com.meldatra.ui.common.widget.MicStatusView;
import com.meldatra.ui.common.widget.SpeakerStatusView;

public final class FragmentOutgoingCallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as AppCompatImageView, so the btn_reject element must be that class or a subclass for
   * the lookup's assignment to succeed.
   */
  @NonNull
  public final AppCompatImageView btnReject;

  @NonNull
  public final AppCompatImageView icPip;

  @NonNull
  public final AppCompatImageView ivParticipantAvatar;

  @NonNull
  public final MicStatusView micStatusView;

  @NonNull
  public final SpeakerStatusView speakerStatusView;

  @NonNull
  public final AppCompatTextView tvCallStatus;

  @NonNull
  public final AppCompatTextView tvParticipantName;

  private FragmentOutgoingCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnReject,
      @NonNull AppCompatImageView icPip,
      @NonNull AppCompatImageView ivParticipantAvatar,
      @NonNull MicStatusView micStatusView,
      @NonNull SpeakerStatusView speakerStatusView,
      @NonNull AppCompatTextView tvCallStatus,
      @NonNull AppCompatTextView tvParticipantName) {
    this.rootView = rootView;
    this.btnReject = btnReject;
    this.icPip = icPip;
    this.ivParticipantAvatar = ivParticipantAvatar;
    this.micStatusView = micStatusView;
    this.speakerStatusView = speakerStatusView;
    this.tvCallStatus = tvCallStatus;
    this.tvParticipantName = tvParticipantName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOutgoingCallBinding inflate(@NonNull LayoutInflater inflater) {
    // The same as the three-argument form with no parent and no attaching, so the caller must add
    // getRoot to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOutgoingCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.fragment_outgoing_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOutgoingCallBinding bind(@NonNull View rootView) {
    int id;
    // The first lookup that returns null breaks to the throw after this block, and the later ids
    // are never searched.
    missingId: {
      id = ResourceIds.btn_reject;
      AppCompatImageView btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      id = ResourceIds.ic_pip;
      AppCompatImageView icPip = ViewBindings.findChildViewById(rootView, id);
      if (icPip == null) {
        break missingId;
      }

      id = ResourceIds.iv_participant_avatar;
      AppCompatImageView ivParticipantAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivParticipantAvatar == null) {
        break missingId;
      }

      // The microphone and speaker lookups need those exact custom widget classes, or a subclass
      // of them, at their ids in the layout.
      id = ResourceIds.mic_status_view;
      MicStatusView micStatusView = ViewBindings.findChildViewById(rootView, id);
      if (micStatusView == null) {
        break missingId;
      }

      id = ResourceIds.speaker_status_view;
      SpeakerStatusView speakerStatusView = ViewBindings.findChildViewById(rootView, id);
      if (speakerStatusView == null) {
        break missingId;
      }

      id = ResourceIds.tv_call_status;
      AppCompatTextView tvCallStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCallStatus == null) {
        break missingId;
      }

      id = ResourceIds.tv_participant_name;
      AppCompatTextView tvParticipantName = ViewBindings.findChildViewById(rootView, id);
      if (tvParticipantName == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameters; with three image views and two
      // text views of the same type, a swap would still compile.
      return new FragmentOutgoingCallBinding((ConstraintLayout) rootView, btnReject, icPip, ivParticipantAvatar, micStatusView, speakerStatusView, tvCallStatus, tvParticipantName);
    }
    // getResourceName turns the int id into a readable name such as package:id/tv_call_status for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
