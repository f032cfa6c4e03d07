/*
 * Lists the supported outbound protocols, each with the name shown in protocol strings.
 */
package com.belvetec.ang.dto

enum class EConfigType(val protocolName: String) {
    VMESS("vmess")
}
