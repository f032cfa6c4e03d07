package com.belvetec.ang.util

import com.belvetec.ang.dto.ServerConfig
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

/**
 * Servers are stored as JSON under their guid in "SERVER_CONFIG"; the list of guids, in import
 * order, sits in "MAIN" beside ServerManager's selection.
 */
object MmkvManager {
    private const val KEY_SERVERS = "ANG_CONFIGS"
    private const val KEY_SELECTED_SERVER = "SELECTED_SERVER"
    private val mainStorage by lazy { MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE) }
    private val serverStorage by lazy { MMKV.mmkvWithID("SERVER_CONFIG", MMKV.MULTI_PROCESS_MODE) }

    fun decodeServerList(): MutableList<String> =
        mainStorage.decodeString(KEY_SERVERS)?.let { Gson().fromJson(it, Array<String>::class.java).toMutableList() }
            ?: mutableListOf()

    fun decodeServerConfig(guid: String): ServerConfig? =
        serverStorage.decodeString(guid)?.let { Gson().fromJson(it, ServerConfig::class.java) }

    fun encodeServerConfig(guid: String, config: ServerConfig) {
        serverStorage.encode(guid, Gson().toJson(config))
        val servers = decodeServerList()
        if (guid !in servers) {
            servers.add(guid)
            mainStorage.encode(KEY_SERVERS, Gson().toJson(servers))
        }
    }

    fun removeServer(guid: String) {
        // ServerManager.current() expects the selection to decode, so a removed server is
        // unselected as well.
        if (mainStorage.decodeString(KEY_SELECTED_SERVER) == guid) {
            mainStorage.removeValueForKey(KEY_SELECTED_SERVER)
        }
        mainStorage.encode(KEY_SERVERS, Gson().toJson(decodeServerList() - guid))
        serverStorage.removeValueForKey(guid)
    }
}
