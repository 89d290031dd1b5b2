/*
 * Wraps the views of an incoming-call screen layout so callers get typed references instead of
 * repeated id lookups. Both inflate overloads end in bind, which looks up seven views under the
 * given root and builds the binding only when all of them are found. A missing view stops the
 * lookups at once and raises an exception that names its resource.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.IconButtonView;

public final class FragmentIncomingCallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final IconButtonView btnAnswer;

  @NonNull
  public final IconButtonView btnReject;

  @NonNull
  public final AppCompatImageView icPip;

  @NonNull
  public final AppCompatImageView ivCallerAvatar;

  @NonNull
  public final LinearLayout llCallActions;

  @NonNull
  public final AppCompatTextView tvCallerName;

  @NonNull
  public final AppCompatTextView tvIncomingCallText;

  /**
   * Only bind calls this, after every lookup has returned a non-null view, so each final field
   * holds a real view from then on.
   */
  private FragmentIncomingCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull IconButtonView btnAnswer, @NonNull IconButtonView btnReject,
      @NonNull AppCompatImageView icPip, @NonNull AppCompatImageView ivCallerAvatar,
      @NonNull LinearLayout llCallActions, @NonNull AppCompatTextView tvCallerName,
      @NonNull AppCompatTextView tvIncomingCallText) {
    this.rootView = rootView;
    this.btnAnswer = btnAnswer;
    this.btnReject = btnReject;
    this.icPip = icPip;
    this.ivCallerAvatar = ivCallerAvatar;
    this.llCallActions = llCallActions;
    this.tvCallerName = tvCallerName;
    this.tvIncomingCallText = tvIncomingCallText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIncomingCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed with attach set to false, so it only supplies layout parameters for the
   * root, and adding is done separately. When attachToParent is true, parent must not be null, or
   * addView throws a NullPointerException.
   */
  @NonNull
  public static FragmentIncomingCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.fragment_incoming_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIncomingCallBinding bind(@NonNull View rootView) {
    // Each lookup that finds no view breaks out with its id set for the error below.
    int id;
    // A break jumps past the return to the error code, with id still set to the lookup that
    // failed. For example, if btn_answer is found but btn_reject is not, the message names
    // btn_reject. Lookups run in a fixed order, so only the first missing view is reported.
    missingId: {
      id = ResourceIds.btn_answer;
      IconButtonView btnAnswer = ViewBindings.findChildViewById(rootView, id);
      if (btnAnswer == null) {
        break missingId;
      }

      id = ResourceIds.btn_reject;
      IconButtonView btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      id = ResourceIds.ic_pip;
      AppCompatImageView icPip = ViewBindings.findChildViewById(rootView, id);
      if (icPip == null) {
        break missingId;
      }

      id = ResourceIds.iv_caller_avatar;
      AppCompatImageView ivCallerAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivCallerAvatar == null) {
        break missingId;
      }

      id = ResourceIds.ll_call_actions;
      LinearLayout llCallActions = ViewBindings.findChildViewById(rootView, id);
      if (llCallActions == null) {
        break missingId;
      }

      id = ResourceIds.tv_caller_name;
      AppCompatTextView tvCallerName = ViewBindings.findChildViewById(rootView, id);
      if (tvCallerName == null) {
        break missingId;
      }

      id = ResourceIds.tv_incoming_call_text;
      AppCompatTextView tvIncomingCallText = ViewBindings.findChildViewById(rootView, id);
      if (tvIncomingCallText == null) {
        break missingId;
      }

      // The cast runs only after all seven lookups succeed and throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new FragmentIncomingCallBinding((ConstraintLayout) rootView, btnAnswer, btnReject,
          icPip, ivCallerAvatar, llCallActions, tvCallerName, tvIncomingCallText);
    }
    // getResourceName turns the int id into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
