/*
 * Wraps the views of a login screen layout in typed final fields, including a nested binding for
 * an included invite-code field. The inflate overloads lead to bind, which casts the root and then
 * looks up seventeen child views by id in a fixed order. It builds the binding only when every
 * lookup succeeds. The first lookup that returns null ends the search with an exception naming
 * that view's resource. The root is exposed twice, through getRoot and as clAll, and both are the
 * same ConstraintLayout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.LoadingButtonView;
import com.meldatra.ui.common.widget.PasswordInputView;
import com.meldatra.ui.common.widget.VerifyInputView;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView, because bind takes it from the root cast instead of
   * looking it up by id.
   */
  @NonNull
  public final ConstraintLayout clAll;

  @NonNull
  public final ConstraintLayout clPwd;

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

  /**
   * Holds the binding built for the included layout, not the raw view found under
   * invite_code_field, so the views inside are reached through its own fields.
   */
  @NonNull
  public final IncludeInviteCodeFieldBinding inviteCodeField;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final LoadingButtonView lbvLogin;

  @NonNull
  public final PasswordInputView pivPwd;

  @NonNull
  public final AppCompatSpinner spCountry;

  @NonNull
  public final AppCompatTextView tvForgetPwd;

  @NonNull
  public final AppCompatTextView tvPwdLogin;

  @NonNull
  public final AppCompatTextView tvRegister;

  @NonNull
  public final AppCompatTextView tvVerifyLogin;

  @NonNull
  public final View viewBaseLine;

  @NonNull
  public final VerifyInputView vivVerify;

  /**
   * Only bind calls this, after all lookups have succeeded, so no field is ever null.
   */
  private FragmentLoginBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout clAll,
      @NonNull ConstraintLayout clPwd, @NonNull AppCompatEditText etPhone,
      @NonNull Guideline glBottomProportion, @NonNull Guideline glEnd44,
      @NonNull Guideline glStart44, @NonNull Guideline glTopProportion,
      @NonNull IncludeInviteCodeFieldBinding inviteCodeField, @NonNull AppCompatImageView ivLogo,
      @NonNull LoadingButtonView lbvLogin, @NonNull PasswordInputView pivPwd,
      @NonNull AppCompatSpinner spCountry, @NonNull AppCompatTextView tvForgetPwd,
      @NonNull AppCompatTextView tvPwdLogin, @NonNull AppCompatTextView tvRegister,
      @NonNull AppCompatTextView tvVerifyLogin, @NonNull View viewBaseLine,
      @NonNull VerifyInputView vivVerify) {
    this.rootView = rootView;
    this.clAll = clAll;
    this.clPwd = clPwd;
    this.etPhone = etPhone;
    this.glBottomProportion = glBottomProportion;
    this.glEnd44 = glEnd44;
    this.glStart44 = glStart44;
    this.glTopProportion = glTopProportion;
    this.inviteCodeField = inviteCodeField;
    this.ivLogo = ivLogo;
    this.lbvLogin = lbvLogin;
    this.pivPwd = pivPwd;
    this.spCountry = spCountry;
    this.tvForgetPwd = tvForgetPwd;
    this.tvPwdLogin = tvPwdLogin;
    this.tvRegister = tvRegister;
    this.tvVerifyLogin = tvVerifyLogin;
    this.viewBaseLine = viewBaseLine;
    this.vivVerify = vivVerify;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent gives the inflater layout parameters, and attachment is a separate addView step done
   * only when attachToParent is true. In that case parent must not be null. Because addView runs
   * before bind, a missing view still throws after the root has already been added to parent.
   */
  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Each lookup that finds no view breaks out with its id set for the error below.
    int id;
    // Each break skips the return and lands on the error code, leaving id at the failed lookup.
    // For example, if cl_pwd and et_phone are found but gl_bottom_proportion is not, the message
    // names gl_bottom_proportion and the later lookups never run.
    missingId: {
      // This cast runs before any lookup and sets no id. A root that is not a ConstraintLayout
      // therefore fails with ClassCastException rather than the missing-view error.
      ConstraintLayout clAll = (ConstraintLayout) rootView;

      id = ResourceIds.cl_pwd;
      ConstraintLayout clPwd = ViewBindings.findChildViewById(rootView, id);
      if (clPwd == null) {
        break missingId;
      }

      id = ResourceIds.et_phone;
      AppCompatEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = ResourceIds.gl_bottom_proportion;
      Guideline glBottomProportion = ViewBindings.findChildViewById(rootView, id);
      if (glBottomProportion == null) {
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
      // Declared as a plain View because this id marks an included layout, whose typed access
      // comes from the nested binding built next.
      View inviteCodeField = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeField == null) {
        break missingId;
      }
      // The nested bind receives the included view itself, so the views inside the included layout
      // are resolved there rather than in this method.
      IncludeInviteCodeFieldBinding binding_inviteCodeField = IncludeInviteCodeFieldBinding.bind(inviteCodeField);

      id = ResourceIds.iv_logo;
      AppCompatImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = ResourceIds.lbv_login;
      LoadingButtonView lbvLogin = ViewBindings.findChildViewById(rootView, id);
      if (lbvLogin == null) {
        break missingId;
      }

      id = ResourceIds.piv_pwd;
      PasswordInputView pivPwd = ViewBindings.findChildViewById(rootView, id);
      if (pivPwd == null) {
        break missingId;
      }

      id = ResourceIds.sp_country;
      AppCompatSpinner spCountry = ViewBindings.findChildViewById(rootView, id);
      if (spCountry == null) {
        break missingId;
      }

      id = ResourceIds.tv_forget_pwd;
      AppCompatTextView tvForgetPwd = ViewBindings.findChildViewById(rootView, id);
      if (tvForgetPwd == null) {
        break missingId;
      }

      id = ResourceIds.tv_pwd_login;
      AppCompatTextView tvPwdLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvPwdLogin == null) {
        break missingId;
      }

      id = ResourceIds.tv_register;
      AppCompatTextView tvRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvRegister == null) {
        break missingId;
      }

      id = ResourceIds.tv_verify_login;
      AppCompatTextView tvVerifyLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvVerifyLogin == null) {
        break missingId;
      }

      id = ResourceIds.view_base_line;
      View viewBaseLine = ViewBindings.findChildViewById(rootView, id);
      if (viewBaseLine == null) {
        break missingId;
      }

      id = ResourceIds.viv_verify;
      VerifyInputView vivVerify = ViewBindings.findChildViewById(rootView, id);
      if (vivVerify == null) {
        break missingId;
      }

      // rootView is cast again here, giving the same object already stored as clAll.
      return new FragmentLoginBinding((ConstraintLayout) rootView, clAll, clPwd, etPhone,
          glBottomProportion, glEnd44, glStart44, glTopProportion, binding_inviteCodeField, ivLogo,
          lbvLogin, pivPwd, spCountry, tvForgetPwd, tvPwdLogin, tvRegister, tvVerifyLogin,
          viewBaseLine, vivVerify);
    }
    // getResourceName turns the stored int back into a package:type/entry name so the message says
    // which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
