/*
 * Binds the group-sign editing layout: a submit button, an edit container, the sign text field, a
 * clear icon, a character counter, a read-only text view and the title bar, all found once under
 * the root. inflate builds the tree and defers to bind. bind resolves all seven children in order
 * and then either builds the holder or throws, naming the first view it could not find. The holder
 * keeps no state beyond its final fields.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentUpdateGroupSignBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btSubmit;

  @NonNull
  public final ConstraintLayout clEdit;

  @NonNull
  public final AppCompatEditText etGroupSign;

  @NonNull
  public final AppCompatImageView ivCloseCircle;

  @NonNull
  public final AppCompatTextView tvCharCount;

  @NonNull
  public final AppCompatTextView tvGroupSignReadonly;

  @NonNull
  public final CommonTitleBar viewTitleBar;

  /**
   * Private so that only bind constructs it, after every lookup has succeeded; each field is
   * therefore non-null for the holder's lifetime.
   */
  private FragmentUpdateGroupSignBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btSubmit,
      @NonNull ConstraintLayout clEdit,
      @NonNull AppCompatEditText etGroupSign,
      @NonNull AppCompatImageView ivCloseCircle,
      @NonNull AppCompatTextView tvCharCount,
      @NonNull AppCompatTextView tvGroupSignReadonly,
      @NonNull CommonTitleBar viewTitleBar) {
    this.rootView = rootView;
    this.btSubmit = btSubmit;
    this.clEdit = clEdit;
    this.etGroupSign = etGroupSign;
    this.ivCloseCircle = ivCloseCircle;
    this.tvCharCount = tvCharCount;
    this.tvGroupSignReadonly = tvGroupSignReadonly;
    this.viewTitleBar = viewTitleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpdateGroupSignBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateGroupSignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout-param resolution; false keeps the inflater from
    // attaching, so the flag below decides that alone.
    View root = inflater.inflate(Layout2.fragment_update_group_sign, parent, false);
    // Setting the flag with a null parent would fail at addView, so attaching requires a real
    // container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpdateGroupSignBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // bt_submit is checked first and view_title_bar last; if iv_close_circle (fourth) and
      // tv_char_count (fifth) were both missing, the message would name iv_close_circle.
      id = ResourceIds.bt_submit;
      AppCompatButton btSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btSubmit == null) {
        break missingId;
      }

      id = ResourceIds.cl_edit;
      ConstraintLayout clEdit = ViewBindings.findChildViewById(rootView, id);
      if (clEdit == null) {
        break missingId;
      }

      id = ResourceIds.et_group_sign;
      AppCompatEditText etGroupSign = ViewBindings.findChildViewById(rootView, id);
      if (etGroupSign == null) {
        break missingId;
      }

      id = ResourceIds.iv_close_circle;
      AppCompatImageView ivCloseCircle = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseCircle == null) {
        break missingId;
      }

      id = ResourceIds.tv_char_count;
      AppCompatTextView tvCharCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCharCount == null) {
        break missingId;
      }

      id = ResourceIds.tv_group_sign_readonly;
      AppCompatTextView tvGroupSignReadonly = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupSignReadonly == null) {
        break missingId;
      }

      id = ResourceIds.view_title_bar;
      CommonTitleBar viewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBar == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws after all seven lookups
      // have passed.
      return new FragmentUpdateGroupSignBinding((ConstraintLayout) rootView, btSubmit, clEdit, etGroupSign, ivCloseCircle, tvCharCount, tvGroupSignReadonly, viewTitleBar);
    }
    // Converts the id left by the failed step into a resource name for the message; the label and
    // this variable share a name without clashing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
