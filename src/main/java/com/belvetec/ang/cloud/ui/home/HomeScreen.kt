/*
 * Shows the home dashboard as a padded column, with a current-server card above a
 * current-subscription card. Both cards are filled from the DashboardViewModel passed in. Values
 * come from its properties and its localized-string helpers during composition, and the screen
 * itself keeps no state and starts no actions.
 */
package com.belvetec.ang.cloud.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.belvetec.ang.R
import com.belvetec.ang.cloud.ui.common.CurrentServer
import com.belvetec.ang.cloud.ui.common.CurrentSubscription
import com.belvetec.ang.viewmodel.DashboardViewModel

@Composable
fun HomeScreen(viewModel: DashboardViewModel) {
    // Both values are read into locals once, and the cards use these for the rest of this
    // composition pass.
    val currentServer = viewModel.currentServer
    val currentSubscription = viewModel.currentSubscription

    Surface(color = MaterialTheme.colorScheme.background) {
        // With fillMaxHeight and Top arrangement, the cards sit at the top and any spare height
        // stays empty below them.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            CurrentServer(
                currentServerName = currentServer.remarks,
                currentServerProtocol = currentServer.protocolToShow(),
                currentServerLastUpdated = viewModel.localizedServerUpdatedString(),
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The result of localizedUsageString() is placed into the
            // home_screen_subscription_usage template, so the resource decides the words around
            // the usage figure.
            CurrentSubscription(
                currentPlanName = currentSubscription.currentPlan,
                currentPlanUsage = stringResource(
                    R.string.home_screen_subscription_usage,
                    viewModel.localizedUsageString()
                ),
                currentPlanNextBilling = viewModel.localizedDateString(),
            )
        }
    }
}
