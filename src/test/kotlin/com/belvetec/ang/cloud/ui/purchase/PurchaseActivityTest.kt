/*
 * Drives PurchaseActivity against the stubs/ API server and the stubs/ BillingClient. The offers
 * come from the billing catalogue, and a purchase attempt ends unpaid. The subscription is only
 * shown after the test records a purchase for an account holding a Premium plan. ApiServerRule
 * runs at order 0, so it wraps the Compose rule: the server is up before the activity launches and
 * is still up while the rule drains the looper.
 */
package com.belvetec.ang.cloud.ui.purchase

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.billingclient.api.BillingClient
import com.belvetec.ang.cloud.UserManager
import com.belvetec.ang.cloud.dto.SubscriptionDto
import com.belvetec.ang.cloud.managers.SubscriptionManager
import com.belvetec.ang.createAccount
import com.belvetec.ang.idleUntil
import com.belvetec.ang.ApiServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PurchaseActivityTest {

    @get:Rule(order = 0)
    val api = ApiServerRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<PurchaseActivity>()
    private val server get() = api.server

    @Test
    fun offersFromTheCatalogueEndUnpaidUntilAPurchaseIsRecorded() {
        compose.onNodeWithText("Go Premium").assertExists()
        listOf("Unlimited data", "Several devices on one account", "Strong encryption").forEach {
            compose.onNodeWithText(it).assertExists()
        }
        compose.onNodeWithText("Month $6.99").assertExists()
        compose.onNodeWithText("Year $59.99").assertExists()
        val offers = compose.onAllNodes(isSelectable())
        offers[0].assertIsSelected()

        offers[1].performClick().assertIsSelected()
        // The stub's billing flow reports USER_CANCELED, so the offers are expected to stay and no
        // subscription message to appear.
        compose.onNodeWithText("Purchase").performClick()
        compose.onNodeWithText("Year $59.99").assertExists()
        compose.onNodeWithText("You have a subscription").assertDoesNotExist()

        // The signed-in user and the account's Premium plan are set before recordPurchase, whose
        // listener call is what the screen is expected to react to.
        UserManager.setDeviceUser(server.createAccount("ann@example.com"))
        server.account("ann@example.com")!!.subscription = SubscriptionDto(currentPlan = "Premium")
        BillingClient.recordPurchase("premium")
        // recordPurchase notifies the listener at once, but the follow-up work does not finish
        // inside that call, so the main looper is run until the message shows.
        idleUntil { compose.onAllNodesWithText("You have a subscription").fetchSemanticsNodes().isNotEmpty() }
        assertEquals("Premium", SubscriptionManager.current().currentPlan)
    }
}
