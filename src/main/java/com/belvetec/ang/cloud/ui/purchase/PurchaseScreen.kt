/*
 * Renders a subscription purchase screen with Jetpack Compose. The first PurchaseScreen reads the
 * offered products, feature keys, the selected offer and past purchases from PurchaseViewModel,
 * then hands plain values and callbacks to a stateless PurchaseScreen. That overload shows either
 * a confirmation view or a headline, a feature checklist, one selectable card per subscription
 * offer and a purchase button with terms and privacy links. A tap on a card's radio button writes
 * the view model's selectedProduct, and the button calls the view model's purchase with the
 * current context.
 */
package com.belvetec.ang.cloud.ui.purchase

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.android.billingclient.api.ProductDetails
import com.belvetec.ang.R
import com.belvetec.ang.ui.theme.AppTheme
import org.threeten.bp.Period

/**
 * Binds the stateless screen to PurchaseViewModel, so the composables below can be previewed or
 * tested with plain values instead of a view model.
 */
@Composable
fun PurchaseScreen(viewModel: PurchaseViewModel) {
    // collectAsState subscribes to the products flow, so each new emission recomposes the list
    // with the new products.
    val products = viewModel.products.collectAsState()
    val context = LocalContext.current
    // Any purchased product, however many, switches the whole screen to the confirmation view.
    val hasSubscription = viewModel.purchasedProducts.isNotEmpty()

    // The select callback writes the chosen offer back into the view model. The purchase callback
    // captures the Compose context for the billing call.
    PurchaseScreen(
        viewModel.features,
        products.value,
        viewModel.selectedProduct,
        hasSubscription,
        { viewModel.selectedProduct = it }, { viewModel.purchase(context) })
}

/**
 * Stateless layout. The defaults let callers leave out the subscription flag and both callbacks.
 */
@Composable
fun PurchaseScreen(
    features: List<String>,
    products: List<ProductDetails>,
    selectedProduct: ProductDetails.SubscriptionOfferDetails?,
    hasSubscription: Boolean = false,
    onSelect: (ProductDetails.SubscriptionOfferDetails) -> Unit = {},
    onPurchase: () -> Unit = {}
) {

    Scaffold { paddingValues ->
        Column(Modifier
            .fillMaxHeight()
            .padding(32.dp)) {
            // With a subscription, none of the products, features or purchase button are composed.
            if (hasSubscription) {
                HasSubscriptionView()
            } else {
                Column {
                    Headline()
                    FeatureList(features)
                    ProductList(products, selectedProduct, onSelect)
                    // PurchaseSection has no container of its own, so its button and link row
                    // stack inside this Column.
                    PurchaseSection(onPurchase)
                }
            }
        }
    }
}

@Composable
fun Headline() {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(
            Icons.Filled.CheckCircle, "Check", Modifier
                .size(60.dp)
                .padding(bottom = 16.dp), colorResource(R.color.colorViolet600)
        )
        Text(
            stringResource(R.string.purchase_screen_title),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 8.dp),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium,
        )
        Text(
            stringResource(R.string.purchase_screen_description),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 48.dp, vertical = 0.dp),
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

@Composable
fun FeatureList(features: List<String>) {
    val context = LocalContext.current
    Column(
        Modifier
            .fillMaxWidth()
            .padding(
                start = 0.dp,
                top = 32.dp,
                end = 0.dp,
                bottom = 0.dp
            )
    ) {
        // Each string in features is a key, not display text. getIdentifier returns 0 when no
        // string resource has that name, and stringResource needs a real id, so every key must
        // have a matching resource.
        features.forEach {
            // Feature texts are looked up by key from the string resources
            val id = context.resources.getIdentifier(
                "purchase_screen.$it", "string", context.packageName
            )

            Column {
                ListItem(
                    headlineContent = { Text(stringResource(id)) },
                    leadingContent = {
                        Icon(
                            Icons.Filled.CheckCircle,
                            "Check",
                            Modifier
                                .size(24.dp)
                                .padding(end = 0.dp),
                            colorResource(R.color.colorViolet600)
                        )
                    })
            }
        }
    }
}

