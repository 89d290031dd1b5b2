/*
 * Binds the invite code field include layout to a holder exposing its single edit text under a
 * ConstraintLayout root. Both inflate overloads end in bind, which either returns the holder or
 * throws when the field is absent.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class IncludeInviteCodeFieldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText etInviteCode;

  private IncludeInviteCodeFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText etInviteCode) {
    this.rootView = rootView;
    this.etInviteCode = etInviteCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeInviteCodeFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeInviteCodeFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent with false lets layout params resolve while attachment stays under the
    // explicit flag.
    View root = inflater.inflate(Layout2.include_invite_code_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeInviteCodeFieldBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before the lookup so the error path can name et_invite_code if it is not found
      // below the root.
      id = ResourceIds.et_invite_code;
      AppCompatEditText etInviteCode = ViewBindings.findChildViewById(rootView, id);
      if (etInviteCode == null) {
        break missingId;
      }

      return new IncludeInviteCodeFieldBinding((ConstraintLayout) rootView, etInviteCode);
    }
    // Only reachable through the break; the id becomes a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
