/*
 * Holds one shared composable lambda that draws an outlined check-circle icon, tinted with the
 * app's violet color resource.
 */
package com.belvetec.ang.cloud.ui.purchase

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.belvetec.ang.R

internal object CheckIconLambda {
    /**
     * Stored once in an object, so every caller gets the same lambda instance.
     */
    val content: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.CheckCircle,
            contentDescription = "Check",
            tint = colorResource(R.color.colorViolet600)
        )
    }
}
