/*
 * Hosts the Compose home screen over DashboardViewModel and refreshes the subscription in the
 * background on start. The options menu is built from the screens list. Each entry's index is both
 * its item id and its order, so onOptionsItemSelected maps a tapped id back to the activity it
 * starts.
 */
package com.belvetec.ang.ui

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import com.belvetec.ang.cloud.managers.SubscriptionManager
import com.belvetec.ang.cloud.ui.home.HomeScreen
import com.belvetec.ang.cloud.ui.purchase.PurchaseActivity
import com.belvetec.ang.ui.theme.AppTheme
import com.belvetec.ang.viewmodel.DashboardViewModel
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    private val viewModel: DashboardViewModel by viewModels()

    // The options menu, in order: its title and the screen it opens
    private val screens = listOf(
        R.string.title_purchase to PurchaseActivity::class.java,
        R.string.title_pref_routing_custom to RoutingSettingsActivity::class.java,
        R.string.title_about to AboutActivity::class.java,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                HomeScreen(viewModel)
            }
        }
        // The cards keep the stored subscription when the API cannot be reached.
        lifecycleScope.launch {
            try {
                SubscriptionManager.loadSubscription()
            } catch (e: Exception) {
                // Failures are only logged, so the home screen still opens.
                SentryLogcatAdapter.e("MainActivity", "loadSubscription failed", e)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Uses the list index as both item id and order; for example, About gets id 2 and appears
        // third.
        screens.forEachIndexed { index, (title, _) -> menu.add(Menu.NONE, index, index, title) }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Ids outside the list go to the superclass, and getOrNull keeps them from throwing.
        val screen = screens.getOrNull(item.itemId) ?: return super.onOptionsItemSelected(item)
        startActivity(Intent(this, screen.second))
        return true
    }
}
