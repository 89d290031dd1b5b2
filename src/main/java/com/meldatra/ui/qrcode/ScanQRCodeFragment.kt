/*
 * Lets the user pick an image, reads the first QR code in it off the main thread, and hands the
 * text to the view model's checkMsg. The view model answers on one of four flows collected in
 * observe: a resolved user, a resolved group, an invalid code, or the result of joining a group. A
 * user code opens the user's own profile, a friend's profile or a friend request. A group code
 * opens its chat for members; otherwise it starts an invite join, whose status decides between the
 * chat and a pending notice.
 */
package com.meldatra.ui.qrcode

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.qrcode.QRCodeMultiReader
import com.meldatra.core.entity.kotlin.RequestApplyFriend
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.Layout2
import com.meldatra.sdk.R
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.common.widget.CommonTitleBar
import com.meldatra.ui.error.ErrorResolver
import com.meldatra.ui.user.friendRequestFlowViewModel
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * Reads a QR code from a picture and opens what it points at: a user (profile or friend request)
 * or a group (chat, or join by invite). No camera library is in the build, so the code is read from
 * an image the user picks.
 */
class ScanQRCodeFragment : Fragment() {

    private val viewModel by viewModel<ScanQRCodeViewModel>()
    private val errorResolver by inject<ErrorResolver>()

    /**
     * Registered as a field so the launcher exists before the fragment starts, which the Activity
     * Result API requires. Cancelling the picker gives a null uri and closes the screen.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) findNavController().popBackStack() else decode(uri)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(Layout2.fragment_scan_qr_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<CommonTitleBar>(R.id.title_bar)!!.setOnBackClickListener { findNavController().popBackStack() }
        view.findViewById<View>(R.id.cl_album)!!.setOnClickListener { pickImage.launch("image/*") }
        // My code, as My stored it on its last profile load
        view.findViewById<View>(R.id.cl_my_qr_code)!!.setOnClickListener {
            // The bottom sheet gets the nickname, user id and avatar read from the local cache,
            // not from the view model.
            findNavController().navigateSafely(ScanQRCodeFragmentDirections.actionMyQRCodeBottomSheetFragment(
                CacheUtils.getString("nickName"), CacheUtils.getString("VChatUserID"), CacheUtils.getString("headImage")))
        }
        observe()
        // The picker opens only on first creation; after recreation, a pending picker result is
        // still delivered to this launcher.
        if (savedInstanceState == null) pickImage.launch("image/*")
    }

    private fun decode(uri: Uri) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Decoding runs on the IO dispatcher because it opens a stream and walks every pixel.
            val text = withContext(Dispatchers.IO) { readQrText(uri) }
            if (text == null) {
                toast(getString(StringResources.error_qrcode_invalid), SnackType.WARNING)
                findNavController().popBackStack()
            } else {
                viewModel.checkMsg(text)
            }
        }
    }

    /** The text of the first QR code in the picture, or null when none is found. */
    private fun readQrText(uri: Uri): String? = try {
        // The bitmap is null when the resolver gives no stream or the data is not a decodable
        // image, and the function then returns null.
        val bitmap = requireContext().contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream)
        bitmap?.let {
            // One int per pixel, so a 1000 by 1000 picture needs 1,000,000 ints, about 4 MB.
            val pixels = IntArray(it.width * it.height)
            it.getPixels(pixels, 0, it.width, 0, 0, it.width, it.height)
            // When the picture holds several codes, only the first one found is used.
            QRCodeMultiReader().decodeMultiple(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(it.width, it.height, pixels)))).first().text
        }
    } catch (e: Exception) {
        // A picture with no readable code ends here, as does any failure to open the uri; both
        // reach the caller as null.
        Timber.w(e, "No QR code read from the picture")
        null
    }

    private fun observe() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.qrUserResolvedEvent.collect(::openUser) }
                launch { viewModel.qrGroupResolvedEvent.collect(::openGroup) }
                launch {
                    // A ResolveError carries an error code that the resolver turns into text. Any
                    // other invalid result shows the generic invalid-or-expired message. Either
                    // way the screen closes.
                    viewModel.invalidQrEvent.collect { result ->
                        val message = when (result) {
                            is QrResolveResult.ResolveError ->
                                errorResolver.resolve(requireContext(), result.errCode, result.errMsg, result.source)
                            else -> getString(StringResources.qr_invalid_or_expired)
                        }
                        toast(message, SnackType.WARNING)
                        findNavController().popBackStack()
                    }
                }
                launch {
                    viewModel.joinGroupResult.collect { result ->
                        when (result) {
                            is DataResult.SuccessResult -> {
                                // Both handled branches report the result as consumed to the view
                                // model first, before the toast or navigation.
                                viewModel.consumeJoinGroupResult()
                                // A PENDING join still awaits approval, so there is no chat to
                                // open yet; any other status opens the group chat.
                                if (result.data.joinStatus == GroupInviteJoinStatus.PENDING) {
                                    toast(getString(StringResources.application_sent), SnackType.SUCCESS)
                                    findNavController().popBackStack()
                                } else {
                                    openGroupChat(result.data.groupId)
                                }
                            }
                            is DataResult.ErrorResult -> {
                                viewModel.consumeJoinGroupResult()
                                toast(
                                    errorResolver.resolve(requireContext(), result.errCode, result.message, result.source),
                                    SnackType.ERROR
                                )
                                findNavController().popBackStack()
                            }
                            else -> Unit
                        }
                    }
                }
            }
        }
    }

    private fun openUser(user: QrUserResolvedResult) {
        // A user id that is not a number ends here, with no navigation and no message.
        val userId = user.userID.toLongOrNull() ?: return
        val nav = findNavController()
        when {
            // A code belonging to the signed-in user opens their personal info instead of a user
            // page.
            userId == CacheUtils.getUID() ->
                nav.navigateSafely(ScanQRCodeFragmentDirections.actionScanQRCodeFragmentToPersonalInfoFragment())
            // Friends open their profile. Anyone else goes to the add-friend result screen, with a
            // friend request flow started from the code's token and session and with the Search
            // source type.
            user.isFriend ->
                nav.navigateSafely(ScanQRCodeFragmentDirections.actionScanQRCodeFragmentToBaseOtherUserInfoFragment(userId))
            else -> nav.navigateSafely(
                ScanQRCodeFragmentDirections.actionScanQRCodeFragmentToAddFriendResultFragment(
                    friendRequestFlowId = friendRequestFlowViewModel().startResponse(userId, user.friendRequestToken, user.session),
                    userId = userId,
                    source = RequestApplyFriend.getTypeContent(RequestApplyFriend.SOURCE_TYPE.Search, ""),
                    chatId = user.virtualId,
                    isCanAddFriend = true,
                    nickname = user.nickname,
                    faceURL = user.faceURL,
                )
            )
        }
    }

    private fun openGroup(group: QrGroupResolvedResult) {
        // Members go straight to the chat. Others join with the code's invite token, and the
        // outcome arrives on joinGroupResult.
        if (group.isMember) openGroupChat(group.groupID) else viewModel.joinGroup(group.inviteToken)
    }

    private fun openGroupChat(groupId: String) {
        findNavController().navigateSafely(
            ScanQRCodeFragmentDirections.actionScanQRCodeFragmentToBaseChatFragment(groupId = groupId.toLongOrNull() ?: 0L)
        )
    }

    private fun toast(message: String, type: SnackType) {
        SnackbarToaster.showToast(requireContext(), message, type)
    }
}
