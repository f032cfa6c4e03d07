/*
 * Names one device by its uuid alone, with no other fields.
 */
package com.belvetec.ang.cloud.dto

data class ManageDeviceDto(
        val uuid: String
)
