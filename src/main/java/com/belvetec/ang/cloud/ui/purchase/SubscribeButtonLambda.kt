/*
 * Holds one shared composable that renders the localized subscribe label as centered 20sp text,
 * filling the available width with 5dp padding on every side.
 */
package com.belvetec.ang.cloud.ui.purchase

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belvetec.ang.R

internal object SubscribeButtonLambda {
    /**
     * Its RowScope receiver lets it fill a row-scoped content slot, such as a Material3 Button's
     * content.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.purchase_screen_action_subscribe),
            modifier = Modifier.fillMaxWidth().padding(all = 5.dp),
            fontSize = 20.sp,
            textAlign = TextAlign.Center
        )
    }
}
