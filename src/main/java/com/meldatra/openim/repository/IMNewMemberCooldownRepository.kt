/*
 * Fetches server time and a platform capability flag from the IM API over OkHttp, turning every
 * failure into a false result. Both public suspend calls go through post, which authenticates with
 * the injected token and domain, runs on the IO dispatcher and suspends on OkHttp's async
 * callback. syncServerTime stores the gap between server time and the monotonic clock in a
 * volatile field, and serverNowMs adds the current monotonic reading to it, or uses wall-clock
 * time until a sync succeeds.
 */
package com.meldatra.openim.repository

import android.os.SystemClock
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.meldatra.core.repository.contract.INewMemberCooldownRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.UserAgentProvider
import io.openim.android.sdk.OpenIMClient
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import timber.log.Timber

/**
 * 新成员冷却 的 IM 侧 [INewMemberCooldownRepository] 实现
 *
 * 封装两个调用：
 *  - [syncServerTime] 拉 [SERVER_TIME_PATH] 取服务器毫秒 → 持有
 *    `serverMinusElapsedMs`，[serverNowMs] 按 `elapsedRealtime` 插值。
 *  - [isPlatformEnabled] 拉 [CAPABILITY_PATH] 判断平台是否开启新成员冷却。
 */
class IMNewMemberCooldownRepository(
    /** 读取 im token */
    private val imToken: () -> String,
    /** 读取 IM api 域名 */
    private val apiDomain: () -> String,
    /** 注入外部 OkHttpClient；默认 10 秒调用超时 */
    private val client: OkHttpClient = defaultClient(),
    /**
     * IO 调度器，默认 [Dispatchers.IO]。
     */
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    /** 单调时钟（插值锚）；默认 [SystemClock.elapsedRealtime] */
    private val elapsedMs: () -> Long = { SystemClock.elapsedRealtime() },
    /** 墙钟回退（未同步前用）；默认 [System.currentTimeMillis] */
    private val wallClockMs: () -> Long = { System.currentTimeMillis() },
) : INewMemberCooldownRepository {

    /**
     * 服务器毫秒与本机 [elapsedMs] 之差（同步后写入，多协程可见）。
     * 仅本类内读写；null = 未同步，[serverNowMs] 退化墙钟。
     */
    @Volatile private var serverMinusElapsedMs: Long? = null

    private val gson = Gson()

    // Derived from the injected client, so its timeouts and pool are shared, with two interceptors
    // put in front of the existing ones.
    private val callClient: OkHttpClient = client.newBuilder()
        .apply {
            interceptors().add(0, UserAgentProvider.userAgentInterceptor)
            // Inserted at index 0 after the user-agent one, so this wrapper runs outermost. A
            // RuntimeException from any later interceptor or the network becomes an IOException,
            // which reaches onFailure and resumes with null.
            interceptors().add(0, Interceptor { chain ->
                try {
                    chain.proceed(chain.request())
                } catch (e: IOException) {
                    throw e
                } catch (e: RuntimeException) {
                    throw IOException("new member cooldown call failed", e)
                }
            })
        }
        .build()

    /**
     * POST [path]（空 JSON 体）+ 鉴权，返回响应体字符串；
     * 任何异常 / 非 2xx / 缺 token / 缺域名 返回 null。
     */
    private suspend fun post(path: String): String? = withContext(ioDispatcher) {
        val token = imToken()
        val domain = apiDomain().trimEnd('/')
        // A missing token or domain returns null without a network call; runtime() maps lookup
        // failures to "", which lands here.
        if (token.isBlank() || domain.isBlank()) return@withContext null
        try {
            // Each call gets a fresh operationID and an empty JSON object body.
            val request = Request.Builder()
                .url("$domain$path")
                .header("token", token)
                .header("operationID", UUID.randomUUID().toString())
                .post("{}".toRequestBody(JSON))
                .build()

            val call = callClient.newCall(request)
            // Bridges the callback into the coroutine; cancelling the coroutine cancels the OkHttp
            // call.
            suspendCancellableCoroutine<String?> { cont ->
                cont.invokeOnCancellation { call.cancel() }
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A cancelled call also ends in onFailure; the isActive check keeps that
                        // case from being logged.
                        if (cont.isActive) {
                            Timber.w(e, "%s failed", path)
                        }
                        cont.resume(null)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val result = try {
                            // use closes the response on both branches, so the connection is
                            // released even when the body is not read.
                            response.use { it ->
                                if (it.isSuccessful) it.body?.string() else {
                                    Timber.w("%s HTTP %d", path, it.code)
                                    null
                                }
                            }
                        } catch (e: Exception) {
                            Timber.w(e, "%s read failed", path)
                            null
                        }
                        cont.resume(result)
                    }
                })
            }
        } catch (e: CancellationException) {
            // Rethrown so cancellation propagates instead of being logged and turned into null by
            // the generic catch below.
            throw e
        } catch (e: Exception) {
            Timber.w(e, "%s failed", path)
            null
        }
    }

    override suspend fun isPlatformEnabled(): Boolean {
        val body = post(CAPABILITY_PATH) ?: return false
        val resp = runCatching { gson.fromJson(body, CapabilityResp::class.java) }.getOrNull()
        // A parse failure gives a null resp, and null errCode is not 0, so both cases return
        // false; past this check resp is non-null.
        if (resp?.errCode != 0) {
            // 解析失败 / 错码 → 保守不生效
            Timber.w("cooldown capability errCode=%s, keep entry hidden", resp?.errCode)
            return false
        }
        // An absent or null flag counts as disabled.
        return resp.data?.newMemberCooldownEnabled == true
    }

    override fun serverNowMs(): Long {
        // Until the first successful sync, device wall-clock time is used.
        val offset = serverMinusElapsedMs ?: return wallClockMs()
        return offset + elapsedMs()
    }

    override suspend fun syncServerTime(): Boolean {
        val t0 = elapsedMs()
        val body = post(SERVER_TIME_PATH) ?: return false
        val t1 = elapsedMs()
        val resp = runCatching { gson.fromJson(body, ServerTimeResp::class.java) }.getOrNull()
        val serverTime = resp?.data?.serverTime
        // Any rejection returns false and keeps the previous offset, so an earlier good sync stays
        // in use.
        if (resp?.errCode != 0 || serverTime == null || serverTime <= 0) return false
        // RTT 一半补偿：服务器时刻应归属到请求中点的本机单调时刻
        serverMinusElapsedMs = serverTime - (t0 + (t1 - t0) / 2)
        // Example: t0=1000, t1=1200, serverTime=5000100 gives midpoint 1100 and offset 4999000; at
        // elapsed 1500 serverNowMs returns 5000500.
        return true
    }

    // Gson leaves absent keys null, so fields are nullable and a missing errCode fails the zero
    // check.
    data class ServerTimeResp(
        @SerializedName("errCode") val errCode: Int?,
        @SerializedName("data") val data: ServerTimeData?,
    )

    data class ServerTimeData(
        @SerializedName("serverTime") val serverTime: Long?,
    )

    data class CapabilityResp(
        @SerializedName("errCode") val errCode: Int?,
        @SerializedName("data") val data: CapabilityData?,
    )

    data class CapabilityData(
        @SerializedName("newMemberCooldownEnabled") val newMemberCooldownEnabled: Boolean?,
    )

    companion object {
        private const val SERVER_TIME_PATH = "/msg/get_server_time"

        private const val CAPABILITY_PATH = "/group/get_new_member_cooldown_capability"

        private val JSON = "application/json; charset=utf-8".toMediaType()

        /**
         * callTimeout limits the whole call, including connect, write and read.
         */
        private fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            .callTimeout(10, TimeUnit.SECONDS)
            .build()

        /** App 运行时装配：token 取 [CacheUtils]，域名取 OpenIMClient，调用全程 IO */
        fun runtime(): IMNewMemberCooldownRepository = IMNewMemberCooldownRepository(
            imToken = { CacheUtils.getString("token") ?: "" },
            apiDomain = { runCatching { OpenIMClient.getInstance().getAPIDomain() }.getOrNull() ?: "" },
        )
    }
}
