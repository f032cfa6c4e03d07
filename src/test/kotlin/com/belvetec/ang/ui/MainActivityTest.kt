/*
 * Opens MainActivity with a signed-in user, a Premium subscription on the stub server and two
 * imported servers. It checks that the dashboard shows the selected server's name, protocol and
 * date added, along with the plan, usage and period. It then checks that the dashboard follows a
 * change to SELECTED_SERVER and that each options menu item starts its own screen.
 */
package com.belvetec.ang.ui

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belvetec.ang.cloud.UserManager
import com.belvetec.ang.cloud.dto.SubscriptionDto
import com.belvetec.ang.cloud.managers.SubscriptionManager
import com.belvetec.ang.cloud.ui.purchase.PurchaseActivity
import com.belvetec.ang.createAccount
import com.belvetec.ang.idleUntil
import com.belvetec.ang.ApiServerRule
import com.belvetec.ang.startedActivity
import com.belvetec.ang.util.AngConfigManager
import com.belvetec.ang.util.MmkvManager
import com.belvetec.ang.vmessLink
import com.tencent.mmkv.MMKV
import java.text.DateFormat
import java.time.Duration
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule(order = 0)
    val api = ApiServerRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()
    private val server get() = api.server

    @Test
    fun dashboardShowsSelectedServerAndLoadedSubscriptionAndMenuOpensScreens() {
        UserManager.setDeviceUser(server.createAccount("ann@example.com"))
        // The two instants are 2,592,000,000 ms apart, that is 30 days, so the period the screen
        // shows is fixed.
        val start = Date(1_780_000_000_000)
        val end = Date(1_782_592_000_000)
        server.account("ann@example.com")!!.subscription = SubscriptionDto(start, end, "12GB/100GB", "Premium")
        AngConfigManager.importBatchConfig(
            vmessLink("Frankfurt", "fra.vpn.example.net", 443, "ws", "tls", "id") + "\n" +
                vmessLink("Tokyo", "tyo.vpn.example.net", 443, "tcp", "tls", "id"), "", true
        )
        val (frankfurt, tokyo) = MmkvManager.decodeServerList()
        val selection = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE)
        // Frankfurt is selected by writing its id straight into the MAIN store, which is where the
        // dashboard is expected to read the selection from.
        selection.encode("SELECTED_SERVER", frankfurt)

        val scenario = ActivityScenario.launch(MainActivity::class.java)
        idleUntil { SubscriptionManager.current().currentPlan == "Premium" }
        // idleFor moves Robolectric's clock on 3 seconds and runs the tasks that fall due, so work
        // posted with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The SHORT date format of the default locale, matching how the screen is expected to
        // print dates.
        val format = DateFormat.getDateInstance(DateFormat.SHORT)
        compose.onNodeWithText("Frankfurt").assertExists()
        // The protocol line is expected to join the scheme with the link's network and security
        // values, here ws and tls.
        compose.onNodeWithText("vmess(ws+tls)").assertExists()
        compose.onNodeWithText(format.format(Date(MmkvManager.decodeServerConfig(frankfurt)!!.addedTime))).assertExists()
        compose.onNodeWithText("Premium").assertExists()
        compose.onNodeWithText("12GB/100GB used").assertExists()
        // The start and end are expected to be joined with " ~ ".
        compose.onNodeWithText("${format.format(start)} ~ ${format.format(end)}").assertExists()

        // Only the stored selection changes, with no UI action, so the dashboard is expected to
        // switch to Tokyo once the looper runs.
        selection.encode("SELECTED_SERVER", tokyo)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        compose.onNodeWithText("Tokyo").assertExists()

        scenario.onActivity { activity ->
            val menu = RoboMenu(activity)
            activity.onCreateOptionsMenu(menu)
            // Each menu item is selected in turn and its started activity is read at once.
            // nextStartedActivity takes one intent off Robolectric's queue each time, so the list
            // follows the menu order.
            val opened = (0 until menu.size()).map {
                activity.onOptionsItemSelected(menu.getItem(it))
                startedActivity()
            }
            val expected = listOf(PurchaseActivity::class.java, RoutingSettingsActivity::class.java, AboutActivity::class.java)
            assertEquals(expected.map { it.name }, opened)
        }
    }
}
