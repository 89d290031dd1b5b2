/*
 * Gives typed access to the settings screen that holds three password inputs, a submit button and
 * a phone row. inflate creates the tree and passes its root to bind. bind resolves nine required
 * children, then builds the binding through the private constructor. All references are final and
 * tied to that one root. The first child that cannot be found aborts bind with a
 * NullPointerException naming its resource.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;
import com.meldatra.ui.common.widget.PasswordInputView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentSettingSafeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btSubmit;

  /**
   * A LinearLayout found directly by id; if the layout declares another type under this id, the
   * lookup's generic return fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout layoutPhone;

  /**
   * The three password inputs are separate fields, each bound to its own id, so swapping two ids
   * in the layout would swap the fields without any error.
   */
  @NonNull
  public final PasswordInputView pivConfirmPwd;

  @NonNull
  public final PasswordInputView pivNewPwd;

  @NonNull
  public final PasswordInputView pivOldPwd;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvModifyPasswordTitle;

  @NonNull
  public final AppCompatTextView tvPhone;

  @NonNull
  public final AppCompatTextView tvPhoneTitle;

  private FragmentSettingSafeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btSubmit, @NonNull LinearLayout layoutPhone,
      @NonNull PasswordInputView pivConfirmPwd, @NonNull PasswordInputView pivNewPwd,
      @NonNull PasswordInputView pivOldPwd, @NonNull CommonTitleBar titleBar,
      @NonNull AppCompatTextView tvModifyPasswordTitle, @NonNull AppCompatTextView tvPhone,
      @NonNull AppCompatTextView tvPhoneTitle) {
    this.rootView = rootView;
    this.btSubmit = btSubmit;
    this.layoutPhone = layoutPhone;
    this.pivConfirmPwd = pivConfirmPwd;
    this.pivNewPwd = pivNewPwd;
    this.pivOldPwd = pivOldPwd;
    this.titleBar = titleBar;
    this.tvModifyPasswordTitle = tvModifyPasswordTitle;
    this.tvPhone = tvPhone;
    this.tvPhoneTitle = tvPhoneTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingSafeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingSafeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so inflate returns the new root, which bind needs; attaching is done
    // below instead.
    View root = inflater.inflate(Layout2.fragment_setting_safe, parent, false);
    // attachToParent true with a null parent fails in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Nothing is partly assigned: each lookup goes into a local, and the object is built only at the
   * end.
   */
  @NonNull
  public static FragmentSettingSafeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // Lookups run in a fixed order, so when several children are missing, only the first one in
      // this order, starting with bt_submit, is reported.
      id = ResourceIds.bt_submit;
      AppCompatButton btSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btSubmit == null) {
        break missingId;
      }

      id = ResourceIds.layout_phone;
      LinearLayout layoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhone == null) {
        break missingId;
      }

      id = ResourceIds.piv_confirm_pwd;
      PasswordInputView pivConfirmPwd = ViewBindings.findChildViewById(rootView, id);
      if (pivConfirmPwd == null) {
        break missingId;
      }

      id = ResourceIds.piv_new_pwd;
      PasswordInputView pivNewPwd = ViewBindings.findChildViewById(rootView, id);
      if (pivNewPwd == null) {
        break missingId;
      }

      id = ResourceIds.piv_old_pwd;
      PasswordInputView pivOldPwd = ViewBindings.findChildViewById(rootView, id);
      if (pivOldPwd == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_modify_password_title;
      AppCompatTextView tvModifyPasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvModifyPasswordTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_phone;
      AppCompatTextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = ResourceIds.tv_phone_title;
      AppCompatTextView tvPhoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout.
      return new FragmentSettingSafeBinding((ConstraintLayout) rootView, btSubmit, layoutPhone,
          pivConfirmPwd, pivNewPwd, pivOldPwd, titleBar, tvModifyPasswordTitle, tvPhone,
          tvPhoneTitle);
    }
    // id still holds the value set just before the failed lookup, which getResourceName turns into
    // a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
