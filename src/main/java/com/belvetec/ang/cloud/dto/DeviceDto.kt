/*
 * Device description: a uuid plus free-form host, network and software maps.
 */
package com.belvetec.ang.cloud.dto

data class DeviceDto(
        val uuid: String,
        val hostInfo: Map<String, Any>,
        val networkInfo: List<Map<String, Any>>,
        val softwareInfo: Map<String, Any>
)
