/*
 * Binds the multi-select bar include layout to a holder exposing cancel, delete and forward
 * buttons under a ConstraintLayout root. inflate builds the view tree and passes its root to bind.
 * bind finds the three buttons in order and returns a holder only when all are present; otherwise
 * it throws, naming the first missing button.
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

public final class IncludeMultiSelectBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnDelete;

  @NonNull
  public final AppCompatButton btnForward;

  private IncludeMultiSelectBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCancel,
      @NonNull AppCompatButton btnDelete,
      @NonNull AppCompatButton btnForward) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnDelete = btnDelete;
    this.btnForward = btnForward;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeMultiSelectBarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no container, the root's layout_ attributes are not applied and the view is left
    // unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeMultiSelectBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout params only; attaching happens after inflating and before binding,
    // and only when the flag is set.
    View root = inflater.inflate(Layout2.include_multi_select_bar, parent, false);
    // A true flag requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeMultiSelectBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Buttons are checked cancel, delete, forward; with btn_delete and btn_forward both absent,
      // the error names btn_delete.
      id = ResourceIds.btn_cancel;
      AppCompatButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = ResourceIds.btn_delete;
      AppCompatButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = ResourceIds.btn_forward;
      AppCompatButton btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      // All three buttons are non-null here, and the cast throws ClassCastException if the root is
      // not a ConstraintLayout.
      return new IncludeMultiSelectBarBinding((ConstraintLayout) rootView, btnCancel, btnDelete, btnForward);
    }
    // The id left by the failed step is turned into a resource name, so the unchecked exception
    // says which button the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