@Composable
fun ProductList(
    products: List<ProductDetails>,
    selectedProduct: ProductDetails.SubscriptionOfferDetails?,
    onSelect: (offer: ProductDetails.SubscriptionOfferDetails) -> Unit
) {
    Column(
        Modifier.padding(
            start = 0.dp,
            top = 32.dp,
            end = 0.dp,
            bottom = 0.dp
        ),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // A product whose subscriptionOfferDetails is null adds no card. A product with two offers
        // adds two cards that show the same product name.
        products.forEach { product ->
            product.subscriptionOfferDetails?.forEach { offer ->
                val price = offer.pricingPhases.pricingPhaseList.first().formattedPrice
                val billingPeriod = offer.pricingPhases.pricingPhaseList.first().billingPeriod
                // The billing period is an ISO-8601 period string. For example, "P1Y" has years 1
                // and gets the annual label, while "P1M" or "P3M" has years 0 and gets the month
                // label. Period.parse does not normalize, so "P12M" also has years 0.
                val period = Period.parse(billingPeriod).let {
                    if (it.years > 0) {
                        stringResource(R.string.purchase_screen_label_period_annual)
                    } else {
                        stringResource(R.string.purchase_screen_label_period_month)
                    }
                }

                // The card's text is the period label, a space, then the formatted price. It is
                // marked selected when the offer equals selectedProduct.
                ProductItem(
                    product.name, "$period ${price}", offer == selectedProduct, { onSelect(offer) })
            }
        }
    }
}

/**
 * One outlined card for a single offer. The selected flag drives both the border colour and the
 * radio button.
 */
@Composable
fun ProductItem(
    name: String, price: String, selected: Boolean = false, onSelect: () -> Unit = {}
) {
    // Violet border for the selected card, gray for the others, always 1dp wide.
    val color = if (selected) colorResource(R.color.colorViolet600)
    else colorResource(R.color.colorGray200)

    OutlinedCard(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
        border = BorderStroke(1.dp, color)
    ) {
        // onSelect is attached only to the RadioButton, so a tap elsewhere on the card does not
        // select the offer.
        ListItem(
            headlineContent = { Text(name) },
            supportingContent = { Text(price) },
            trailingContent = { RadioButton(selected = selected, onClick = onSelect) }
        )
    }
}

/**
 * Emits the purchase button and the row of legal links as siblings in the caller's layout.
 */
@Composable
fun PurchaseSection(
    onPurchase: () -> Unit = {}
) {
    Button(
        onClick = onPurchase, modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 32.dp)
    ) {
        Text(stringResource(R.string.purchase_screen_action_purchase))
    }

    val uriHandler = LocalUriHandler.current

    // Both links share one centred row and are spaced by the 4dp horizontal padding on each.
    Row(
        Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, Alignment.Top
    ) {
        // The click offset is ignored, so a tap anywhere on the label opens its page through the
        // platform URI handler.
        ClickableText(
            text = AnnotatedString(stringResource(R.string.purchase_screen_label_terms)),
            modifier = Modifier.padding(horizontal = 4.dp),
            style = MaterialTheme.typography.labelSmall,
            onClick = {
                uriHandler.openUri("https://vpn-service.example/terms")
            }
        )

        ClickableText(
            text = AnnotatedString(stringResource(R.string.purchase_screen_label_privacy)),
            modifier = Modifier.padding(horizontal = 4.dp),
            style = MaterialTheme.typography.labelSmall,
            onClick = {
                uriHandler.openUri("https://vpn-service.example/privacy-policy")
            }
        )
    }
}

/**
 * Fills the available space and centres a large check icon above the subscription message.
 */
@Composable
fun HasSubscriptionView() {
    Column(
        Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            Icons.Filled.CheckCircle, "Check", Modifier
                .size(80.dp)
                .padding(bottom = 16.dp), colorResource(R.color.colorViolet600)
        )
        Text(
            stringResource(R.string.purchase_screen_has_subscription),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 30.dp, vertical = 0.dp),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium
        )
    }
}

@Preview(showBackground = false)
@Composable
fun HasSubscriptionViewPreview() {
    HasSubscriptionView()
}

@Preview(showBackground = false)
@Composable
fun PurchaseScreenPreview() {
    AppTheme {
    }
}

@Preview(showBackground = false)
@Composable
fun ProductItemPreview() {
    // Preview with fixed name and price strings in the selected state, with no billing data.
    ProductItem("Individual", "Month $6.99", true)
}
