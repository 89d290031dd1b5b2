/*
 * Wraps one inflated toast layout: a LinearLayout root holding a single AppCompatTextView for the
 * message. Both inflate overloads end in bind. bind finds the message view beneath the root and
 * throws if it is absent, so a returned binding always holds both views.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VchatCustomToastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView vchatToastMessage;

  private VchatCustomToastBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView vchatToastMessage) {
    this.rootView = rootView;
    this.vchatToastMessage = vchatToastMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VchatCustomToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets attachToRoot false, so parent only supplies layout parameters and the new
   * root is returned; addView then does any attaching. When attachToParent is true, parent must be
   * non-null, or addView throws NullPointerException.
   */
  @NonNull
  public static VchatCustomToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.vchat_custom_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VchatCustomToastBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id set for the error message.
    int id;
    missingId: {
      id = ResourceIds.vchat_toast_message;
      AppCompatTextView vchatToastMessage = ViewBindings.findChildViewById(rootView, id);
      if (vchatToastMessage == null) {
        break missingId;
      }

      // This cast runs only after the child is found. A layout root of any other type throws
      // ClassCastException here instead of the missing-view error.
      return new VchatCustomToastBinding((LinearLayout) rootView, vchatToastMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
