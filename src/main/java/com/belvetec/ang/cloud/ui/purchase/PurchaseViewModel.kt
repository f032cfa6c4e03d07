/*
 * Loads the subscription products through PurchaseManager, exposes them as a flow, and picks the
 * first offer of the first product as the default selection. The constructor starts two coroutines
 * in viewModelScope: a one-time product load, and a collector that keeps purchasedProducts in step
 * with PurchaseManager's purchase results and reloads the subscription whenever that set changes.
 * purchase then launches the billing flow for the selected offer together with the product that
 * owns it.
 */
package com.belvetec.ang.cloud.ui.purchase

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.ProductDetails
import com.belvetec.ang.cloud.PurchaseManager
import com.belvetec.ang.cloud.managers.SubscriptionManager
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.threeten.bp.Period

class PurchaseViewModel : ViewModel() {
    private val TAG = "PurchaseViewModel"
    val features = listOf(
        "unlimited_data",
        "max_device",
        "encryption",
    )

    private var _products = MutableStateFlow<List<ProductDetails>>(emptyList())
    val products: StateFlow<List<ProductDetails>> = _products
    var selectedProduct: ProductDetails.SubscriptionOfferDetails? by mutableStateOf(null)
    var purchasedProducts: Set<String> by mutableStateOf(setOf())

    init {
        loadProducts()
        refreshPurchasedProducts()
    }

    fun purchase(context: Context) {
        // Does nothing until an offer is selected; the offer is bought with the product that has it.
        val offer = selectedProduct ?: return
        // Finds the product whose offer list contains the chosen offer; if no product matches, for
        // example before any products have loaded, nothing is launched.
        val product = products.value.firstOrNull { it.subscriptionOfferDetails?.contains(offer) == true } ?: return
        PurchaseManager.launchPurchaseFlow(context, product, offer)
    }

    private fun loadProducts() {
        viewModelScope.launch {
            val products = PurchaseManager.loadProducts()
            // A null or empty result leaves the list and the selection as they were, so
            // setDefaultSelectedProduct never runs against an empty list.
            if (products.isNullOrEmpty()) {
                return@launch
            }

            _products.value = products

            // Runs only after the list is set, because it reads products.value.
            setDefaultSelectedProduct()
        }
    }

    private fun refreshPurchasedProducts() {
        viewModelScope.launch {
            PurchaseManager.purchaseResultStream.collect {
                Log.i(TAG, "refreshPurchasedProducts = $purchasedProducts")
                // The subscription is reloaded only when the emitted set differs from the last
                // one; since the start value is an empty set, the first non-empty emission
                // triggers a load.
                if (purchasedProducts != it) {
                    Log.i(TAG, "refreshPurchasedProducts: loadSubscription")
                    try {
                        SubscriptionManager.loadSubscription()
                    } catch (e: Exception) {
                        SentryLogcatAdapter.e(TAG, "refreshPurchasedProducts: loadSubscription failed", e)
                    }
                }

                // Updated even when the reload failed, so an unchanged set later does not trigger
                // another attempt.
                purchasedProducts = it
            }
        }
    }

    private fun setDefaultSelectedProduct() {
        // Keeps an offer already chosen.
        if (selectedProduct != null) return

        // Null when the first product has no subscription offers.
        selectedProduct = products.value.first().subscriptionOfferDetails?.first()
    }

    // Billing periods are ISO-8601 durations; anything with a year part is shown as yearly
    fun formatPeriod(billingPeriod: String): String {
        // For example, "P1Y" has 1 year and gives "Year", while "P1M" and "P12M" have 0 years and
        // give "Month"; a string that cannot be parsed throws.
        return if (Period.parse(billingPeriod).years > 0) "Year" else "Month"
    }
}
