// Stand-in for the Google Play Billing client, which needs the Play Store. Billing is not rebuilt:
// only the members PurchaseManager and PurchaseScreen call. Products come from
// stubs/resources/billing-catalogue.json; it answers unpaid: nothing is owned and the billing flow
// ends without a purchase. Only a test's own call to recordPurchase records one.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import com.google.gson.Gson

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object ProductType {
        const val SUBS = "subs"
    }

    class Builder(context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener!!).also { clients += it }
    }

    /**
     * This calls back synchronously with OK and never calls onBillingServiceDisconnected. The Play
     * Billing library instead reports setup later, once it has bound to Google Play.
     */
    fun startConnection(listener: BillingClientStateListener) =
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val wanted = params.productList.map { it.productId }
        // This answers at once from the bundled catalogue and ignores productType, whereas the
        // library asks Google Play for the products.
        listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), catalogue.filter { it.productId in wanted })
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), owned.map { Purchase(listOf(it)) })

    /**
     * The user leaves the flow without paying.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // The listener hears USER_CANCELED before this returns. The library instead shows the Play
        // purchase screen and reports the outcome afterwards.
        listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        return BillingResult(BillingResponseCode.OK)
    }

    companion object {
        private val catalogue: List<ProductDetails> by lazy {
            val json = BillingClient::class.java.getResource("/billing-catalogue.json")!!.readText()
            Gson().fromJson(json, Array<ProductDetails>::class.java).toList()
        }
        private val clients = mutableListOf<BillingClient>()
        private val owned = mutableSetOf<String>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)

        /**
         * For tests only: the product is owned from now on, and every client's listener hears of it.
         */
        @JvmStatic
        fun recordPurchase(productId: String) {
            owned += productId
            clients.forEach { it.listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(Purchase(listOf(productId)))) }
        }
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class Purchase(val products: List<String>)

class ProductDetails(
    val productId: String,
    val name: String,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?
) {
    class SubscriptionOfferDetails(val offerToken: String, val pricingPhases: PricingPhases)
    class PricingPhases(val pricingPhaseList: List<PricingPhase>)
    class PricingPhase(val formattedPrice: String, val billingPeriod: String)
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(result: BillingResult, productDetailsList: List<ProductDetails>)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>)
}

class QueryProductDetailsParams(val productList: List<Product>) {
    class Product(val productId: String, val productType: String) {
        class Builder {
            private var productId = ""
            private var productType = ""
            fun setProductId(productId: String) = apply { this.productId = productId }
            fun setProductType(productType: String) = apply { this.productType = productType }
            fun build() = Product(productId, productType)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var productList = emptyList<Product>()
        fun setProductList(productList: List<Product>) = apply { this.productList = productList }
        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams(val productType: String) {
    class Builder {
        private var productType = ""
        fun setProductType(productType: String) = apply { this.productType = productType }
        fun build() = QueryPurchasesParams(productType)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams(val productDetails: ProductDetails, val offerToken: String) {
        class Builder {
            private var productDetails: ProductDetails? = null
            private var offerToken = ""
            fun setProductDetails(productDetails: ProductDetails) = apply { this.productDetails = productDetails }
            fun setOfferToken(offerToken: String) = apply { this.offerToken = offerToken }
            fun build() = ProductDetailsParams(productDetails!!, offerToken)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var productDetailsParamsList = emptyList<ProductDetailsParams>()
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { productDetailsParamsList = list }
        fun build() = BillingFlowParams(productDetailsParamsList)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
