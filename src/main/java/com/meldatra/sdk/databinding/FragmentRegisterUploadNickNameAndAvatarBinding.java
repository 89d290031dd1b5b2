/*
 * Binds the registration layout where a user sets a nickname and avatar. It exposes the nickname
 * field, two avatar image views, a loading completion button, a password input view and a
 * set-later text as typed fields. inflate produces the root view, and bind looks up the six
 * children in order. The binding is built only when all six were found; otherwise bind throws with
 * the missing view's resource name.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.LoadingButtonView;
import com.meldatra.ui.common.widget.PasswordInputView;

public final class FragmentRegisterUploadNickNameAndAvatarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText etNickName;

  @NonNull
  public final AppCompatImageView ivAvatar;

  @NonNull
  public final AppCompatImageView ivDefaultAvatar;

  @NonNull
  public final LoadingButtonView lbvComplete;

  @NonNull
  public final PasswordInputView pivPwdStep2;

  @NonNull
  public final AppCompatTextView tvSetLater;

  private FragmentRegisterUploadNickNameAndAvatarBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText etNickName,
      @NonNull AppCompatImageView ivAvatar,
      @NonNull AppCompatImageView ivDefaultAvatar,
      @NonNull LoadingButtonView lbvComplete,
      @NonNull PasswordInputView pivPwdStep2,
      @NonNull AppCompatTextView tvSetLater) {
    this.rootView = rootView;
    this.etNickName = etNickName;
    this.ivAvatar = ivAvatar;
    this.ivDefaultAvatar = ivDefaultAvatar;
    this.lbvComplete = lbvComplete;
    this.pivPwdStep2 = pivPwdStep2;
    this.tvSetLater = tvSetLater;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterUploadNickNameAndAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater ignores layout params declared on the layout's root element.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterUploadNickNameAndAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here; adding happens in the branch below,
    // so the root is never added twice.
    View root = inflater.inflate(Layout2.fragment_register_upload_nick_name_and_avatar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterUploadNickNameAndAvatarBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that, on a break, it names exactly the absent child; a
    // missing lbv_complete, for example, leaves id at that value after the first three children
    // were found.
    missingId: {
      id = ResourceIds.et_nick_name;
      AppCompatEditText etNickName = ViewBindings.findChildViewById(rootView, id);
      if (etNickName == null) {
        break missingId;
      }

      id = ResourceIds.iv_avatar;
      AppCompatImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = ResourceIds.iv_default_avatar;
      AppCompatImageView ivDefaultAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivDefaultAvatar == null) {
        break missingId;
      }

      id = ResourceIds.lbv_complete;
      LoadingButtonView lbvComplete = ViewBindings.findChildViewById(rootView, id);
      if (lbvComplete == null) {
        break missingId;
      }

      id = ResourceIds.piv_pwd_step2;
      PasswordInputView pivPwdStep2 = ViewBindings.findChildViewById(rootView, id);
      if (pivPwdStep2 == null) {
        break missingId;
      }

      id = ResourceIds.tv_set_later;
      AppCompatTextView tvSetLater = ViewBindings.findChildViewById(rootView, id);
      if (tvSetLater == null) {
        break missingId;
      }

      // Reached only with all six children non-null; the cast to ConstraintLayout throws if the
      // layout's root is another class.
      return new FragmentRegisterUploadNickNameAndAvatarBinding((ConstraintLayout) rootView, etNickName, ivAvatar, ivDefaultAvatar, lbvComplete, pivPwdStep2, tvSetLater);
    }
    // The thrown exception is a NullPointerException carrying the resource name, not the raw
    // integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
