/*
 * Gives typed access to the seventeen child views of Layout2.fragment_group_call and to its
 * ConstraintLayout root. Control runs from inflate to bind to the private constructor. bind
 * resolves each child by id in the same order the fields are declared. The first id that yields
 * null stops the search, and its resource name goes into a NullPointerException. Every field is
 * final, so a binding keeps the view objects found at bind time; callers reach the root through
 * getRoot.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.MicStatusView;
import com.meldatra.ui.common.widget.SpeakerStatusView;

public final class FragmentGroupCallBinding implements ViewBinding {
  /**
   * Set only from the view passed to bind, after the cast to ConstraintLayout; getRoot exposes it
   * through the ViewBinding interface.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clBottomBar;

  @NonNull
  public final ConstraintLayout clCancel;

  @NonNull
  public final ConstraintLayout clMic;

  @NonNull
  public final ConstraintLayout clSpeaker;

  @NonNull
  public final ConstraintLayout clTitleBar;

  @NonNull
  public final CardView cvCancel;

  @NonNull
  public final AppCompatImageView ivCancel;

  @NonNull
  public final AppCompatImageView ivFake;

  @NonNull
  public final AppCompatImageView ivForceEnd;

  @NonNull
  public final AppCompatImageView ivMember;

  @NonNull
  public final AppCompatImageView ivPip;

  @NonNull
  public final AppCompatImageView ivSetting;

  @NonNull
  public final MicStatusView micStatusView;

  @NonNull
  public final RecyclerView rvMembers;

  @NonNull
  public final SpeakerStatusView speakerStatusView;

  @NonNull
  public final AppCompatTextView tvCancel;

  @NonNull
  public final AppCompatTextView tvStatus;

  private FragmentGroupCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBottomBar, @NonNull ConstraintLayout clCancel,
      @NonNull ConstraintLayout clMic, @NonNull ConstraintLayout clSpeaker,
      @NonNull ConstraintLayout clTitleBar, @NonNull CardView cvCancel,
      @NonNull AppCompatImageView ivCancel, @NonNull AppCompatImageView ivFake,
      @NonNull AppCompatImageView ivForceEnd, @NonNull AppCompatImageView ivMember,
      @NonNull AppCompatImageView ivPip, @NonNull AppCompatImageView ivSetting,
      @NonNull MicStatusView micStatusView, @NonNull RecyclerView rvMembers,
      @NonNull SpeakerStatusView speakerStatusView, @NonNull AppCompatTextView tvCancel,
      @NonNull AppCompatTextView tvStatus) {
    this.rootView = rootView;
    this.clBottomBar = clBottomBar;
    this.clCancel = clCancel;
    this.clMic = clMic;
    this.clSpeaker = clSpeaker;
    this.clTitleBar = clTitleBar;
    this.cvCancel = cvCancel;
    this.ivCancel = ivCancel;
    this.ivFake = ivFake;
    this.ivForceEnd = ivForceEnd;
    this.ivMember = ivMember;
    this.ivPip = ivPip;
    this.ivSetting = ivSetting;
    this.micStatusView = micStatusView;
    this.rvMembers = rvMembers;
    this.speakerStatusView = speakerStatusView;
    this.tvCancel = tvCancel;
    this.tvStatus = tvStatus;
  }

  /**
   * Declaring ConstraintLayout rather than View is a covariant override of the interface method,
   * so callers get the narrower type without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupCallBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the root gets no layout parameters from a
    // container and is added nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the root itself, so the optional addView
    // below is the only attachment. The parent, when given, still shapes the root's layout
    // parameters.
    View root = inflater.inflate(Layout2.fragment_group_call, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so parent must be non-null in that case.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupCallBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A break from any check below jumps past the return to the code after this block, where id
    // still holds the identifier whose lookup failed.
    missingId: {
      // Lookups run in this order and stop at the first miss. If cl_bottom_bar and cl_cancel are
      // found but cl_mic is not, the fourteen later ids are never searched and cl_mic is reported.
      id = ResourceIds.cl_bottom_bar;
      ConstraintLayout clBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (clBottomBar == null) {
        break missingId;
      }

      id = ResourceIds.cl_cancel;
      ConstraintLayout clCancel = ViewBindings.findChildViewById(rootView, id);
      if (clCancel == null) {
        break missingId;
      }

      id = ResourceIds.cl_mic;
      ConstraintLayout clMic = ViewBindings.findChildViewById(rootView, id);
      if (clMic == null) {
        break missingId;
      }

      id = ResourceIds.cl_speaker;
      ConstraintLayout clSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (clSpeaker == null) {
        break missingId;
      }

      id = ResourceIds.cl_title_bar;
      ConstraintLayout clTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (clTitleBar == null) {
        break missingId;
      }

      id = ResourceIds.cv_cancel;
      CardView cvCancel = ViewBindings.findChildViewById(rootView, id);
      if (cvCancel == null) {
        break missingId;
      }

      id = ResourceIds.iv_cancel;
      AppCompatImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = ResourceIds.iv_fake;
      AppCompatImageView ivFake = ViewBindings.findChildViewById(rootView, id);
      if (ivFake == null) {
        break missingId;
      }

      id = ResourceIds.iv_force_end;
      AppCompatImageView ivForceEnd = ViewBindings.findChildViewById(rootView, id);
      if (ivForceEnd == null) {
        break missingId;
      }

      id = ResourceIds.iv_member;
      AppCompatImageView ivMember = ViewBindings.findChildViewById(rootView, id);
      if (ivMember == null) {
        break missingId;
      }

      id = ResourceIds.iv_pip;
      AppCompatImageView ivPip = ViewBindings.findChildViewById(rootView, id);
      if (ivPip == null) {
        break missingId;
      }

      id = ResourceIds.iv_setting;
      AppCompatImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }

      // findChildViewById returns its generic type, so the assignment casts the result. A view of
      // another class carrying this id throws ClassCastException here instead of taking the
      // missing-view path.
      id = ResourceIds.mic_status_view;
      MicStatusView micStatusView = ViewBindings.findChildViewById(rootView, id);
      if (micStatusView == null) {
        break missingId;
      }

      id = ResourceIds.rv_members;
      RecyclerView rvMembers = ViewBindings.findChildViewById(rootView, id);
      if (rvMembers == null) {
        break missingId;
      }

      id = ResourceIds.speaker_status_view;
      SpeakerStatusView speakerStatusView = ViewBindings.findChildViewById(rootView, id);
      if (speakerStatusView == null) {
        break missingId;
      }

      id = ResourceIds.tv_cancel;
      AppCompatTextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = ResourceIds.tv_status;
      AppCompatTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // All seventeen lookups succeeded at this point. The root cast still requires the layout's
      // top element to be a ConstraintLayout.
      return new FragmentGroupCallBinding((ConstraintLayout) rootView, clBottomBar, clCancel,
          clMic, clSpeaker, clTitleBar, cvCancel, ivCancel, ivFake, ivForceEnd, ivMember, ivPip,
          ivSetting, micStatusView, rvMembers, speakerStatusView, tvCancel, tvStatus);
    }
    // getResourceName turns the failed id into its full resource name. It throws
    // Resources.NotFoundException instead if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
