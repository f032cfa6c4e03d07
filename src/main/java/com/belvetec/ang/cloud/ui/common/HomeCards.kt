/*
 * Supplies two home screen cards, one for the current server and one for the current subscription,
 * each showing three labelled values under a title. Both build their rows from string resources
 * and pass them to the private HomeCard, which draws the rows in the order given. Callers hand in
 * strings that are already formatted, so no formatting happens here.
 */
package com.belvetec.ang.cloud.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belvetec.ang.R

@Composable
fun CurrentServer(
    currentServerName: String,
    currentServerProtocol: String,
    currentServerLastUpdated: String,
) {
    // Each Pair is label to value, and the order here is the order on screen.
    HomeCard(
        stringResource(R.string.home_screen_current_server),
        stringResource(R.string.home_screen_server_name) to currentServerName,
        stringResource(R.string.home_screen_server_protocol) to currentServerProtocol,
        stringResource(R.string.home_screen_server_added) to currentServerLastUpdated,
    )
}

@Composable
fun CurrentSubscription(
    currentPlanName: String,
    currentPlanUsage: String,
    currentPlanNextBilling: String,
) {
    HomeCard(
        stringResource(R.string.home_screen_subscription),
        stringResource(R.string.home_screen_subscription_plan) to currentPlanName,
        stringResource(R.string.home_screen_subscription_usage_label) to currentPlanUsage,
        stringResource(R.string.home_screen_subscription_period) to currentPlanNextBilling,
    )
}

/**
 * A titled card with one label and value a row.
 */
@Composable
private fun HomeCard(title: String, vararg rows: Pair<String, String>) {
    ElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // Destructures each Pair into a label and a value. An empty rows array leaves only the
            // title.
            rows.forEach { (label, value) ->
                Text(label, modifier = Modifier.padding(top = 8.dp), style = MaterialTheme.typography.labelMedium)
                Text(value, style = MaterialTheme.typography.bodyLarge)
            }
        }
    }
}
