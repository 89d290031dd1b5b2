/*
 * Binds the Layout2.layout_popup_all_read view tree to its single ConstraintLayout child. inflate
 * builds the root and optionally attaches it. bind then looks up cl_all_read and either wraps it
 * together with the root or throws when it is absent.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

public final class LayoutPopupAllReadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAllRead;

  private LayoutPopupAllReadBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAllRead) {
    this.rootView = rootView;
    this.clAllRead = clAllRead;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPopupAllReadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPopupAllReadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation, so the return value stays the layout root. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(Layout2.layout_popup_all_read, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPopupAllReadBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.cl_all_read;
      ConstraintLayout clAllRead = ViewBindings.findChildViewById(rootView, id);
      if (clAllRead == null) {
        break missingId;
      }

      // The root and the child are both ConstraintLayouts, but they are separate views: the child
      // is the one found by cl_all_read.
      return new LayoutPopupAllReadBinding((ConstraintLayout) rootView, clAllRead);
    }
    // With only one lookup, id can only be cl_all_read here, so the message always names that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
