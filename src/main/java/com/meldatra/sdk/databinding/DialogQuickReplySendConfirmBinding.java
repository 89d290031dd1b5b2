/*
 * Wraps the quick reply send confirmation layout, a LinearLayout root holding a send button, a
 * preview image and four text views for cancel, file name, file size and target. Both inflate
 * overloads load the layout and delegate to bind. bind resolves all six ids in a fixed order and
 * builds an instance only when every one exists, otherwise throwing with the name of the first
 * missing id. The references are final and fixed at construction.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonPrimaryButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 快速回复发送确认弹层的视图绑定定义。
 */
public final class DialogQuickReplySendConfirmBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the inflated root to LinearLayout, so the layout's top view
     * must be one.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Cast in bind to the common widget button class, so the view at btn_quick_reply_send must be
     * that class or a subclass.
     */
    public final CommonPrimaryButton btnQuickReplySend;
    /**
     * Typed as a plain ImageView, so any ImageView subclass at iv_quick_reply_preview passes the
     * cast.
     */
    public final ImageView ivQuickReplyPreview;
    /**
     * This and the next three text views are cast to AppCompatTextView in bind, so each of their
     * ids must sit on an AppCompatTextView or a subclass.
     */
    public final AppCompatTextView tvQuickReplyCancel;
    public final AppCompatTextView tvQuickReplyFileName;
    public final AppCompatTextView tvQuickReplyFileSize;
    public final AppCompatTextView tvQuickReplyTarget;

    /**
     * Private; only bind calls it, after every lookup returned non-null.
     */
    private DialogQuickReplySendConfirmBinding(@NonNull LinearLayout rootView,
            CommonPrimaryButton btnQuickReplySend,
            ImageView ivQuickReplyPreview,
            AppCompatTextView tvQuickReplyCancel,
            AppCompatTextView tvQuickReplyFileName,
            AppCompatTextView tvQuickReplyFileSize,
            AppCompatTextView tvQuickReplyTarget) {
        this.rootView = rootView;
        this.btnQuickReplySend = btnQuickReplySend;
        this.ivQuickReplyPreview = ivQuickReplyPreview;
        this.tvQuickReplyCancel = tvQuickReplyCancel;
        this.tvQuickReplyFileName = tvQuickReplyFileName;
        this.tvQuickReplyFileSize = tvQuickReplyFileSize;
        this.tvQuickReplyTarget = tvQuickReplyTarget;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and returns the unattached binding.
     */
    @NonNull
    public static DialogQuickReplySendConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent, when given, supplies layout params for the root; attaching is done separately below.
     */
    @NonNull
    public static DialogQuickReplySendConfirmBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root that bind expects, not
        // the parent.
        View root = inflater.inflate(Layout2.dialog_quick_reply_send_confirm, parent, false);
        // parent must be non-null whenever attachToParent is true, because addView is called on
        // it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks six ids, from btn_quick_reply_send through tv_quick_reply_target; the first absent
     * one in that order is the one reported.
     */
    @NonNull
    public static DialogQuickReplySendConfirmBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so its last value survives to the error message.
        int id;
        missingId:
        {
            // Each failing check skips the remaining nested ifs and lands at the throw below, with
            // id still set to the id just tried.
            id = ResourceIds.btn_quick_reply_send;
            CommonPrimaryButton btnQuickReplySend = (CommonPrimaryButton) ViewBindings.findChildViewById(rootView, id);
            if (btnQuickReplySend != null) {
                id = ResourceIds.iv_quick_reply_preview;
                ImageView ivQuickReplyPreview = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (ivQuickReplyPreview != null) {
                    id = ResourceIds.tv_quick_reply_cancel;
                    AppCompatTextView tvQuickReplyCancel = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                    if (tvQuickReplyCancel != null) {
                        id = ResourceIds.tv_quick_reply_file_name;
                        AppCompatTextView tvQuickReplyFileName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                        if (tvQuickReplyFileName != null) {
                            id = ResourceIds.tv_quick_reply_file_size;
                            AppCompatTextView tvQuickReplyFileSize = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                            if (tvQuickReplyFileSize != null) {
                                id = ResourceIds.tv_quick_reply_target;
                                AppCompatTextView tvQuickReplyTarget = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                if (tvQuickReplyTarget != null) {
                                    return new DialogQuickReplySendConfirmBinding((LinearLayout) rootView,
                                            btnQuickReplySend,
                                            ivQuickReplyPreview,
                                            tvQuickReplyCancel,
                                            tvQuickReplyFileName,
                                            tvQuickReplyFileSize,
                                            tvQuickReplyTarget);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Maps the failing id to its package:type/entry resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
