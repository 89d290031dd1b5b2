/*
 * Wraps the view tree of the Layout2.item_new_emoji layout and holds a typed reference to its one
 * text child. The inflate overloads build the tree and pass it to bind. bind looks up the child by
 * ResourceIds.tv_char and only then constructs the binding. Callers that already hold an inflated
 * view can call bind directly.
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

public final class ItemNewEmojiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvChar;

  private ItemNewEmojiBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvChar) {
    this.rootView = rootView;
    this.tvChar = tvChar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewEmojiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewEmojiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can supply layout parameters. Attaching is done by
    // hand below, so parent must not be null when attachToParent is true.
    View root = inflater.inflate(Layout2.item_new_emoji, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewEmojiBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.tv_char;
      AppCompatTextView tvChar = ViewBindings.findChildViewById(rootView, id);
      if (tvChar == null) {
        break missingId;
      }

      return new ItemNewEmojiBinding((ConstraintLayout) rootView, tvChar);
    }
    // This line is reached only when the lookup failed. id still holds tv_char, so the message
    // names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
