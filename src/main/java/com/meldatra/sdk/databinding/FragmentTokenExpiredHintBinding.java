/*
 * Binds the token-expired hint layout to a typed holder whose single retry button is looked up
 * once, so callers never search the view tree themselves. Both inflate overloads end in bind, and
 * bind can also be called directly on an already inflated root. The result is either a complete
 * holder or an exception.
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

public final class FragmentTokenExpiredHintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnRetry;

  private FragmentTokenExpiredHintBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnRetry) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTokenExpiredHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTokenExpiredHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater resolve the root's layout params against that container,
    // while false leaves any attaching to the explicit check below.
    View root = inflater.inflate(Layout2.fragment_token_expired_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTokenExpiredHintBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before the lookup so that, after the break, it still holds the id that was not
      // found and the error path can name it.
      id = ResourceIds.btn_retry;
      AppCompatButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      return new FragmentTokenExpiredHintBinding((ConstraintLayout) rootView, btnRetry);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
