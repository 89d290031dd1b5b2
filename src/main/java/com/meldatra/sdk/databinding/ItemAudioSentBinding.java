/*
 * Binds the item_audio_sent layout to typed fields: a ConstraintLayout root and eight children.
 * Either inflate overload creates the layout and hands its root to bind. bind finds each child by
 * ID and throws if one is absent; otherwise it passes all of them to the private constructor.
 * Every public field therefore holds a non-null view from the tree under getRoot.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.ChatQuoteView;
import com.meldatra.ui.common.widget.ChatStatusView;
import com.meldatra.ui.common.widget.WaveformView;

/**
 * View binding for {@code item_audio_sent.xml}
 */
public final class ItemAudioSentBinding implements ViewBinding {
  /**
   * Comes from the cast in bind, so a root that is not a ConstraintLayout fails there with a
   * ClassCastException.
   */
  private final ConstraintLayout rootView;

  public final AppCompatCheckBox cbSelect;

  public final ConstraintLayout clMyContent;

  public final AppCompatImageView ivMyStatus;

  public final LottieAnimationView lottieView;

  public final AppCompatTextView tvMyLeftSeconds;

  public final ChatStatusView viewChatStatus;

  public final WaveformView viewMyWave;

  public final ChatQuoteView viewQuote;

  /**
   * Private, so bind is the only way to build an instance; it stores the views unchecked because
   * bind has already verified each one.
   */
  private ItemAudioSentBinding(ConstraintLayout rootView,
      AppCompatCheckBox cbSelect, ConstraintLayout clMyContent,
      AppCompatImageView ivMyStatus, LottieAnimationView lottieView,
      AppCompatTextView tvMyLeftSeconds, ChatStatusView viewChatStatus,
      WaveformView viewMyWave, ChatQuoteView viewQuote) {
    this.rootView = rootView;
    this.cbSelect = cbSelect;
    this.clMyContent = clMyContent;
    this.ivMyStatus = ivMyStatus;
    this.lottieView = lottieView;
    this.tvMyLeftSeconds = tvMyLeftSeconds;
    this.viewChatStatus = viewChatStatus;
    this.viewMyWave = viewMyWave;
    this.viewQuote = viewQuote;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ItemAudioSentBinding inflate(LayoutInflater inflater) {
    // A null parent means no layout params are generated from a parent and nothing is attached.
    return inflate(inflater, null, false);
  }

  public static ItemAudioSentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from returning parent in place of the new root; the root is
    // added to parent by hand below when asked.
    View root = inflater.inflate(Layout2.item_audio_sent, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemAudioSentBinding bind(View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // id is set before each lookup, so a break leaves it naming the missing view, and lookups stop
    // at the first gap: with view_chat_status missing, six lookups run and view_my_wave and
    // view_quote are never checked.
    missingId: {
      id = ResourceIds.cb_select;
      AppCompatCheckBox cbSelect = ViewBindings.findChildViewById(rootView, id);
      if (cbSelect == null) {
        break missingId;
      }

      id = ResourceIds.cl_my_content;
      ConstraintLayout clMyContent = ViewBindings.findChildViewById(rootView, id);
      if (clMyContent == null) {
        break missingId;
      }

      id = ResourceIds.iv_my_status;
      AppCompatImageView ivMyStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivMyStatus == null) {
        break missingId;
      }

      id = ResourceIds.lottieView;
      LottieAnimationView lottieView = ViewBindings.findChildViewById(rootView, id);
      if (lottieView == null) {
        break missingId;
      }

      id = ResourceIds.tv_my_left_seconds;
      AppCompatTextView tvMyLeftSeconds = ViewBindings.findChildViewById(rootView, id);
      if (tvMyLeftSeconds == null) {
        break missingId;
      }

      id = ResourceIds.view_chat_status;
      ChatStatusView viewChatStatus = ViewBindings.findChildViewById(rootView, id);
      if (viewChatStatus == null) {
        break missingId;
      }

      id = ResourceIds.view_my_wave;
      WaveformView viewMyWave = ViewBindings.findChildViewById(rootView, id);
      if (viewMyWave == null) {
        break missingId;
      }

      id = ResourceIds.view_quote;
      ChatQuoteView viewQuote = ViewBindings.findChildViewById(rootView, id);
      if (viewQuote == null) {
        break missingId;
      }

      return new ItemAudioSentBinding((ConstraintLayout) rootView, cbSelect, clMyContent, ivMyStatus,
          lottieView, tvMyLeftSeconds, viewChatStatus, viewMyWave, viewQuote);
    }
    // getResourceName turns the numeric ID into its full resource name for the message, and itself
    // throws Resources.NotFoundException for an ID that has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
