/*
 * Binds the two buttons of Layout2.bottom_sheet_tag_name, cancel and tag name, to typed fields.
 * inflate produces the root and optionally adds it to a parent. bind then resolves both buttons
 * and throws if either one is absent.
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

public final class BottomSheetTagNameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnTagName;

  /**
   * Private; bind is the only caller and passes it only non-null buttons.
   */
  private BottomSheetTagNameBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCancel,
      @NonNull AppCompatButton btnTagName) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnTagName = btnTagName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetTagNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetTagNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; parent, if given, only shapes the layout params until the addView below.
    View root = inflater.inflate(Layout2.bottom_sheet_tag_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetTagNameBinding bind(@NonNull View rootView) {
    int id;
    // With just two lookups, a missing btn_cancel hits the first break and btn_tag_name is never
    // searched; id names whichever lookup failed first.
    missingId: {
      id = ResourceIds.btn_cancel;
      AppCompatButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = ResourceIds.btn_tag_name;
      AppCompatButton btnTagName = ViewBindings.findChildViewById(rootView, id);
      if (btnTagName == null) {
        break missingId;
      }

      return new BottomSheetTagNameBinding((ConstraintLayout) rootView, btnCancel, btnTagName);
    }
    // The resource name of the failing id becomes part of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
