/*
 * Binds the root and ten child views of the group spotter detail layout to typed public fields.
 * The children are a button, an edit text, a nested ConstraintLayout, a RecyclerView, a title bar
 * and five text views. inflate creates the view tree and passes its root to bind, and bind can
 * also take a tree inflated elsewhere. bind resolves the children in a fixed order and builds the
 * binding only when all ten lookups succeed, so callers can use every field without null checks.
 * Each call returns a new binding over the given tree.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldatra.sdk.LayoutIds;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

public final class FragmentGroupSpotterDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btSend;

  @NonNull
  public final AppCompatEditText etFeedback;

  /**
   * layoutFeedback is a ConstraintLayout found beneath the root and is distinct from rootView.
   * Like the other children, it must be present for bind to succeed.
   */
  @NonNull
  public final ConstraintLayout layoutFeedback;

  @NonNull
  public final RecyclerView rvImages;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvAddImage;

  @NonNull
  public final AppCompatTextView tvContact;

  @NonNull
  public final AppCompatTextView tvFeedbackCount;

  @NonNull
  public final AppCompatTextView tvFeedbackTitle;

  @NonNull
  public final AppCompatTextView tvReasonTitle;

  private FragmentGroupSpotterDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btSend, @NonNull AppCompatEditText etFeedback,
      @NonNull ConstraintLayout layoutFeedback, @NonNull RecyclerView rvImages,
      @NonNull CommonTitleBar titleBar, @NonNull AppCompatTextView tvAddImage,
      @NonNull AppCompatTextView tvContact, @NonNull AppCompatTextView tvFeedbackCount,
      @NonNull AppCompatTextView tvFeedbackTitle, @NonNull AppCompatTextView tvReasonTitle) {
    this.rootView = rootView;
    this.btSend = btSend;
    this.etFeedback = etFeedback;
    this.layoutFeedback = layoutFeedback;
    this.rvImages = rvImages;
    this.titleBar = titleBar;
    this.tvAddImage = tvAddImage;
    this.tvContact = tvContact;
    this.tvFeedbackCount = tvFeedbackCount;
    this.tvFeedbackTitle = tvFeedbackTitle;
    this.tvReasonTitle = tvReasonTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupSpotterDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout attributes are not turned into layout parameters.
    // Callers who add the view to a container should use the three-argument overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupSpotterDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.fragment_group_spotter_detail, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupSpotterDetailBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is a single failure exit: every missing view breaks to the same throw,
    // with id still holding the missing view's resource id. The lookup order only decides which id
    // is reported when several are missing. For example, if tv_contact and tv_reason_title are
    // both absent, tv_contact is reported because it is checked first.
    missingId: {
      id = ResourceIds.bt_send;
      AppCompatButton btSend = ViewBindings.findChildViewById(rootView, id);
      if (btSend == null) {
        break missingId;
      }

      id = ResourceIds.et_feedback;
      AppCompatEditText etFeedback = ViewBindings.findChildViewById(rootView, id);
      if (etFeedback == null) {
        break missingId;
      }

      id = ResourceIds.layout_feedback;
      ConstraintLayout layoutFeedback = ViewBindings.findChildViewById(rootView, id);
      if (layoutFeedback == null) {
        break missingId;
      }

      id = ResourceIds.rv_images;
      RecyclerView rvImages = ViewBindings.findChildViewById(rootView, id);
      if (rvImages == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_add_image;
      AppCompatTextView tvAddImage = ViewBindings.findChildViewById(rootView, id);
      if (tvAddImage == null) {
        break missingId;
      }

      id = ResourceIds.tv_contact;
      AppCompatTextView tvContact = ViewBindings.findChildViewById(rootView, id);
      if (tvContact == null) {
        break missingId;
      }

      id = ResourceIds.tv_feedback_count;
      AppCompatTextView tvFeedbackCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedbackCount == null) {
        break missingId;
      }

      id = ResourceIds.tv_feedback_title;
      AppCompatTextView tvFeedbackTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedbackTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_reason_title;
      AppCompatTextView tvReasonTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvReasonTitle == null) {
        break missingId;
      }

      return new FragmentGroupSpotterDetailBinding((ConstraintLayout) rootView, btSend, etFeedback,
          layoutFeedback, rvImages, titleBar, tvAddImage, tvContact, tvFeedbackCount,
          tvFeedbackTitle, tvReasonTitle);
    }
    // getResourceName turns the numeric id into its full resource name for the message. If the id
    // is not defined in rootView's resources, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
