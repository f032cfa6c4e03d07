/*
 * Covers the screens built from classic views rather than Compose: AboutActivity's version text
 * and update check, and RoutingSettingsActivity's three rule tabs, whose typed text must outlive
 * the activity. It also checks the servers layout through its binding. Activities are built with
 * Robolectric's ActivityController, and toasts are read through ShadowToast.
 */
package com.belvetec.ang.ui

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.EditText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belvetec.ang.ApiServerRule
import com.belvetec.ang.R
import com.belvetec.ang.cloud.Util
import com.belvetec.ang.databinding.ActivityServersBinding
import com.belvetec.ang.idleUntil
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class ViewScreensTest {
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun aboutShowsTheVersionAndChecksForUpdates() {
        // setup drives the activity through create, start and resume, so its views are laid out
        // before they are looked up.
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals(Util.versionText(), activity.findViewById<android.widget.TextView>(R.id.tv_version)!!.text)

        val checkUpdate = activity.findViewById<android.view.View>(R.id.layout_check_update)!!
        checkUpdate.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        // With the server's latest version left untouched, the toast is expected to announce
        // 1.2.0.
        assertEquals("New version 1.2.0 is available", ShadowToast.getTextOfLatestToast())

        api.server.latestVersion = "1.1.0"
        // reset clears the last toast, so the wait below only sees the new one.
        ShadowToast.reset()
        checkUpdate.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("The app is up to date", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun routingTabsKeepTheRulesTypedInThem() {
        val first = Robolectric.buildActivity(RoutingSettingsActivity::class.java).setup()
        val tabs = first.get().findViewById<TabLayout>(R.id.tablayout)!!
        assertEquals(listOf("Proxy", "Direct", "Blocked"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })

        tabs.getTabAt(1)!!.select()
        // Selecting a tab only posts the page change. Idling lets the pager attach the fragment
        // that FragmentStateAdapter tags f1 for item 1.
        ShadowLooper.idleMainLooper()
        (first.get().supportFragmentManager.findFragmentByTag("f1")!!.view as EditText).setText("domain:example.org")
        // The first activity is taken through its full teardown, so the text can only come back
        // from something saved, not from the old view.
        first.pause().stop().destroy()

        val second = Robolectric.buildActivity(RoutingSettingsActivity::class.java).setup()
        second.get().findViewById<TabLayout>(R.id.tablayout)!!.getTabAt(1)!!.select()
        ShadowLooper.idleMainLooper()
        val rules = second.get().supportFragmentManager.findFragmentByTag("f1")!!.view as EditText
        assertEquals("domain:example.org", rules.text.toString())
    }

    @Test
    fun serversLayoutInflatesThroughItsBinding() {
        // The layout is inflated with R.style.AppTheme_Views applied over the application context,
        // so no activity is needed.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_Views)
        val binding = ActivityServersBinding.inflate(LayoutInflater.from(context))
        // mainContent is expected to be a direct child of the root, and recyclerView a direct
        // child of mainContent.
        assertTrue(binding.root.indexOfChild(binding.mainContent) >= 0)
        assertEquals(binding.mainContent, binding.recyclerView.parent)
    }
}
