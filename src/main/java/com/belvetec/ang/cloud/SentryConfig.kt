/*
 * Attaches a "Server" context to the Sentry scope that lists, for each id in the stored server
 * list, its remarks, domain-and-port and protocol.
 */
package com.belvetec.ang.cloud

import com.belvetec.ang.dto.ServerConfig
import com.belvetec.ang.util.MmkvManager
import io.sentry.Sentry

object SentryConfig {
    fun attachCustomContext(){
        Sentry.configureScope { scope ->
            val serversList = MmkvManager.decodeServerList()
            val serverConfigs = serversList.map { server ->
                val serverObj = MmkvManager.decodeServerConfig(server)
                // An id whose config fails to decode still adds an entry, with all three values
                // null.
                mapOf(
                    "name" to serverObj?.remarks,
                    "address" to serverObj?.v2rayPointDomainAndPort,
                    "protocol" to serverObj?.v2rayPointProtocol
                )
            }
            scope.setContexts("Server", serverConfigs)
        }
    }
}
