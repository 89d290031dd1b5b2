/*
 * Runs four languages in turn. For each, it opens the language dialog from General settings,
 * selects the row by its displayed name and confirms. It then checks the recreated activity: the
 * start tab is selected, the bottom navigation titles, the language row's label and value, and the
 * clear-cache toast. Each round pops General, so the next round's general() starts from the shell.
 * English comes last, so the app is left in English.
 */
package com.meldatra.ui.my

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldatra.app.R
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.tab
import com.meldatra.ui.my.common.SettingCommonFragment
import com.meldatra.ui.news.NewsFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** My → General → Language: each language the selector offers changes the app's texts, and the app starts again on its start tab. */
@RunWith(RobolectricTestRunner::class)
class LanguageSwitchTest {

    /**
     * Always goes through the My tab first, so it works from any tab, including right after the
     * activity is recreated.
     */
    private fun AuthApp.general(): SettingCommonFragment {
        tab(ResourceIds.myFragment)
        tap(screen<MyFragment>().bindings!!.tvGeneral)
        return screen()
    }

    /**
     * Titles are read in menu order and later joined with single spaces to match strings such as
     * "Chat Contact Mine".
     */
    private fun AuthApp.tabTitles() = controller.get().findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.menu
        .let { menu -> (0 until menu.size()).map { menu.getItem(it).title.toString() } }

    @Test
    fun eachLanguageChangesTheTabsSettingsAndToastsFromTheStartTab() = AuthApp().use { app ->
        app.signInAs(Jobs.account("Lan").phone)
        // the language's name in the selector, then the tabs, the row's label and the clear-cache toast in it
        listOf(
            listOf("简体中文", "聊天 通讯录 我的", "语言", "已清除"),
            listOf("繁體中文", "聊天 通訊錄 我的", "語言", "已清除"),
            listOf("Tiếng Việt", "Trò chuyện Danh bạ Tôi", "Ngôn ngữ", "Đã xóa"),
            listOf("English", "Chat Contact Mine", "Language", "Cleared"),
        ).forEach { (language, tabs, label, toast) ->
            app.tap(app.general().bindings!!.layoutLanguage)
            // Until the selector shows, getLatestDialog can be null or an older dialog.
            app.idle { ShadowDialog.getLatestDialog()?.isShowing == true }
            val rows = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(ResourceIds.recycler_view)!!
            app.idle { rows.row(language) != null }
            // The tap goes to layout_select inside the matched row, not to the row itself.
            app.tap(rows.row(language)!!.findViewById<View>(ResourceIds.layout_select)!!)
            app.tap(ShadowDialog.getLatestDialog().findViewById<View>(ResourceIds.tv_confirm)!!)
            // the activity is recreated in the new language with a fresh shell: the start tab
            app.screen<NewsFragment>()
            // The activity is fetched again from the controller after recreation instead of
            // reusing earlier references.
            assertEquals(ResourceIds.newsFragment, app.controller.get().findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId)
            assertEquals(tabs, app.tabTitles().joinToString(" "))
            val general = app.general()
            assertEquals(label, general.bindings!!.tvLanguageTitle.text.toString())
            assertEquals(language, general.bindings!!.tvLanguage.text.toString())
            app.tap(general.bindings!!.cfbClearCache)
            // The clear-cache confirm button is tvConfirm, while the language dialog's button is
            // tv_confirm.
            app.tap(ShadowDialog.getLatestDialog().findViewById<View>(ResourceIds.tvConfirm)!!)
            app.idle { app.toast() == toast }
            // Pops General so the next language starts from the shell.
            app.nav.popBackStack()
        }
    }
}
