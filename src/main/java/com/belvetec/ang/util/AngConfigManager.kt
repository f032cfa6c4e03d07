package com.belvetec.ang.util

import android.util.Log
import com.belvetec.ang.dto.EConfigType
import com.belvetec.ang.dto.ServerConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.Base64
import java.util.UUID

object AngConfigManager {
    private const val TAG = "AngConfigManager"
    private const val VMESS = "vmess://"

    /**
     * Imports each vmess:// share link (base64 of its JSON config) in servers, one a line, and
     * returns how many were imported; a line that cannot be read is skipped. Imports always
     * append here, under no subscription group, so subid and append change nothing yet.
     */
    @Suppress("UNUSED_PARAMETER")
    fun importBatchConfig(servers: String?, subid: String, append: Boolean): Int {
        var count = 0
        servers.orEmpty().lines().map { it.trim() }.filter { it.startsWith(VMESS) }.forEach { line ->
            try {
                val json = String(Base64.getDecoder().decode(line.removePrefix(VMESS)))
                val vmess = Gson().fromJson(json, JsonObject::class.java)
                val config = ServerConfig.create(EConfigType.VMESS).apply {
                    remarks = vmess.get("ps").asString
                    address = vmess.get("add").asString
                    port = vmess.get("port").asString.toInt()
                    network = vmess.get("net")?.asString ?: "tcp"
                    tls = vmess.get("tls")?.asString ?: ""
                    userId = vmess.get("id").asString
                }
                MmkvManager.encodeServerConfig(UUID.randomUUID().toString().replace("-", ""), config)
                count++
            } catch (e: Exception) {
                Log.w(TAG, "importBatchConfig: skipped an unreadable share link", e)
            }
        }
        return count
    }
}
