/*
 * Hosts the purchase screen by handing this activity's PurchaseViewModel to PurchaseScreen,
 * wrapped in the app theme.
 */
package com.belvetec.ang.cloud.ui.purchase

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.belvetec.ang.ui.theme.AppTheme

class PurchaseActivity : ComponentActivity() {
    /**
     * Scoped to this activity by viewModels() and created lazily on first access, so the same
     * instance survives configuration changes.
     */
    private val purchaseViewModel: PurchaseViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                PurchaseScreen(viewModel = purchaseViewModel)
            }
        }
    }
}
