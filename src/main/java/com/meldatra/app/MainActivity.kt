/*
 * Hosts the SDK's main screen. onCreate inflates the layout and places the fragment from
 * VChatSDK.ui() into fragment_container, showing a toast if that throws. onNewIntent stores each
 * non-null new intent as the activity's intent so the fragment can read it. onStart asks the
 * application, when it is a VChatApplication, to refresh the message badge.
 */
package com.meldatra.app

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.meldatra.sdk.VChatSDK
import com.meldatra.sdk.VChatUI
import com.meldatra.ui.base.BaseActivity
import timber.log.Timber

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        
        Timber.d("${MainActivity::class.java.simpleName} onCreate, savedInstanceState=${savedInstanceState != null}")
        
        // 載入 SDK 提供的 VChatMainFragment
        loadVChatMainFragment()
    }
    
    /**
     * 載入 VChatMainFragment
     */
    private fun loadVChatMainFragment() {
        try {
            val mainFragment = VChatSDK.ui().mainFragment
            // Replace rather than add, so that on recreation the restored fragment is swapped out
            // and only one fragment occupies the container.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, mainFragment)
                .commit()
            Timber.d("VChatMainFragment loaded successfully")
        } catch (e: Exception) {
            Timber.e(e, "Failed to load VChatMainFragment")
            // A null exception message shows as "null" in the toast text.
            Toast.makeText(this, "載入主頁面失敗: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Timber.d("${MainActivity::class.java.simpleName} onNewIntent, data=${intent?.data}")
        // VChatMainFragment reads it now (a chat link, a share) or, signed out, once signed in.
        intent?.let(::setIntent)
    }
    
    override fun onStart() {
        super.onStart()
        
        // 刷新訊息數量顯示
        (application as? VChatApplication)?.refreshMessageBadge()
    }
}

/** The SDK's main screen, as [VChatUI.getMainFragment] gives it. */
private val VChatUI.mainFragment: Fragment get() = getMainFragment()
