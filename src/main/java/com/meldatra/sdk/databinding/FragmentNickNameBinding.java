/*
 * Binds the nickname form layout, exposing its submit button, nickname edit field and title bar as
 * typed final fields. The inflate overloads inflate the layout and pass its root to bind. bind
 * finds the three children in order and throws on the first one missing, so a constructed binding
 * never holds a null view.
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
import com.meldatra.ui.common.widget.CommonEditText;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentNickNameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btSubmit;

  @NonNull
  public final CommonEditText etNickName;

  @NonNull
  public final CommonTitleBar titleBar;

  private FragmentNickNameBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btSubmit,
      @NonNull CommonEditText etNickName, @NonNull CommonTitleBar titleBar) {
    this.rootView = rootView;
    this.btSubmit = btSubmit;
    this.etNickName = etNickName;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNickNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNickNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.fragment_nick_name, parent, false);
    // A true attachToParent needs a non-null parent, since the root is added to it by hand after
    // inflating unattached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNickNameBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so a break leaves the failing id for the message; a
    // missing et_nick_name, for example, stops binding before title_bar is looked up.
    missingId: {
      id = ResourceIds.bt_submit;
      AppCompatButton btSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btSubmit == null) {
        break missingId;
      }

      id = ResourceIds.et_nick_name;
      CommonEditText etNickName = ViewBindings.findChildViewById(rootView, id);
      if (etNickName == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top element is not a ConstraintLayout.
      return new FragmentNickNameBinding((ConstraintLayout) rootView, btSubmit, etNickName, titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
