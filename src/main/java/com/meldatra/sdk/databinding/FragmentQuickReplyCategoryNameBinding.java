/*
 * Binds the five child views of the fragment_quick_reply_category_name layout into final fields
 * under a LinearLayout root: a save button, a text input, a title bar and two text views. inflate
 * builds the tree from Layout2 and passes the root to bind, which does all id lookups. bind either
 * returns a binding with every field set or throws, naming the first id it could not find. The
 * binding keeps only these references and does no work on the views.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonPrimaryButton;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentQuickReplyCategoryNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * btn_save is also looked up by the quick-reply edit binding; each binding resolves it only
   * under its own root, so the two do not clash.
   */
  @NonNull
  public final CommonPrimaryButton btnSave;

  /**
   * Found through a generic lookup, so the view under et_category_name must be an EditText or a
   * subclass; a plain TextView there would throw ClassCastException in bind.
   */
  @NonNull
  public final EditText etCategoryName;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final TextView tvCategoryCounter;

  @NonNull
  public final TextView tvCategoryError;

  private FragmentQuickReplyCategoryNameBinding(@NonNull LinearLayout rootView,
      @NonNull CommonPrimaryButton btnSave, @NonNull EditText etCategoryName,
      @NonNull CommonTitleBar titleBar, @NonNull TextView tvCategoryCounter,
      @NonNull TextView tvCategoryError) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.etCategoryName = etCategoryName;
    this.titleBar = titleBar;
    this.tvCategoryCounter = tvCategoryCounter;
    this.tvCategoryError = tvCategoryError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuickReplyCategoryNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuickReplyCategoryNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed without attaching so the root gets matching layout params while the
    // call still returns the layout's own root, which is what bind casts.
    View root = inflater.inflate(Layout2.fragment_quick_reply_category_name, parent, false);
    // Requires a non-null parent when true; otherwise addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuickReplyCategoryNameBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds the id reported in the exception.
    int id;
    missingId: {
      // Lookups run in field order. For example, if et_category_name and tv_category_error are
      // both absent, the exception names et_category_name, and the later ids are never searched
      // for.
      id = ResourceIds.btn_save;
      CommonPrimaryButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = ResourceIds.et_category_name;
      EditText etCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (etCategoryName == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_category_counter;
      TextView tvCategoryCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryCounter == null) {
        break missingId;
      }

      id = ResourceIds.tv_category_error;
      TextView tvCategoryError = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryError == null) {
        break missingId;
      }

      // Only reached with all five children present; the root must also be a LinearLayout, or this
      // cast throws ClassCastException.
      return new FragmentQuickReplyCategoryNameBinding((LinearLayout) rootView, btnSave,
          etCategoryName, titleBar, tvCategoryCounter, tvCategoryError);
    }
    // The full resource name, such as package:id/tv_category_counter, makes the failing id
    // readable in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
