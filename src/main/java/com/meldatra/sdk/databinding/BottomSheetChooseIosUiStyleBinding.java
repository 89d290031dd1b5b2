/*
 * Inflates the bottom_sheet_choose_ios_ui_style layout from Layout2 and wraps its ConstraintLayout
 * root with three buttons found by id. Both inflate overloads end in bind, which looks the buttons
 * up in a fixed order and returns a new instance only when all three exist.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class BottomSheetChooseIosUiStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnChooseItemOne;

  @NonNull
  public final AppCompatButton btnChooseItemTwo;

  private BottomSheetChooseIosUiStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCancel,
      @NonNull AppCompatButton btnChooseItemOne,
      @NonNull AppCompatButton btnChooseItemTwo) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnChooseItemOne = btnChooseItemOne;
    this.btnChooseItemTwo = btnChooseItemTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetChooseIosUiStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetChooseIosUiStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.bottom_sheet_choose_ios_ui_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetChooseIosUiStyleBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a lookup returns null and the break leaves the block,
    // id still names the missing view. For example, with btn_cancel present but
    // btn_choose_item_one absent, the error reports btn_choose_item_one and the third lookup never
    // runs.
    missingId: {
      id = ResourceIds.btn_cancel;
      AppCompatButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = ResourceIds.btn_choose_item_one;
      AppCompatButton btnChooseItemOne = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseItemOne == null) {
        break missingId;
      }

      id = ResourceIds.btn_choose_item_two;
      AppCompatButton btnChooseItemTwo = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseItemTwo == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root is any other view type, even when all
      // three buttons were found.
      return new BottomSheetChooseIosUiStyleBinding((ConstraintLayout) rootView, btnCancel, btnChooseItemOne, btnChooseItemTwo);
    }
    // getResourceName turns the int id into its full package:type/entry name, so the message says
    // which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
