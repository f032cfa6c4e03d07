package com.belvetec.ang.cloud.ui.purchase

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * The PurchaseViewModel comes from the current ViewModelStoreOwner, which clears it, only to read
 * its features.
 */
internal object PurchaseScreenContent {
    // Purchase screen with the default feature list and no plans
    val content: @Composable () -> Unit = {
        PurchaseScreen(
            features = viewModel<PurchaseViewModel>().features,
            products = emptyList(),
            selectedProduct = null,
            onPurchase = {}
        )
    }
}
