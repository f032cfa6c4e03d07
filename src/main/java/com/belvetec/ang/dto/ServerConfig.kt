package com.belvetec.ang.dto

/**
 * One stored outbound server. The two v2rayPoint values are what ServerManager compares with the
 * cloud's "add:port" and "protocol(net+tls)".
 */
data class ServerConfig(
    val configType: EConfigType,
    var remarks: String = "",
    var addedTime: Long = System.currentTimeMillis(),
    var address: String = "",
    var port: Int = 0,
    var network: String = "tcp",
    var tls: String = "",
    var userId: String = "",
) {
    val v2rayPointDomainAndPort get() = "$address:$port"
    val v2rayPointProtocol get() = "${configType.protocolName}($network+$tls)"

    fun protocolToShow() = v2rayPointProtocol

    companion object {
        fun create(configType: EConfigType) = ServerConfig(configType)
    }
}
