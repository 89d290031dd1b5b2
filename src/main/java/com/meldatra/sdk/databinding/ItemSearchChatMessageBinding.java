/*
 * Binds the item_search_chat_message layout, a ConstraintLayout root holding an avatar image and
 * text views for user name, message content and time. Both inflate overloads create the tree and
 * pass it to bind. bind also works on an existing tree and finds all four children before building
 * the binding, so none of the public fields is null.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meldatra.sdk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemSearchChatMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivUserAvatar;

  @NonNull
  public final AppCompatTextView tvMessageContent;

  @NonNull
  public final AppCompatTextView tvMessageTime;

  @NonNull
  public final AppCompatTextView tvUserName;

  private ItemSearchChatMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivUserAvatar, @NonNull AppCompatTextView tvMessageContent,
      @NonNull AppCompatTextView tvMessageTime, @NonNull AppCompatTextView tvUserName) {
    this.rootView = rootView;
    this.ivUserAvatar = ivUserAvatar;
    this.tvMessageContent = tvMessageContent;
    this.tvMessageTime = tvMessageTime;
    this.tvUserName = tvUserName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching happens in the addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_search_chat_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchChatMessageBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Lookups follow a fixed order (avatar, content, time, name) and the first absent one ends the
    // search, so a layout missing both tv_message_time and tv_user_name reports only
    // tv_message_time.
    missingId: {
      id = R.id.iv_user_avatar;
      AppCompatImageView ivUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivUserAvatar == null) {
        break missingId;
      }

      id = R.id.tv_message_content;
      AppCompatTextView tvMessageContent = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageContent == null) {
        break missingId;
      }

      id = R.id.tv_message_time;
      AppCompatTextView tvMessageTime = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageTime == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      AppCompatTextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; a root that is not a ConstraintLayout fails
      // the cast with ClassCastException.
      return new ItemSearchChatMessageBinding((ConstraintLayout) rootView, ivUserAvatar,
          tvMessageContent, tvMessageTime, tvUserName);
    }
    // getResourceName turns the int id into its full resource name for the message, and itself
    // throws if the id cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
