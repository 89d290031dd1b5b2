package com.meldatra.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.net.Uri
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.meldatra.openim.bridge.ChatImageLocalRef
import com.meldatra.openim.bridge.OpenIMGlideMedia
import com.meldatra.sdk.R
import timber.log.Timber

/**
 * Holds only a companion object and is abstract, so it cannot be instantiated directly and its
 * helpers are called as GlideUtil.loadImage and the like.
 */
abstract class GlideUtil {

    companion object {

        /**
         * Fallback listener for every Drawable request whose caller passes none; it logs the
         * failure message and returns false from both callbacks, so Glide still delivers the
         * resource or the failure to the target as usual.
         */
        private val defaultListener = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                Timber.d("[Glide] onLoadFailed: %s", e?.message)
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }
        }

        /**
         * 응답 모델(URL 등)을 [ImageView]에 적용합니다.
         *
         * @param context 컨텍스트
         * @param url 이미지 URL (빈 문자열이면 기본 이미지 사용)
         * @param imageView 이미지를 로드할 대상 ImageView
         * @param transformCircle 원형 크롭 적용 여부
         * @param skipCache 캐시 사용 여부를 결정하는 플래그
         * @param placeholderImg URL이 비어 있을 때 표시할 이미지 (상수 `headimg`면 자동으로 placeholderType 사용)
         * @param errorPlaceholderImg 로딩 실패 시 표시할 이미지 (상수 `headimg`면 자동으로 placeholderType 사용)
         * @param transformCenter 중앙 크롭 적용 여부
         * @param roundedCorners 둥근 모서리 값 (px 단위)
         * @param transformation 커스텀 Bitmap 변환
         * @param requestListener 이미지 로딩 리스너
         * @param localCache 로컬 캐시 사용 여부
         * @param placeholderType 기본 이미지 종류
         */
        fun loadImage(
            context: Context,
            url: String,
            imageView: ImageView,
            transformCircle: Boolean = false,
            skipCache: Boolean = false,
            placeholderImg: Int = R.drawable.headimg,
            errorPlaceholderImg: Int = R.drawable.headimg,
            transformCenter: Boolean = false,
            roundedCorners: Int? = null,
            transformation: Transformation<Bitmap>? = null,
            requestListener: RequestListener<Drawable>? = null,
            localCache: Boolean = false,
            placeholderType: ImagePlaceholder = ImagePlaceholder.AVATAR
        ) {
            Timber.d("loadImage: $url")

            // A caller that keeps the headimg default gets the placeholderType image; any other id
            // passes through unchanged. For example, with placeholderType AVATAR and no error
            // image given, fallbackUrl becomes ImagePlaceholder.AVATAR.res, a resource id rather
            // than a URL.
            val fallbackUrl = if (errorPlaceholderImg == R.drawable.headimg) {
                placeholderType.res
            } else {
                errorPlaceholderImg
            }
            val placeholder = if (placeholderImg == R.drawable.headimg) placeholderType.res else placeholderImg

            // An empty url, or one containing contents/headimg.jpg, is never handed to
            // OpenIMGlideMedia; the placeholder resource is loaded instead. The flag also forces
            // the AUTOMATIC disk strategy in loadWithOptions.
            val hasLocalResource = url.contains("contents/headimg.jpg") || url.isEmpty()
            val requestManager = Glide.with(context)
            val baseRequest: RequestBuilder<Drawable> = if (hasLocalResource) {
                requestManager.load(placeholder)
            } else {
                // localCache is forwarded unchanged to OpenIMGlideMedia.model; nothing else in
                // this method depends on it.
                requestManager.load(OpenIMGlideMedia.model(context, url, localCache))
            }

            // skipCache and hasLocalResource go into the transformCircle/transformCenter slots. In
            // loadWithOptions those slots only choose the disk cache strategy and the skipMemoryCache argument.
            // The visible crop comes from the *Only flags.
            loadWithOptions(
                context = context,
                imageView = imageView,
                requestBuilder = baseRequest,
                placeholderResId = fallbackUrl,
                transformCircle = skipCache,
                transformCenter = hasLocalResource,
                transformCircleOnly = transformCircle,
                transformCenterOnly = transformCenter,
                roundedCorners = roundedCorners,
                transformation = transformation,
                requestListener = requestListener
            )
        }

        /**
         * URL 또는 `drawable://` 리소스 이름을 [ImageView]에 로드합니다.
         */
        fun displayImage(
            context: Context,
            url: String?,
            imageView: ImageView,
            transformCircle: Boolean = false,
            placeholderImg: Int = R.drawable.headimg,
            errorPlaceholderImg: Int = R.drawable.headimg,
            transformCenter: Boolean = false,
            roundedCorners: Int? = null,
            transformation: Transformation<Bitmap>? = null,
            requestListener: RequestListener<Drawable>? = null,
            localCache: Boolean = false,
            placeholderType: ImagePlaceholder = ImagePlaceholder.AVATAR
        ) {
            Timber.d("displayImage: $url")

            val resolvedErrorPlaceholder = if (errorPlaceholderImg == R.drawable.headimg) {
                placeholderType.res
            } else {
                errorPlaceholderImg
            }
            val resolvedPlaceholder = if (placeholderImg == R.drawable.headimg) placeholderType.res else placeholderImg

            var isVectorDrawable = false
            var hasLocalResource = true

            val baseRequest: RequestBuilder<Drawable> = when {
                url.isNullOrEmpty() || url.contains("contents/headimg.jpg") ->
                    Glide.with(context).load(resolvedPlaceholder)
                url.startsWith("drawable://") -> {
                    val resourceName = url.substring(11)
                    val resId = context.resources.getIdentifier(resourceName, "drawable", context.packageName)
                    // getIdentifier returns 0 when no drawable has that name; that case loads the
                    // error placeholder instead of a broken id.
                    if (resId != 0) {
                        try {
                            // Inflating the drawable only sets isVectorDrawable. An exception
                            // while inflating is logged, leaves the flag false, and the load by id
                            // still goes ahead.
                            isVectorDrawable = ContextCompat.getDrawable(context, resId) is VectorDrawable
                        } catch (e: Exception) {
                            Timber.d(e, "Error checking VectorDrawable: $resId")
                        }
                        Glide.with(context).load(resId)
                    } else {
                        Timber.w("Drawable resource not found: $resourceName")
                        Glide.with(context).load(resolvedErrorPlaceholder)
                    }
                }
                else -> {
                    val requestManager = Glide.with(context)
                    hasLocalResource = false
                    requestManager.load(OpenIMGlideMedia.model(context, url, localCache))
                }
            }

            // Unlike loadWithOptions, skipMemoryCache is not called here and animations are turned
            // off. The same transformCircle and roundedCorners values shape both the thumbnail and
            // the final image.
            val requestBuilder = baseRequest
                .diskCacheStrategy(
                    if (!isVectorDrawable && !hasLocalResource) DiskCacheStrategy.RESOURCE else DiskCacheStrategy.AUTOMATIC
                )
                .dontAnimate()
                .thumbnail(
                    buildPlaceholderAndErrorRequest(
                        context = context,
                        placeholderResId = resolvedErrorPlaceholder,
                        transformCircleOnly = transformCircle,
                        roundedCorners = roundedCorners
                    )
                )
                .listener(requestListener ?: defaultListener)
            requestBuilder
                .applyTransformations(transformCircle, transformCenter, roundedCorners, transformation)
                .into(imageView)
        }

        /**
         * [Uri] 모델을 [ImageView]에 로드합니다.
         */
        fun displayUri(
            context: Context,
            url: Uri,
            imageView: ImageView,
            transformCircle: Boolean = false,
            transformCircleOnly: Boolean = false,
            transformCenterOnly: Boolean = false,
            roundedCorners: Int? = null,
            transformation: Transformation<Bitmap>? = null,
            requestListener: RequestListener<Drawable>? = null,
            placeholderType: ImagePlaceholder = ImagePlaceholder.AVATAR
        ) {
            // Here transformCircleOnly decides caching: true gives AUTOMATIC and bypasses the
            // memory cache, while false gives RESOURCE with memory caching. The visible shape
            // comes from transformCircle and transformCenterOnly, used by both the thumbnail and
            // applyTransformations. The Uri is turned into a string and passed with localCache
            // false.
            val requestManager = Glide.with(context)
            val baseRequest = requestManager
                .load(OpenIMGlideMedia.model(context, url.toString(), false))
                .diskCacheStrategy(if (transformCircleOnly) DiskCacheStrategy.AUTOMATIC else DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(transformCircleOnly)
                .thumbnail(
                    buildPlaceholderAndErrorRequest(
                        context = context,
                        placeholderResId = placeholderType.res,
                        transformCircleOnly = transformCircle,
                        roundedCorners = roundedCorners
                    )
                )
                .listener(requestListener ?: defaultListener)

            baseRequest
                .applyTransformations(transformCircle, transformCenterOnly, roundedCorners, transformation)
                .into(imageView)
        }

        /**
         * [ChatImageLocalRef]가 가리키는 로컬 이미지를 [ImageView]에 로드합니다.
         */
        fun displayLocalImage(
            view: ImageView,
            ref: ChatImageLocalRef,
            requestListener: RequestListener<Drawable>?
        ) {
            val context = view.context
            val baseRequest: RequestBuilder<Drawable> =
                Glide.with(context).load(OpenIMGlideMedia.senderModel(context, ref))
            // No shape or caching flags are passed, so loadWithOptions uses RESOURCE disk caching
            // and keeps the memory cache. It shows the GENERAL placeholder as the thumbnail and
            // ends in the original-size fit-center branch of applyTransformations.
            loadWithOptions(
                context = context,
                imageView = view,
                requestBuilder = baseRequest,
                placeholderResId = ImagePlaceholder.GENERAL.res,
                requestListener = requestListener
            )
        }

        /**
         * Decodes a single Bitmap frame rather than a Drawable and writes nothing to the disk
         * cache. It sets no thumbnail and no shape, so none of the shared pipeline below applies
         * to it.
         */
        fun loadVideoFrame(
            videoPath: String,
            imageView: ImageView,
            localCache: Boolean
        ) {
            // 1초(마이크로초 단위) 지점의 프레임
            val frameOption = RequestOptions()
                .frame(1000000)

            Glide.with(imageView.context)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(
                    OpenIMGlideMedia.model(
                        imageView.context,
                        videoPath,
                        localCache,
                        true
                    )
                )
                .apply(frameOption)
                .listener(object : RequestListener<Bitmap> {
                    // Logs the failure and returns false so Glide handles the failed target as
                    // usual; onResourceReady likewise returns false, so the frame is set on the
                    // view.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        Timber.d("[Glide] onLoadFailed: %s", e?.message)
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                })
                .into(imageView)
        }

        /**
         * Shared tail for loadImage and displayLocalImage: the caller has already chosen the
         * model, and this adds caching, the thumbnail, the listener and one transformation before
         * binding to imageView. For example, loadImage with skipCache true passes transformCircle
         * true, so the request uses AUTOMATIC disk caching and skips the memory cache.
         */
        private fun loadWithOptions(
            context: Context,
            imageView: ImageView,
            requestBuilder: RequestBuilder<Drawable>,
            placeholderResId: Int,
            transformCircle: Boolean = false,
            transformCenter: Boolean = false,
            transformCircleOnly: Boolean = false,
            transformCenterOnly: Boolean = false,
            roundedCorners: Int? = null,
            transformation: Transformation<Bitmap>? = null,
            requestListener: RequestListener<Drawable>?
        ) {
            // transformCircle and transformCenter here only decide caching and the skipMemoryCache argument.
            // The shape applied to the image comes from transformCircleOnly, transformCenterOnly,
            // roundedCorners and transformation.
            requestBuilder
                .diskCacheStrategy(if (transformCircle || transformCenter) DiskCacheStrategy.AUTOMATIC else DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(transformCircle)
                .thumbnail(
                    buildPlaceholderAndErrorRequest(
                        context = context,
                        placeholderResId = placeholderResId,
                        transformCircleOnly = transformCircleOnly,
                        roundedCorners = roundedCorners
                    )
                )
                .listener(requestListener ?: defaultListener)
                .applyTransformations(transformCircleOnly, transformCenterOnly, roundedCorners, transformation)
                .into(imageView)
        }

        /**
         * Builds the request passed to thumbnail, which Glide shows until the main image is ready.
         * It loads placeholderResId with animation off and applies circleCrop or rounded corners,
         * in the same precedence as applyTransformations, so the placeholder matches the final
         * shape. Center crop and custom transformations are not mirrored here.
         */
        private fun buildPlaceholderAndErrorRequest(
            context: Context,
            placeholderResId: Int,
            transformCircleOnly: Boolean,
            roundedCorners: Int?
        ): RequestBuilder<Drawable> {
            val builder = Glide.with(context)
                .load(placeholderResId)
                .dontAnimate()
            return if (transformCircleOnly) {
                builder.circleCrop()
            } else if (roundedCorners != null) {
                builder.apply(RequestOptions.bitmapTransform(RoundedCorners(roundedCorners)))
            } else {
                builder
            }
        }

        /**
         * Applies one shape, checked in the order circle, center, rounded corners, then custom
         * transformation. When none is set, the image is requested at its original size with
         * optionalFitCenter, which Glide skips for resource types it cannot transform.
         */
        private fun RequestBuilder<Drawable>.applyTransformations(
            transformCircle: Boolean,
            transformCenter: Boolean,
            roundedCorners: Int?,
            transformation: Transformation<Bitmap>?
        ): RequestBuilder<Drawable> {
            // Counts how many shape options are set; more than one only logs a warning. For
            // example, transformCircle true with roundedCorners 16 counts 2, logs the warning, and
            // circleCrop wins while the corners are dropped.
            val hasConflict = listOf(
                transformCircle,
                transformCenter,
                roundedCorners != null,
                transformation != null
            ).count { it } > 1
            if (hasConflict) {
                Timber.w(
                    "[GlideUtil] multiple transformation options set (circleCrop=$transformCircle, " +
                        "centerCrop=$transformCenter, roundedCorners=$roundedCorners, " +
                        "transformation=${transformation != null}); " +
                        "priority order: circleCrop > centerCrop > roundedCorners > transformation"
                )
            }
            return when {
                transformCircle -> circleCrop()
                transformCenter -> centerCrop()
                // roundedCorners is a radius in pixels given to RoundedCorners; a value of 0 still
                // counts as set and takes this branch.
                roundedCorners != null -> apply(RequestOptions.bitmapTransform(RoundedCorners(roundedCorners)))
                transformation != null -> apply(RequestOptions.bitmapTransform(transformation))
                else -> apply(RequestOptions().dontAnimate().override(Target.SIZE_ORIGINAL).optionalFitCenter())
            }
        }
    }
}
