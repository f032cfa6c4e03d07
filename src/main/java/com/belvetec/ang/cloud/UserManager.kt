package com.belvetec.ang.cloud

import com.belvetec.ang.cloud.dto.UserDto
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

/**
 * The device user is stored as JSON in MMKV "DEVICE"; its API token is kept in UserDto.password.
 */
object UserManager {
    private const val DEVICE_USER = "DEVICE_USER"
    private val deviceStorage by lazy { MMKV.mmkvWithID("DEVICE", MMKV.MULTI_PROCESS_MODE) }

    /**
     * Throws NullPointerException when no user is stored.
     */
    fun getDeviceUser(): UserDto {
        val user = deviceStorage.decodeString(DEVICE_USER) ?: throw NullPointerException("No device user")
        return Gson().fromJson(user, UserDto::class.java)
    }

    fun setDeviceUser(user: UserDto) {
        deviceStorage.encode(DEVICE_USER, Gson().toJson(user))
    }

    fun isAuthenticated(): Boolean =
        deviceStorage.decodeString(DEVICE_USER) != null && getDeviceUser().password.isNotBlank()

    fun clearDeviceUser() {
        deviceStorage.removeValueForKey(DEVICE_USER)
    }

    /**
     * Gives a device with no user its local admin record: no uuid and no token, so it never
     * counts as signed in.
     */
    fun setDeviceAdmin() {
        if (deviceStorage.decodeString(DEVICE_USER) == null) {
            setDeviceUser(UserDto(uuid = null, name = "admin", email = ""))
        }
    }
}
