/*
 * Binds the Layout2.layout_popup_messagesession_filter view tree to three text view children.
 * Either inflate overload builds the root, adds it to parent only when attachToParent is true, and
 * passes it to bind. bind resolves tv_all, tv_group and tv_unread in that order and builds the
 * binding only if all three are present.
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

public final class LayoutPopupMessagesessionFilterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvAll;

  @NonNull
  public final AppCompatTextView tvGroup;

  @NonNull
  public final AppCompatTextView tvUnread;

  private LayoutPopupMessagesessionFilterBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvAll,
      @NonNull AppCompatTextView tvGroup,
      @NonNull AppCompatTextView tvUnread) {
    this.rootView = rootView;
    this.tvAll = tvAll;
    this.tvGroup = tvGroup;
    this.tvUnread = tvUnread;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPopupMessagesessionFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPopupMessagesessionFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater keeps its return value as the layout root. The optional attach
    // happens on the following lines.
    View root = inflater.inflate(Layout2.layout_popup_messagesession_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPopupMessagesessionFilterBinding bind(@NonNull View rootView) {
    int id;
    // Example: if tv_all and tv_group exist but tv_unread does not, the third check breaks out
    // with id set to tv_unread. That name is what the thrown exception reports.
    missingId: {
      id = ResourceIds.tv_all;
      AppCompatTextView tvAll = ViewBindings.findChildViewById(rootView, id);
      if (tvAll == null) {
        break missingId;
      }

      id = ResourceIds.tv_group;
      AppCompatTextView tvGroup = ViewBindings.findChildViewById(rootView, id);
      if (tvGroup == null) {
        break missingId;
      }

      id = ResourceIds.tv_unread;
      AppCompatTextView tvUnread = ViewBindings.findChildViewById(rootView, id);
      if (tvUnread == null) {
        break missingId;
      }

      // Reaching this line means none of the three lookups returned null. The cast assumes a
      // ConstraintLayout root.
      return new LayoutPopupMessagesessionFilterBinding((ConstraintLayout) rootView, tvAll, tvGroup, tvUnread);
    }
    // Converts the stored id into its resource name so the thrown message identifies the absent
    // text view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
