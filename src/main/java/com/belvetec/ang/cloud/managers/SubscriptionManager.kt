/*
 * Fetches the subscription from the API, caches it as JSON in multi-process device storage, and
 * serves the cached copy or a default. loadSubscription runs the fetch on the IO dispatcher and
 * then stores the result, so current() and currentStream reflect the server only after a
 * successful load.
 */
package com.belvetec.ang.cloud.managers

import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.belvetec.ang.cloud.Http
import com.belvetec.ang.cloud.dto.SubscriptionDto
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

object SubscriptionManager {
    private const val CURRENT_SUBSCRIPTION = "current_subscription"
    private val TAG = "SubscriptionManager"
    private val deviceStorage by lazy { MMKV.mmkvWithID("DEVICE", MMKV.MULTI_PROCESS_MODE) }

    /**
     * Reads the cache every 3 seconds without end; each collector runs its own loop, which stops
     * only when that collection is cancelled.
     */
    val currentStream: Flow<SubscriptionDto> get() = flow {
        while (true) {
            emit(current())
            delay(3000)
        }
    }

    fun current(): SubscriptionDto {
        val subscription = deviceStorage.decodeString(CURRENT_SUBSCRIPTION)
        // Missing or empty stored JSON yields the default free-plan value.
        return if (!subscription.isNullOrEmpty()) {
            Gson().fromJson(subscription, SubscriptionDto::class.java)
        } else {
            SubscriptionDto() // Default subscription - no current subscription
        }
    }

    suspend fun loadSubscription(): SubscriptionDto = withContext(Dispatchers.IO) {
        fetchSubscription().also { setCurrentSubscription(it) }
    }

    internal fun fetchSubscription(): SubscriptionDto {
        val url = "${Http.apiHost}/me/subscription"
        return try {
            val response = Http.get(url)
            Gson().fromJson(response, SubscriptionDto::class.java)!!
        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "Failed: ", e)
            // Rethrown after logging, so a failed fetch leaves the cached value untouched.
            throw e
        }
    }

    internal fun setCurrentSubscription(subscription: SubscriptionDto) {
        save(subscription)
    }

    private fun save(subscription: SubscriptionDto) {
        val json = Gson().toJson(subscription)
        deviceStorage.encode(CURRENT_SUBSCRIPTION, json)
    }
}
