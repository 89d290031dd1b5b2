/*
 * Gives typed, non-null access to the eleven views of the Layout2.item_audio_received row, whose
 * root is a ConstraintLayout. These include a checkbox, a content container, a RoundedImageView, a
 * status image, a LottieAnimationView, three text views and the custom ChatStatusView,
 * WaveformView and ChatQuoteView widgets. Unlike the announce bindings it has no included layout,
 * so bind only does flat lookups. inflate creates the tree and passes it to bind, which checks
 * every id in a fixed order and builds the binding only when all are present. Otherwise it throws
 * a NullPointerException naming the first missing id.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class ItemAudioReceivedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbSelect;

  @NonNull
  public final ConstraintLayout clOtherContent;

  @NonNull
  public final RoundedImageView ivOtherImg;

  @NonNull
  public final AppCompatImageView ivOtherStatus;

  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final AppCompatTextView tvOtherLeftSeconds;

  @NonNull
  public final AppCompatTextView tvOtherName;

  @NonNull
  public final AppCompatTextView tvOtherUserRole;

  @NonNull
  public final com.meldatra.ui.common.widget.ChatStatusView viewChatStatus;

  /**
   * Typed as the custom WaveformView, so the view under view_other_wave must be of that class or
   * bind fails with a ClassCastException.
   */
  @NonNull
  public final com.meldatra.ui.common.widget.WaveformView viewOtherWave;

  @NonNull
  public final com.meldatra.ui.common.widget.ChatQuoteView viewQuote;

  /**
   * Private; reached only from bind, which passes the root cast to ConstraintLayout and each found
   * child in field order.
   */
  private ItemAudioReceivedBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox cbSelect, @NonNull ConstraintLayout clOtherContent,
      @NonNull RoundedImageView ivOtherImg, @NonNull AppCompatImageView ivOtherStatus,
      @NonNull LottieAnimationView lottieView, @NonNull AppCompatTextView tvOtherLeftSeconds,
      @NonNull AppCompatTextView tvOtherName, @NonNull AppCompatTextView tvOtherUserRole,
      @NonNull com.meldatra.ui.common.widget.ChatStatusView viewChatStatus,
      @NonNull com.meldatra.ui.common.widget.WaveformView viewOtherWave,
      @NonNull com.meldatra.ui.common.widget.ChatQuoteView viewQuote) {
    this.rootView = rootView;
    this.cbSelect = cbSelect;
    this.clOtherContent = clOtherContent;
    this.ivOtherImg = ivOtherImg;
    this.ivOtherStatus = ivOtherStatus;
    this.lottieView = lottieView;
    this.tvOtherLeftSeconds = tvOtherLeftSeconds;
    this.tvOtherName = tvOtherName;
    this.tvOtherUserRole = tvOtherUserRole;
    this.viewChatStatus = viewChatStatus;
    this.viewOtherWave = viewOtherWave;
    this.viewQuote = viewQuote;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAudioReceivedBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with false returns a detached row that has no parent to take layout
    // params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAudioReceivedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params, and attaching happens manually afterwards;
    // attachToParent true with a null parent makes addView throw a NullPointerException.
    View root = inflater.inflate(Layout2.item_audio_received, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAudioReceivedBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Any null lookup breaks out of this labeled block with id set to the id that failed, so the
    // constructor is skipped and only the first absent view is reported. For example, if
    // lottieView is missing, the message names lottieView and tv_other_left_seconds and the ids
    // after it are never looked up.
    missingId: {
      id = ResourceIds.cb_select;
      AppCompatCheckBox cbSelect = ViewBindings.findChildViewById(rootView, id);
      if (cbSelect == null) {
        break missingId;
      }

      id = ResourceIds.cl_other_content;
      ConstraintLayout clOtherContent = ViewBindings.findChildViewById(rootView, id);
      if (clOtherContent == null) {
        break missingId;
      }

      id = ResourceIds.iv_other_img;
      RoundedImageView ivOtherImg = ViewBindings.findChildViewById(rootView, id);
      if (ivOtherImg == null) {
        break missingId;
      }

      id = ResourceIds.iv_other_status;
      AppCompatImageView ivOtherStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivOtherStatus == null) {
        break missingId;
      }

      id = ResourceIds.lottieView;
      // The generic lookup takes its type from this variable, so a view of another class under
      // this id throws a ClassCastException instead of returning null.
      LottieAnimationView lottieView = ViewBindings.findChildViewById(rootView, id);
      if (lottieView == null) {
        break missingId;
      }

      id = ResourceIds.tv_other_left_seconds;
      AppCompatTextView tvOtherLeftSeconds = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherLeftSeconds == null) {
        break missingId;
      }

      id = ResourceIds.tv_other_name;
      AppCompatTextView tvOtherName = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherName == null) {
        break missingId;
      }

      id = ResourceIds.tv_other_user_role;
      AppCompatTextView tvOtherUserRole = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherUserRole == null) {
        break missingId;
      }

      id = ResourceIds.view_chat_status;
      com.meldatra.ui.common.widget.ChatStatusView viewChatStatus = ViewBindings.findChildViewById(rootView, id);
      if (viewChatStatus == null) {
        break missingId;
      }

      id = ResourceIds.view_other_wave;
      com.meldatra.ui.common.widget.WaveformView viewOtherWave = ViewBindings.findChildViewById(rootView, id);
      if (viewOtherWave == null) {
        break missingId;
      }

      id = ResourceIds.view_quote;
      com.meldatra.ui.common.widget.ChatQuoteView viewQuote = ViewBindings.findChildViewById(rootView, id);
      if (viewQuote == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if bind receives a root that is not a
      // ConstraintLayout.
      return new ItemAudioReceivedBinding((ConstraintLayout) rootView, cbSelect, clOtherContent,
          ivOtherImg, ivOtherStatus, lottieView, tvOtherLeftSeconds, tvOtherName, tvOtherUserRole,
          viewChatStatus, viewOtherWave, viewQuote);
    }
    // getResourceName maps the failing numeric id to its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
