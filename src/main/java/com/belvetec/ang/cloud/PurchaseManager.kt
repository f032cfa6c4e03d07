/*
 * Wraps the Play Billing client for subscriptions. loadProducts connects, refreshes the set of
 * owned product ids from existing purchases and returns the details of the configured products;
 * launchPurchaseFlow starts checkout for one offer. The owned ids live in one MutableStateFlow
 * that both the purchase query and the client's update listener write, and callers observe it
 * through purchaseResultStream. The client is built lazily from AngApplication.application, so the
 * Application must have been created first. launchPurchaseFlow does not connect on its own and
 * relies on the connection that loadProducts opens.
 */
package com.belvetec.ang.cloud

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.belvetec.ang.AngApplication
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Google Play subscriptions: the products on offer, the purchase flow and the set of owned
 * product ids.
 */
object PurchaseManager {
    private const val TAG = "PurchaseManager"
    /**
     * Each id is queried as a subscription and becomes one entry in the product details request.
     */
    private val PRODUCT_IDS = listOf("premium")

    /**
     * Starts empty and is filled only by the purchase query or a purchase update.
     */
    private val ownedProducts = MutableStateFlow<Set<String>>(emptySet())
    val purchaseResultStream: Flow<Set<String>> = ownedProducts

    private val billingClient by lazy {
        BillingClient.newBuilder(AngApplication.application)
            .setListener { result, purchases ->
                Log.i(TAG, "onPurchasesUpdated: ${result.responseCode}")
                // An update adds to the owned set rather than replacing it, so ids from an earlier
                // query stay. A non-OK code or a null purchase list leaves the set unchanged.
                if (result.responseCode == BillingResponseCode.OK && purchases != null) {
                    ownedProducts.value = ownedProducts.value + purchases.productIds()
                }
            }
            .enablePendingPurchases()
            .build()
    }

    /**
     * Null when billing is unavailable.
     */
    suspend fun loadProducts(): List<ProductDetails>? {
        // Returns null before any query runs, so callers can tell billing being unavailable apart
        // from an empty product list.
        if (connect().responseCode != BillingResponseCode.OK) return null
        val purchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        // This call is not awaited, so the owned set may change after loadProducts has returned.
        // Its result replaces the whole set, so ids that are no longer owned drop out.
        billingClient.queryPurchasesAsync(purchasesParams) { result, purchases ->
            if (result.responseCode == BillingResponseCode.OK) ownedProducts.value = purchases.productIds()
        }
        val products = PRODUCT_IDS.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        // Bridges the callback into the coroutine; a non-OK response yields null, the same as an
        // unavailable client.
        return suspendCoroutine { continuation ->
            billingClient.queryProductDetailsAsync(params) { result, details ->
                continuation.resume(if (result.responseCode == BillingResponseCode.OK) details else null)
            }
        }
    }

    fun launchPurchaseFlow(context: Context, product: ProductDetails, offer: ProductDetails.SubscriptionOfferDetails) {
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(product)
            .setOfferToken(offer.offerToken)
            .build()
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams)).build()
        // The context must be an Activity, or the cast throws ClassCastException. The result code
        // is only logged; purchases that complete arrive later through the client's listener.
        val result = billingClient.launchBillingFlow(context as Activity, params)
        Log.i(TAG, "launchPurchaseFlow: ${result.responseCode}")
    }

    /**
     * Resumes with the setup result. A disconnection is only logged and does not resume the
     * caller.
     */
    private suspend fun connect(): BillingResult = suspendCoroutine { continuation ->
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) = continuation.resume(billingResult)

            override fun onBillingServiceDisconnected() {
                Log.w(TAG, "onBillingServiceDisconnected")
            }
        })
    }

    /**
     * Flattens the product ids of every purchase into a set, so duplicates collapse; for example,
     * two purchases of "premium" give {"premium"}.
     */
    private fun List<Purchase>.productIds() = flatMap { it.products }.toSet()
}
