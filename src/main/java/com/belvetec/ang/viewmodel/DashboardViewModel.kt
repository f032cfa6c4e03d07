/*
 * Exposes the current subscription and server to Compose UI as observable state and formats their
 * dates for display. Both properties start from the managers' current() snapshots. Then init
 * launches two collectors in viewModelScope that overwrite them with each value the managers'
 * streams emit. Each write triggers recomposition, and collection ends when the ViewModel is
 * cleared.
 */
package com.belvetec.ang.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belvetec.ang.cloud.ServerManager
import com.belvetec.ang.cloud.dto.SubscriptionDto
import com.belvetec.ang.cloud.managers.SubscriptionManager
import com.belvetec.ang.dto.ServerConfig

import java.text.DateFormat
import java.util.Date

import kotlinx.coroutines.launch

class DashboardViewModel : ViewModel() {

    private val TAG = "DashboardViewModel"

    var currentSubscription by mutableStateOf<SubscriptionDto>(SubscriptionManager.current())
    var currentServer by mutableStateOf<ServerConfig>(ServerManager.current())

    /**
     * Formats both period bounds with the default locale's short date style, joined as "start ~
     * end".
     */
    fun localizedDateString(): String {
        val dfDate = DateFormat.getDateInstance(DateFormat.SHORT)
        return "${dfDate.format(currentSubscription.currentPeriodStart)} ~ ${
            dfDate.format(
                currentSubscription.currentPeriodEnd
            )
        }"
    }

    /**
     * Returns the usage text as stored, without locale formatting.
     */
    fun localizedUsageString(): String {
        return currentSubscription.currentTrafficUsage
    }

    fun localizedServerUpdatedString(): String {
        val dfDate = DateFormat.getDateInstance(DateFormat.SHORT)
        // Date(long) reads addedTime as epoch milliseconds.
        return dfDate.format(Date(currentServer.addedTime))
    }

    /**
     * Runs after the property initializers, so stream values replace the seeded snapshots.
     */
    init {
        refreshCurrentServer()
        refreshCurrentSubscription()
    }

    private fun refreshCurrentServer() {
        viewModelScope.launch {
            // The collect call suspends for as long as the stream emits.
            ServerManager.currentStream.collect { serverConfig ->
                currentServer = serverConfig
            }
        }
    }

    private fun refreshCurrentSubscription() {
        viewModelScope.launch {
            SubscriptionManager.currentStream.collect { subs ->
                currentSubscription = subs
            }
        }
    }
}
