package com.belvetec.ang.cloud.ui.purchase

import androidx.compose.runtime.Composable

/**
 * A new PurchaseViewModel is constructed here, outside any owner, only to read its features.
 */
internal object PurchaseScreenContent {
    // Purchase screen with the default feature list and no plans
    val content: @Composable () -> Unit = {
        PurchaseScreen(
            features = PurchaseViewModel().features,
            products = emptyList(),
            selectedProduct = null,
            onPurchase = {}
        )
    }
}
