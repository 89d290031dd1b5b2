/*
 * Holds typed references to every view of the profile screen layout, from the header pieces to the
 * settings rows and logout entry, so the owning screen never looks them up itself. inflate builds
 * the tree and defers to bind, which resolves twenty-two required children under the root in a
 * fixed order and hands them, with the root, to the private constructor. A single absent id stops
 * the lookups and raises an exception naming that id. The layout and this class must change
 * together: adding, removing or retyping a view means editing the field, the constructor and bind.
 */
package com.meldatra.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.meldatra.sdk.Layout2;
import com.meldatra.sdk.ResourceIds;
import com.meldatra.ui.common.widget.CommonTitleBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentMyBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot. It is a different view from the layout field, which is a
   * ConstraintLayout found under the root by its own id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Barrier and Space are layout helpers that draw nothing, yet bind still treats them as
   * required, so removing either from the layout breaks binding.
   */
  @NonNull
  public final Barrier barrierProfileHeaderBottom;

  /**
   * RoundedImageView comes from an outside image library. The view in the layout must be that
   * class or a subclass, because the lookup result is cast to this type when it is stored.
   */
  @NonNull
  public final RoundedImageView ivAvatar;

  @NonNull
  public final AppCompatImageView ivBgTitleProfile;

  @NonNull
  public final AppCompatImageView ivEdit;

  @NonNull
  public final AppCompatImageView ivQrCode;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final LinearLayout llBusinessTerm;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final Space spaceProfileHeaderBottom;

  @NonNull
  public final CommonTitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvBusinessExpiry;

  @NonNull
  public final AppCompatTextView tvBusinessTier;

  @NonNull
  public final AppCompatTextView tvChatSettings;

  @NonNull
  public final AppCompatTextView tvGeneral;

  @NonNull
  public final AppCompatTextView tvLogout;

  @NonNull
  public final AppCompatTextView tvMyCollect;

  @NonNull
  public final AppCompatTextView tvName;

  @NonNull
  public final AppCompatTextView tvNotificationSettings;

  @NonNull
  public final AppCompatTextView tvPartnershipInquiry;

  @NonNull
  public final AppCompatTextView tvPrivacy;

  @NonNull
  public final AppCompatTextView tvSafe;

  /**
   * Typed as plain View, so the view carrying this id may be of any class without failing the cast
   * in bind.
   */
  @NonNull
  public final View viewLine;

  /**
   * Parameters follow the same alphabetical order as the fields and the lookups in bind. Many of
   * them share the type AppCompatTextView, so swapping two arguments would still compile but would
   * bind each field to the wrong view.
   */
  private FragmentMyBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrierProfileHeaderBottom, @NonNull RoundedImageView ivAvatar,
      @NonNull AppCompatImageView ivBgTitleProfile, @NonNull AppCompatImageView ivEdit,
      @NonNull AppCompatImageView ivQrCode, @NonNull ConstraintLayout layout,
      @NonNull LinearLayout llBusinessTerm, @NonNull NestedScrollView nestedScrollView,
      @NonNull Space spaceProfileHeaderBottom, @NonNull CommonTitleBar titleBar,
      @NonNull AppCompatTextView tvBusinessExpiry, @NonNull AppCompatTextView tvBusinessTier,
      @NonNull AppCompatTextView tvChatSettings, @NonNull AppCompatTextView tvGeneral,
      @NonNull AppCompatTextView tvLogout, @NonNull AppCompatTextView tvMyCollect,
      @NonNull AppCompatTextView tvName, @NonNull AppCompatTextView tvNotificationSettings,
      @NonNull AppCompatTextView tvPartnershipInquiry, @NonNull AppCompatTextView tvPrivacy,
      @NonNull AppCompatTextView tvSafe, @NonNull View viewLine) {
    this.rootView = rootView;
    this.barrierProfileHeaderBottom = barrierProfileHeaderBottom;
    this.ivAvatar = ivAvatar;
    this.ivBgTitleProfile = ivBgTitleProfile;
    this.ivEdit = ivEdit;
    this.ivQrCode = ivQrCode;
    this.layout = layout;
    this.llBusinessTerm = llBusinessTerm;
    this.nestedScrollView = nestedScrollView;
    this.spaceProfileHeaderBottom = spaceProfileHeaderBottom;
    this.titleBar = titleBar;
    this.tvBusinessExpiry = tvBusinessExpiry;
    this.tvBusinessTier = tvBusinessTier;
    this.tvChatSettings = tvChatSettings;
    this.tvGeneral = tvGeneral;
    this.tvLogout = tvLogout;
    this.tvMyCollect = tvMyCollect;
    this.tvName = tvName;
    this.tvNotificationSettings = tvNotificationSettings;
    this.tvPartnershipInquiry = tvPartnershipInquiry;
    this.tvPrivacy = tvPrivacy;
    this.tvSafe = tvSafe;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root gets no layout parameters from a container
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps the returned view the layout root, while
    // its layout parameters still come from parent; bind depends on receiving that root.
    View root = inflater.inflate(Layout2.fragment_my, parent, false);
    if (attachToParent) {
      // Needs a non-null parent, as addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its id.
    int id;
    // The labeled block lets any failed lookup skip straight to the exception below. The order of
    // the assignments decides which id is reported when several are missing: if both iv_edit and
    // tv_logout are absent, only iv_edit is named.
    missingId: {
      id = ResourceIds.barrier_profile_header_bottom;
      // findChildViewById is generic, so its result is cast to the declared type here. A view with
      // this id but a different class fails with ClassCastException rather than taking the
      // missing-id path.
      Barrier barrierProfileHeaderBottom = ViewBindings.findChildViewById(rootView, id);
      if (barrierProfileHeaderBottom == null) {
        break missingId;
      }

      id = ResourceIds.iv_avatar;
      RoundedImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = ResourceIds.iv_bg_title_profile;
      AppCompatImageView ivBgTitleProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivBgTitleProfile == null) {
        break missingId;
      }

      id = ResourceIds.iv_edit;
      AppCompatImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = ResourceIds.iv_qr_code;
      AppCompatImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      // Found by searching under rootView, this is a ConstraintLayout held apart from the root
      // that getRoot returns.
      id = ResourceIds.layout;
      ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = ResourceIds.ll_business_term;
      LinearLayout llBusinessTerm = ViewBindings.findChildViewById(rootView, id);
      if (llBusinessTerm == null) {
        break missingId;
      }

      id = ResourceIds.nested_scroll_view;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = ResourceIds.space_profile_header_bottom;
      Space spaceProfileHeaderBottom = ViewBindings.findChildViewById(rootView, id);
      if (spaceProfileHeaderBottom == null) {
        break missingId;
      }

      // CommonTitleBar is a widget from the com.meldatra.ui.common.widget package; the layout must
      // declare that class for the cast on this line to succeed.
      id = ResourceIds.title_bar;
      CommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_business_expiry;
      AppCompatTextView tvBusinessExpiry = ViewBindings.findChildViewById(rootView, id);
      if (tvBusinessExpiry == null) {
        break missingId;
      }

      id = ResourceIds.tv_business_tier;
      AppCompatTextView tvBusinessTier = ViewBindings.findChildViewById(rootView, id);
      if (tvBusinessTier == null) {
        break missingId;
      }

      id = ResourceIds.tv_chat_settings;
      AppCompatTextView tvChatSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvChatSettings == null) {
        break missingId;
      }

      id = ResourceIds.tv_general;
      AppCompatTextView tvGeneral = ViewBindings.findChildViewById(rootView, id);
      if (tvGeneral == null) {
        break missingId;
      }

      id = ResourceIds.tv_logout;
      AppCompatTextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = ResourceIds.tv_my_collect;
      AppCompatTextView tvMyCollect = ViewBindings.findChildViewById(rootView, id);
      if (tvMyCollect == null) {
        break missingId;
      }

      id = ResourceIds.tv_name;
      AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ResourceIds.tv_notification_settings;
      AppCompatTextView tvNotificationSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationSettings == null) {
        break missingId;
      }

      id = ResourceIds.tv_partnership_inquiry;
      AppCompatTextView tvPartnershipInquiry = ViewBindings.findChildViewById(rootView, id);
      if (tvPartnershipInquiry == null) {
        break missingId;
      }

      id = ResourceIds.tv_privacy;
      AppCompatTextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = ResourceIds.tv_safe;
      AppCompatTextView tvSafe = ViewBindings.findChildViewById(rootView, id);
      if (tvSafe == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all twenty-two children were found.
      id = ResourceIds.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // Casting the root requires the layout's top-level element to be a ConstraintLayout. Any
      // other root class throws ClassCastException even after every child was found.
      return new FragmentMyBinding((ConstraintLayout) rootView, barrierProfileHeaderBottom, ivAvatar,
          ivBgTitleProfile, ivEdit, ivQrCode, layout, llBusinessTerm, nestedScrollView,
          spaceProfileHeaderBottom, titleBar, tvBusinessExpiry, tvBusinessTier, tvChatSettings,
          tvGeneral, tvLogout, tvMyCollect, tvName, tvNotificationSettings, tvPartnershipInquiry,
          tvPrivacy, tvSafe, viewLine);
    }
    // Only a break reaches here, leaving id at the lookup that failed. For a missing tv_privacy,
    // the message ends with the name getResourceName returns for ResourceIds.tv_privacy.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
