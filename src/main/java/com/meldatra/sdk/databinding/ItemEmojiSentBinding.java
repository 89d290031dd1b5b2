/*
 * Binds the item_emoji_sent layout: a ConstraintLayout root with four required children, a
 * selection checkbox, a CardView, a content image and a ChatStatusView. The inflate overloads
 * produce the root and pass it to bind. bind checks each child in order and builds the binding
 * only when every check passes.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meldatra.sdk.R;
import com.meldatra.ui.common.widget.ChatStatusView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemEmojiSentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbSelect;

  @NonNull
  public final CardView clContent;

  @NonNull
  public final AppCompatImageView ivContent;

  @NonNull
  public final ChatStatusView viewChatStatus;

  /**
   * Only bind calls this private constructor, and only after all four lookups returned non-null,
   * so the public fields are never null.
   */
  private ItemEmojiSentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox cbSelect, @NonNull CardView clContent,
      @NonNull AppCompatImageView ivContent, @NonNull ChatStatusView viewChatStatus) {
    this.rootView = rootView;
    this.cbSelect = cbSelect;
    this.clContent = clContent;
    this.ivContent = ivContent;
    this.viewChatStatus = viewChatStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEmojiSentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEmojiSentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the inflated root, and attaching, when asked,
    // happens right after. A null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.item_emoji_sent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEmojiSentBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks here with id naming that view. For example, if cb_select and
    // cl_content exist but iv_content does not, view_chat_status is never searched and the error
    // names iv_content.
    missingId: {
      id = R.id.cb_select;
      AppCompatCheckBox cbSelect = ViewBindings.findChildViewById(rootView, id);
      if (cbSelect == null) {
        break missingId;
      }

      id = R.id.cl_content;
      CardView clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.iv_content;
      AppCompatImageView ivContent = ViewBindings.findChildViewById(rootView, id);
      if (ivContent == null) {
        break missingId;
      }

      id = R.id.view_chat_status;
      ChatStatusView viewChatStatus = ViewBindings.findChildViewById(rootView, id);
      if (viewChatStatus == null) {
        break missingId;
      }

      return new ItemEmojiSentBinding((ConstraintLayout) rootView, cbSelect, clContent, ivContent,
          viewChatStatus);
    }
    // getResourceName gives the full name of the missing id for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
