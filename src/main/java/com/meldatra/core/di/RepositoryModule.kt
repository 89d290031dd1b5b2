/*
 * Registers Koin singletons for the cache repositories, network observation, the domain lifecycle
 * and foreground recovery coordinators, and a foreground tracker that passes foreground changes on
 * to them. Most repositories share the ChatServerRepository resolved from the graph. The network
 * observer starts when it is created, and both coordinators read its state flow. onClose closes
 * all three when Koin releases their definitions. The tracker's callback resolves its
 * collaborators with get() each time it runs, and wraps every step in runCatching, so a failing
 * step is logged and the later steps still run.
 */
package com.meldatra.core.di

import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.LocalNotificationSettingUtils
import com.meldatra.core.remotediagnostic.RemoteDiagnosticCoordinator
import com.meldatra.core.repository.BroadcastConfigRepository
import com.meldatra.core.repository.MyProfileCacheRepository
import com.meldatra.core.repository.NetworkStateRepository
import com.meldatra.core.repository.StickerCacheRepository
import com.meldatra.core.repository.TagCacheRepository
import com.meldatra.core.database.dao.TagCacheDao
import com.meldatra.core.utils.AppForegroundTracker
import com.meldatra.core.utils.NotificationSoundManager
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.recovery.DefaultNetworkObserver
import com.meldatra.openim.recovery.DomainLifecycleCoordinator
import com.meldatra.openim.recovery.ForegroundRecoveryCoordinator
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.openim.repository.LineSamplingPolicyCoordinator
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import org.koin.dsl.onClose
import timber.log.Timber

/**
 * 仓库层Koin模块
 * 
 * 提供各种Repository的单例实现，包括网络状态、用户信息、
 * 广播配置、标签缓存等功能的数据管理
 */
val repositoryModule = module {
    // 网络状态仓库，监听和管理网络连接状态
    single { 
        NetworkStateRepository(androidContext())
    }
    
    // 本地用户信息仓库，管理当前用户基本信息的缓存和更新
    single {
        MyProfileCacheRepository(
            chatServerRepository = get<ChatServerRepository>(),
            openIMClientManager = get(),
            preferencesManager = get()
        )
    }
    
    // 广播配置仓库，管理系统广播配置的获取和缓存
    single {
        BroadcastConfigRepository(
            chatServerRepository = get<ChatServerRepository>()
        )
    }
    
    // 标签缓存仓库，管理用户标签信息的本地缓存
    single {
        TagCacheRepository(
            tagCacheDao = get<TagCacheDao>(),
            chatServerRepository = get<ChatServerRepository>()
        )
    }
    
    // 表情包缓存仓库，管理表情包信息的缓存和更新
    single {
        StickerCacheRepository(
            chatServer = get<ChatServerRepository>()
        )
    }

    // 本地通知设置
    single {
        LocalNotificationSettingUtils(androidContext())
    }
    
    // 网络状态观察者，创建后立即开始监听
    single {
        DefaultNetworkObserver(androidContext()).apply {
            // start() runs inside the factory, so observation begins the first time this singleton
            // is resolved, for example when either coordinator is built.
            start()
        }
    } onClose { closeable ->
        closeable?.close()
    }

    single {
        // Resolving this coordinator also creates and starts the shared observer. Both
        // coordinators therefore watch the same state flow instance.
        DomainLifecycleCoordinator(
            client = get<OpenIMClientManager>().createDomainLifecycleClient(),
            networkStateFlow = get<DefaultNetworkObserver>().state
        )
    } onClose { closeable ->
        closeable?.close()
    }

    single {
        ForegroundRecoveryCoordinator(
            client = get<OpenIMClientManager>().createForegroundRecoveryClient(),
            networkStateFlow = get<DefaultNetworkObserver>().state
        )
    } onClose { closeable ->
        closeable?.close()
    }
    
    // 前后台跟踪器，监听应用前后台状态
    single {
        // Steps run in a fixed order on every change: domain lifecycle, then recovery or SDK
        // background status, then foreground-only refreshes, and finally line sampling. Each get()
        // in the lambda resolves its singleton lazily, so a coordinator may first be constructed
        // during a foreground event.
        AppForegroundTracker({ isForeground ->
            runCatching {
                get<DomainLifecycleCoordinator>().onForegroundChanged(isForeground)
            }.onFailure {
                Timber.w(it, "AppForegroundTracker -> domain lifecycle wiring failed")
            }

            runCatching {
                val manager = get<OpenIMClientManager>()
                // When recovery is supported, the coordinator receives the change. Otherwise the
                // SDK is told directly, with the flag inverted: isForeground true sends background
                // status false.
                if (manager.supportsForegroundRecovery()) {
                    get<ForegroundRecoveryCoordinator>().onForegroundChanged(isForeground)
                } else {
                    manager.setAppBackgroundStatus(!isForeground)
                }
            }.onFailure {
                Timber.w(it, "AppForegroundTracker -> recovery wiring failed")
            }

            // These checks and policy refreshes run only when the app comes to the foreground and
            // are skipped when it goes to the background. Each one is caught separately, so a
            // failed refresh does not block the ones after it.
            if (isForeground) {
                runCatching {
                    VChatCore.reconcileForegroundSdkSession()
                }.onFailure {
                    Timber.w(it, "foreground SDK session reconcile failed")
                }
                // 回到前台时检查远程诊断请求
                runCatching {
                    get<RemoteDiagnosticCoordinator>().checkRemoteDiagnostic()
                }.onFailure {
                    Timber.w(it, "foreground remote diagnostic check failed")
                }

                // 回到前台时检查日志大小
                runCatching {
                    VChatCore.checkSdkLogSize()
                }.onFailure {
                    Timber.w(it, "foreground sdk log size check failed")
                }

                runCatching {
                    VChatCore.refreshGroupCreationPolicy()
                }.onFailure {
                    Timber.w(it, "foreground group creation policy refresh failed")
                }

                runCatching {
                    VChatCore.refreshBusinessAccountConfig()
                }.onFailure {
                    Timber.w(it, "foreground business account config refresh wiring failed")
                }

                runCatching {
                    VChatCore.refreshMessageSearchPolicy()
                }.onFailure {
                    Timber.w(it, "foreground message search policy refresh failed")
                }

                runCatching {
                    VChatCore.refreshGroupMemberFriendPolicy()
                }.onFailure {
                    Timber.w(it, "foreground group member friend policy refresh failed")
                }
            }

            runCatching {
                // Line sampling gets both foreground and background changes, and always runs after
                // the earlier steps, even if any of them failed.
                get<LineSamplingPolicyCoordinator>().onForegroundChanged(isForeground)
            }.onFailure {
                Timber.w(it, "AppForegroundTracker -> line policy wiring failed")
            }
        })
    }

    // 通知提示音管理器
    single {
        // The sound manager receives the same tracker singleton, so resolving it creates the
        // tracker and its callback if they do not exist yet.
        NotificationSoundManager(
            localNotificationSettingUtils = get(),
            appForegroundTracker = get()
        )
    }
}
