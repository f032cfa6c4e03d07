/*
 * Keeps the id of the selected server in the multi-process "MAIN" MMKV store, and reconciles the
 * local server list with the list from the cloud "/me/servers" endpoint. current resolves the
 * selected id into a config, and currentStream polls it. syncServersWithCloud first calls
 * checkAndClearExistsServers, which fetches the cloud list and deletes local servers whose userId
 * differs from the first cloud entry's id. It then matches each cloud entry to local servers by
 * protocol text and address, deletes matches that are not RUNNING and imports unmatched RUNNING
 * entries from their share URL.
 */
package com.belvetec.ang.cloud

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import com.belvetec.ang.dto.EConfigType
import com.belvetec.ang.dto.ServerConfig
import com.belvetec.ang.util.AngConfigManager
import com.belvetec.ang.util.MmkvManager
import io.sentry.android.core.SentryLogcatAdapter
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

object ServerManager {

    /**
     * Multi-process mode lets other processes of the app read and write the same SELECTED_SERVER
     * key.
     */
    private val mainStorage by lazy { MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE) }
    private const val TAG = "ServerManager"

    // Emits the currently selected server every 3 seconds
    val currentStream: Flow<ServerConfig> get() = flow {
        // The flow never completes; collection ends only when the collector is cancelled, and
        // delay is where that cancellation takes effect.
        while (true) {
            emit(current())
            delay(3000)
        }
    }

    fun current(): ServerConfig {
        val selectedServer = mainStorage.decodeString("SELECTED_SERVER")
        // A null or empty id gives a fresh VMESS config that is not saved, rather than null.
        return if (selectedServer.isNullOrEmpty()) {
            ServerConfig.create(EConfigType.VMESS)
        } else {
            // Throws NullPointerException if the stored id no longer has a decodable config.
            MmkvManager.decodeServerConfig(selectedServer)!!
        }
    }

    fun setCurrentServer() {
        val configuration = mainStorage.decodeString("SELECTED_SERVER")
        // An existing selection is always kept; a server is picked only when none is stored.
        if (configuration.isNullOrEmpty()) {
            val servers = MmkvManager.decodeServerList()
            // random() throws NoSuchElementException when the server list is empty.
            val randomServer = servers.random()
            mainStorage.encode("SELECTED_SERVER", randomServer)
            Log.i(TAG, "setCurrentServer: current configuration id=$randomServer")
        } else {
            Log.i(TAG, "setCurrentServer: already has configuration = ${current()}")
        }
    }

    suspend fun syncServersWithCloud() {
        withContext(Dispatchers.IO) {
            try {
                // Runs first, so the list read on the next line already lacks servers that belong
                // to another user id.
                val servers = checkAndClearExistsServers()
                val serverList = MmkvManager.decodeServerList()
                for (server in servers) {
                    val shareUrl = server["shareUrl"].toString()
                    val serverDetails = server["config"] as Map<*, *>

                    val address = "${serverDetails["add"]}:${serverDetails["port"]}"
                    // For example, protocol "vmess", net "ws" and tls "tls" give "vmess(ws+tls)".
                    val protocol = "${serverDetails["protocol"]}(${serverDetails["net"]}+${serverDetails["tls"]})"
                    var exists = false
                    // Every local server that matches is marked as existing, and all of them are
                    // removed when the cloud state is anything other than "RUNNING".
                    for (existsServer in serverList) {
                        val sConfig = MmkvManager.decodeServerConfig(existsServer)
                        if (sConfig?.v2rayPointProtocol == protocol && sConfig?.v2rayPointDomainAndPort == address) {
                            exists = true
                            if (server["state"] != "RUNNING") {
                                MmkvManager.removeServer(existsServer)
                            }
                        }
                    }
                    // Only unmatched RUNNING entries are imported, so a server that is already
                    // stored is not added twice.
                    if (!exists && server["state"] == "RUNNING") {
                        AngConfigManager.importBatchConfig(shareUrl, "", true)
                        Log.i(TAG, "SyncServersWithCloud : AppendServers: ${serverDetails["ps"]}")
                    }
                }
            } catch (e: IOException) {
                SentryLogcatAdapter.e(TAG, "SyncServersWithCloud", e)
            } catch (e: HttpException) {
                SentryLogcatAdapter.e(TAG, "SyncServersWithCloud", e)
            } catch (e: UserNotAuthorizedException) {
                SentryLogcatAdapter.e(TAG, "SyncServersWithCloud", e)
            }
        }
    }
    private fun checkAndClearExistsServers(): List<Map<String, Any>> {
        val servers = getServerFromCloud()
        val serverList = MmkvManager.decodeServerList()
        // The user id comes from the first cloud entry; an empty list leaves the local servers.
        val serverDetails = (servers.firstOrNull() ?: return servers)["config"] as Map<*, *>
        val uuid = serverDetails["id"].toString()
        for (existsServer in serverList) {
            val sConfig = MmkvManager.decodeServerConfig(existsServer)
            // Local servers whose config fails to decode are kept, as are servers whose userId
            // matches.
            if (sConfig == null || uuid == sConfig.userId)
                continue
            Log.i(TAG, "SyncServersWithCloud: Different UUID: RemoveServers: index: $existsServer")
            MmkvManager.removeServer(existsServer)
        }
        return servers
    }
    private fun getServerFromCloud(): List<Map<String, Any>>{
        val url = "${Http.apiHost}/me/servers"
        return try {
            val result = Http.get(url)
            val listType = object : TypeToken<List<Map<String, Any>>>() {}.type
            // Gson returns null for an empty response body, and !! turns that into a
            // NullPointerException.
            Gson().fromJson<List<Map<String, Any>>>(result, listType)!!
        }catch (e: IOException){
            SentryLogcatAdapter.e(TAG, "getServerFromCloud", e)
            // Rethrown after logging, so the caller's IOException handler logs the same failure a
            // second time.
            throw e
        }
    }
}
