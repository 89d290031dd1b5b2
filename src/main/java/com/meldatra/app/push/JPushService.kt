package com.meldatra.app.push

import cn.jpush.android.service.JCommonService

/**
 * 极光推送 SDK 的 Service 入口，继承 [cn.jpush.android.service.JCommonService]。
 * 不含任何投递逻辑——全部由 SDK 接管。
 */
class JPushService : JCommonService()
