/*
 * Binds the ban status bar include layout to a holder exposing two text views under a
 * ConstraintLayout root. The inflate overloads build the view tree and delegate to bind. bind
 * resolves both children in order and returns a holder only when both exist; otherwise it throws,
 * naming the missing one.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class IncludeBanStatusBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvAlreadyBanned;

  @NonNull
  public final AppCompatTextView tvCheckStatus;

  private IncludeBanStatusBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvAlreadyBanned,
      @NonNull AppCompatTextView tvCheckStatus) {
    this.rootView = rootView;
    this.tvAlreadyBanned = tvAlreadyBanned;
    this.tvCheckStatus = tvCheckStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeBanStatusBarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's layout_ attributes are not applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeBanStatusBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.include_ban_status_bar, parent, false);
    // A true flag with a null parent would fail at addView, so attaching needs a real container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeBanStatusBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked before tv_check_status, so when both are absent the error names tv_already_banned.
      id = ResourceIds.tv_already_banned;
      AppCompatTextView tvAlreadyBanned = ViewBindings.findChildViewById(rootView, id);
      if (tvAlreadyBanned == null) {
        break missingId;
      }

      id = ResourceIds.tv_check_status;
      AppCompatTextView tvCheckStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckStatus == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; any other root type makes this cast throw
      // after both lookups succeeded.
      return new IncludeBanStatusBarBinding((ConstraintLayout) rootView, tvAlreadyBanned, tvCheckStatus);
    }
    // The id value left from the failed step becomes a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
