/*
 * Holds a subscription's period, traffic-usage text and plan name.
 */
package com.belvetec.ang.cloud.dto

import java.util.Date

data class SubscriptionDto(
    val currentPeriodStart: Date = Date(),
    val currentPeriodEnd: Date = Date(Date().time + 1000 * 60 * 43),
    val currentTrafficUsage: String = "0B/1GB",
    val currentPlan: String = "Free Plan"
)
