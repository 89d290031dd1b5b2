/*
 * Wraps the forgot-password layout's view tree in an object whose public final fields point at its
 * child views, so callers reach each widget without repeated lookups. Callers either use inflate,
 * which builds the tree from Layout2.fragment_forgot_password and hands its root to bind, or call
 * bind on a tree they already have. bind looks up every required view in a fixed order and builds
 * the binding only once all of them are found. The first missing view stops the lookups with a
 * NullPointerException that names its resource. The root must be a ConstraintLayout, because bind
 * casts it without a check.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.meldatra.sdk.ResourceIds;
import com.meldatra.sdk.Layout2;
import com.meldatra.ui.common.widget.LoadingButtonView;
import com.meldatra.ui.common.widget.PasswordInputView;
import com.meldatra.ui.common.widget.VerifyInputView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, because the constructor is private, so every field is non-null
 * and fixed for the life of the binding.
 */
public final class FragmentForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not looked up by id: bind casts the root itself into this field, so clAll and getRoot return
   * one object.
   */
  @NonNull
  public final ConstraintLayout clAll;

  @NonNull
  public final AppCompatEditText etPhone;

  /**
   * The five guidelines are required like any other view, so a layout without any one of them
   * makes bind throw.
   */
  @NonNull
  public final Guideline glBottomProportion;

  @NonNull
  public final Guideline glCenterProportion;

  @NonNull
  public final Guideline glEnd44;

  @NonNull
  public final Guideline glStart44;

  @NonNull
  public final Guideline glTopProportion;

  /**
   * Holds a nested binding rather than a view: bind finds the included layout's root by id and
   * wraps it with IncludeInviteCodeFieldBinding.bind.
   */
  @NonNull
  public final IncludeInviteCodeFieldBinding inviteCodeField;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final LoadingButtonView lbvComplete;

  @NonNull
  public final LoadingButtonView lbvNext;

  @NonNull
  public final PasswordInputView pivPwd;

  @NonNull
  public final PasswordInputView pivPwdAgain;

  @NonNull
  public final AppCompatSpinner spCountry;

  @NonNull
  public final AppCompatTextView tvPasswordError;

  @NonNull
  public final AppCompatTextView tvRegister;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final VerifyInputView vivVerify;

  /**
   * Only stores references; every check has already happened in bind before this runs.
   */
  private FragmentForgotPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAll, @NonNull AppCompatEditText etPhone,
      @NonNull Guideline glBottomProportion, @NonNull Guideline glCenterProportion,
      @NonNull Guideline glEnd44, @NonNull Guideline glStart44,
      @NonNull Guideline glTopProportion, @NonNull IncludeInviteCodeFieldBinding inviteCodeField,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivLogo,
      @NonNull LoadingButtonView lbvComplete, @NonNull LoadingButtonView lbvNext,
      @NonNull PasswordInputView pivPwd, @NonNull PasswordInputView pivPwdAgain,
      @NonNull AppCompatSpinner spCountry, @NonNull AppCompatTextView tvPasswordError,
      @NonNull AppCompatTextView tvRegister, @NonNull AppCompatTextView tvTitle,
      @NonNull VerifyInputView vivVerify) {
    this.rootView = rootView;
    this.clAll = clAll;
    this.etPhone = etPhone;
    this.glBottomProportion = glBottomProportion;
    this.glCenterProportion = glCenterProportion;
    this.glEnd44 = glEnd44;
    this.glStart44 = glStart44;
    this.glTopProportion = glTopProportion;
    this.inviteCodeField = inviteCodeField;
    this.ivBack = ivBack;
    this.ivLogo = ivLogo;
    this.lbvComplete = lbvComplete;
    this.lbvNext = lbvNext;
    this.pivPwd = pivPwd;
    this.pivPwdAgain = pivPwdAgain;
    this.spCountry = spCountry;
    this.tvPasswordError = tvPasswordError;
    this.tvRegister = tvRegister;
    this.tvTitle = tvTitle;
    this.vivVerify = vivVerify;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the returned root is detached and gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes attachToRoot false so that inflate returns the new root; a parent, when given,
    // only supplies layout params, and attaching is done separately below.
    View root = inflater.inflate(Layout2.fragment_forgot_password, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; with a null parent this throws
      // NullPointerException after the tree has already been inflated.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgotPasswordBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    // Labelled block: each failed lookup breaks out with id still holding the view it was seeking,
    // so the code after the block can name that view; only a full set of lookups reaches the
    // return inside.
    missingId: {
      // Throws ClassCastException if the root is not a ConstraintLayout, before any lookup runs.
      ConstraintLayout clAll = (ConstraintLayout) rootView;

      id = ResourceIds.et_phone;
      // Lookups run in field order, so when several views are missing, the first one in this
      // sequence is the one reported.
      AppCompatEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = ResourceIds.gl_bottom_proportion;
      Guideline glBottomProportion = ViewBindings.findChildViewById(rootView, id);
      if (glBottomProportion == null) {
        break missingId;
      }

      id = ResourceIds.gl_center_proportion;
      Guideline glCenterProportion = ViewBindings.findChildViewById(rootView, id);
      if (glCenterProportion == null) {
        break missingId;
      }

      id = ResourceIds.gl_end_44;
      Guideline glEnd44 = ViewBindings.findChildViewById(rootView, id);
      if (glEnd44 == null) {
        break missingId;
      }

      id = ResourceIds.gl_start_44;
      Guideline glStart44 = ViewBindings.findChildViewById(rootView, id);
      if (glStart44 == null) {
        break missingId;
      }

      id = ResourceIds.gl_top_proportion;
      Guideline glTopProportion = ViewBindings.findChildViewById(rootView, id);
      if (glTopProportion == null) {
        break missingId;
      }

      id = ResourceIds.invite_code_field;
      // Fetched as a plain View because only its presence matters here; its own children are then
      // checked by the nested binding.
      View inviteCodeField = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeField == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates out of this method unchanged, and the views
      // after it are not looked up.
      IncludeInviteCodeFieldBinding binding_inviteCodeField = IncludeInviteCodeFieldBinding.bind(inviteCodeField);

      id = ResourceIds.iv_back;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = ResourceIds.iv_logo;
      AppCompatImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = ResourceIds.lbv_complete;
      LoadingButtonView lbvComplete = ViewBindings.findChildViewById(rootView, id);
      if (lbvComplete == null) {
        break missingId;
      }

      id = ResourceIds.lbv_next;
      LoadingButtonView lbvNext = ViewBindings.findChildViewById(rootView, id);
      if (lbvNext == null) {
        break missingId;
      }

      id = ResourceIds.piv_pwd;
      PasswordInputView pivPwd = ViewBindings.findChildViewById(rootView, id);
      if (pivPwd == null) {
        break missingId;
      }

      id = ResourceIds.piv_pwd_again;
      PasswordInputView pivPwdAgain = ViewBindings.findChildViewById(rootView, id);
      if (pivPwdAgain == null) {
        break missingId;
      }

      id = ResourceIds.sp_country;
      AppCompatSpinner spCountry = ViewBindings.findChildViewById(rootView, id);
      if (spCountry == null) {
        break missingId;
      }

      id = ResourceIds.tv_password_error;
      AppCompatTextView tvPasswordError = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordError == null) {
        break missingId;
      }

      id = ResourceIds.tv_register;
      AppCompatTextView tvRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvRegister == null) {
        break missingId;
      }

      id = ResourceIds.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = ResourceIds.viv_verify;
      VerifyInputView vivVerify = ViewBindings.findChildViewById(rootView, id);
      if (vivVerify == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded; the root is passed twice, once as
      // rootView and once as clAll.
      return new FragmentForgotPasswordBinding((ConstraintLayout) rootView, clAll, etPhone,
          glBottomProportion, glCenterProportion, glEnd44, glStart44, glTopProportion,
          binding_inviteCodeField, ivBack, ivLogo, lbvComplete, lbvNext, pivPwd, pivPwdAgain,
          spCountry, tvPasswordError, tvRegister, tvTitle, vivVerify);
    }
    // Reached only through a break; id holds the resource id of the first view not found, and
    // getResourceName turns it into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout with a missing view surfaces as NullPointerException, not as a resource or cast
    // error.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
