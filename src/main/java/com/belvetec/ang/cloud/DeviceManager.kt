package com.belvetec.ang.cloud

import android.os.Build
import com.belvetec.ang.cloud.dto.DeviceDto
import com.tencent.mmkv.MMKV
import java.util.UUID

object DeviceManager {
    private const val DEVICE_UUID = "DEVICE_UUID"
    private val deviceStorage by lazy { MMKV.mmkvWithID("DEVICE", MMKV.MULTI_PROCESS_MODE) }

    /**
     * Stores a random UUID the first time; the device keeps it from then on.
     */
    fun setDeviceUUID() {
        if (deviceStorage.decodeString(DEVICE_UUID).isNullOrEmpty()) {
            deviceStorage.encode(DEVICE_UUID, UUID.randomUUID().toString())
        }
    }

    fun getDeviceUUID(): String = deviceStorage.decodeString(DEVICE_UUID)!!

    /**
     * What sign-in sends to tell this device apart.
     */
    fun getDevice() = DeviceDto(
        uuid = getDeviceUUID(),
        hostInfo = mapOf("manufacturer" to Build.MANUFACTURER, "model" to Build.MODEL, "device" to Build.DEVICE),
        networkInfo = listOf(mapOf("host" to Build.HOST)),
        softwareInfo = mapOf(
            "os" to "Android ${Build.VERSION.RELEASE}",
            "sdk" to Build.VERSION.SDK_INT,
            "app" to Util.versionNumber()
        )
    )
}
