/*
 * Binds the registration layout to typed, final fields. They include a phone input with its error
 * text, a country spinner, a verify input, a loading button, text views and four guidelines. It
 * also holds a nested binding for an included invite code layout. inflate builds the tree from
 * LayoutIds.fragment_register and passes its root to bind. bind looks up each child in a fixed
 * order and builds the nested binding from the included view before calling the private
 * constructor. The root view doubles as clAll, so getRoot and clAll return the same
 * ConstraintLayout.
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

import com.meldatra.sdk.LayoutIds;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.LoadingButtonView;
import com.meldatra.ui.common.widget.VerifyInputView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentRegisterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAll;

  @NonNull
  public final AppCompatEditText etPhone;

  @NonNull
  public final Guideline glBottomProportion;

  @NonNull
  public final Guideline glEnd44;

  @NonNull
  public final Guideline glStart44;

  @NonNull
  public final Guideline glTopProportion;

  @NonNull
  public final IncludeInviteCodeFieldBinding inviteCodeField;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final LoadingButtonView lbvComplete;

  @NonNull
  public final AppCompatSpinner spCountry;

  @NonNull
  public final AppCompatTextView tvAnd;

  @NonNull
  public final AppCompatTextView tvHint;

  @NonNull
  public final AppCompatTextView tvPhoneError;

  @NonNull
  public final AppCompatTextView tvPrivacy;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvUserAgree;

  @NonNull
  public final VerifyInputView vivVerify;

  /**
   * Private; instances come only from bind, after every required view has been found.
   */
  private FragmentRegisterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAll, @NonNull AppCompatEditText etPhone,
      @NonNull Guideline glBottomProportion, @NonNull Guideline glEnd44,
      @NonNull Guideline glStart44, @NonNull Guideline glTopProportion,
      @NonNull IncludeInviteCodeFieldBinding inviteCodeField,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivLogo,
      @NonNull LoadingButtonView lbvComplete, @NonNull AppCompatSpinner spCountry,
      @NonNull AppCompatTextView tvAnd, @NonNull AppCompatTextView tvHint,
      @NonNull AppCompatTextView tvPhoneError, @NonNull AppCompatTextView tvPrivacy,
      @NonNull AppCompatTextView tvTitle, @NonNull AppCompatTextView tvUserAgree,
      @NonNull VerifyInputView vivVerify) {
    this.rootView = rootView;
    this.clAll = clAll;
    this.etPhone = etPhone;
    this.glBottomProportion = glBottomProportion;
    this.glEnd44 = glEnd44;
    this.glStart44 = glStart44;
    this.glTopProportion = glTopProportion;
    this.inviteCodeField = inviteCodeField;
    this.ivBack = ivBack;
    this.ivLogo = ivLogo;
    this.lbvComplete = lbvComplete;
    this.spCountry = spCountry;
    this.tvAnd = tvAnd;
    this.tvHint = tvHint;
    this.tvPhoneError = tvPhoneError;
    this.tvPrivacy = tvPrivacy;
    this.tvTitle = tvTitle;
    this.tvUserAgree = tvUserAgree;
    this.vivVerify = vivVerify;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root has no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false means parent supplies layout params but the view is not yet added.
    // The attach step below therefore needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds.fragment_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its id before searching. A break therefore leaves id naming the first
    // view that is absent, and the lookups after it are skipped.
    missingId: {
      // The root is both the binding root and clAll, so it is taken by a cast instead of a child
      // search. A root that is not a ConstraintLayout throws ClassCastException here, before any
      // missing-view check.
      ConstraintLayout clAll = (ConstraintLayout) rootView;

      id = ResourceIds.et_phone;
      AppCompatEditText etPhone = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = ResourceIds.gl_bottom_proportion;
      // Guidelines are views in the tree, so they are found and null-checked like any other
      // required view even though they draw nothing.
      Guideline glBottomProportion = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (glBottomProportion == null) {
        break missingId;
      }

      id = ResourceIds.gl_end_44;
      Guideline glEnd44 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (glEnd44 == null) {
        break missingId;
      }

      id = ResourceIds.gl_start_44;
      Guideline glStart44 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (glStart44 == null) {
        break missingId;
      }

      id = ResourceIds.gl_top_proportion;
      Guideline glTopProportion = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (glTopProportion == null) {
        break missingId;
      }

      id = ResourceIds.invite_code_field;
      // Found as a plain View because the include's root type is left to the nested binding; only
      // its presence is checked here.
      View inviteCodeField = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeField == null) {
        break missingId;
      }
      // The nested bind maps the included layout's children using the view found above as its
      // root. It runs before the remaining lookups, so anything it throws surfaces ahead of a
      // missing ivBack or later view.
      IncludeInviteCodeFieldBinding binding_inviteCodeField = IncludeInviteCodeFieldBinding.bind(inviteCodeField);

      id = ResourceIds.iv_back;
      AppCompatImageView ivBack = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = ResourceIds.iv_logo;
      AppCompatImageView ivLogo = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = ResourceIds.lbv_complete;
      LoadingButtonView lbvComplete = (LoadingButtonView) ViewBindings.findChildViewById(rootView, id);
      if (lbvComplete == null) {
        break missingId;
      }

      id = ResourceIds.sp_country;
      // The cast requires the found view to be an AppCompatSpinner; a view of another type under
      // this id throws ClassCastException rather than the missing-view error.
      AppCompatSpinner spCountry = (AppCompatSpinner) ViewBindings.findChildViewById(rootView, id);
      if (spCountry == null) {
        break missingId;
      }

      id = ResourceIds.tv_and;
      AppCompatTextView tvAnd = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAnd == null) {
        break missingId;
      }

      id = ResourceIds.tv_hint;
      AppCompatTextView tvHint = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = ResourceIds.tv_phone_error;
      AppCompatTextView tvPhoneError = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneError == null) {
        break missingId;
      }

      id = ResourceIds.tv_privacy;
      AppCompatTextView tvPrivacy = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = ResourceIds.tv_title;
      AppCompatTextView tvTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_user_agree;
      AppCompatTextView tvUserAgree = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvUserAgree == null) {
        break missingId;
      }

      id = ResourceIds.viv_verify;
      VerifyInputView vivVerify = (VerifyInputView) ViewBindings.findChildViewById(rootView, id);
      if (vivVerify == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order, since many share a type: four
      // Guidelines and seven AppCompatTextViews could be swapped without a compile error.
      return new FragmentRegisterBinding((ConstraintLayout) rootView, clAll, etPhone,
          glBottomProportion, glEnd44, glStart44, glTopProportion, binding_inviteCodeField, ivBack,
          ivLogo, lbvComplete, spCountry, tvAnd, tvHint, tvPhoneError, tvPrivacy, tvTitle,
          tvUserAgree, vivVerify);
    }
    // Only one id is reported per failure, namely the first missing view in lookup order;
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
