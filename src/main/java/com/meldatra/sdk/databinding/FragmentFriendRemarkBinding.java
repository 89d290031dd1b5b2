/*
 * Binds the friend remark layout's submit button, remark text field and title bar to typed fields.
 * Instances come from inflate, which uses Layout2.fragment_friend_remark, or from bind called on
 * an existing tree. bind checks the three ids in order and throws a NullPointerException naming
 * the first one it cannot find.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meldatra.sdk.ResourceIds;
import com.meldatra.sdk.Layout2;
import com.meldatra.ui.common.widget.CommonEditText;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentFriendRemarkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btSubmit;

  @NonNull
  public final CommonEditText etRemarkName;

  @NonNull
  public final CommonTitleBar titleBar;

  private FragmentFriendRemarkBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btSubmit, @NonNull CommonEditText etRemarkName,
      @NonNull CommonTitleBar titleBar) {
    this.rootView = rootView;
    this.btSubmit = btSubmit;
    this.etRemarkName = etRemarkName;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFriendRemarkBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFriendRemarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the root can be returned and bound; attaching, if requested, happens
    // afterwards and needs a non-null parent.
    View root = inflater.inflate(Layout2.fragment_friend_remark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFriendRemarkBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    // Order matters only for the error: with both bt_submit and et_remark_name missing, bt_submit
    // is the one reported.
    missingId: {
      id = ResourceIds.bt_submit;
      AppCompatButton btSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btSubmit == null) {
        break missingId;
      }

      id = ResourceIds.et_remark_name;
      CommonEditText etRemarkName = ViewBindings.findChildViewById(rootView, id);
      if (etRemarkName == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // Reached only when all three views were found; the root is cast without a check and must be
      // a ConstraintLayout.
      return new FragmentFriendRemarkBinding((ConstraintLayout) rootView, btSubmit, etRemarkName,
          titleBar);
    }
    // id still holds the resource id that failed, turned here into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
