/*
 * Asks a release server for the newest app version and reports whether it is newer than the
 * built-in one, with an APK download link. checkLatestRelease runs on the IO dispatcher, reads the
 * version text, trims its end and hands it to prepareUpdate, which builds the link and compares
 * the versions part by part. Any exception along the way yields foundNew false with empty strings.
 */
package com.belvetec.ang.cloud

import android.util.Log
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object UpdateManager {

    private const val TAG = "UpdateManager"

    suspend fun checkLatestRelease() = withContext(Dispatchers.IO) {
        try {
            // The system property ang.releases.host points the check at another server.
            val uri = "${System.getProperty("ang.releases.host") ?: "https://releases.examplevpn.example"}/android/releases/version"

            val raw = Http.get(uri)

            // A trailing newline left in place would reach toInt during the comparison and throw.
            val remoteVersion = raw.trimEnd()
            val (foundNew, remoteVersion_, downloadUrl) = prepareUpdate(remoteVersion)

            Log.i(TAG, "checkLatestRelease: foundNew: $foundNew, remoteVersion: $remoteVersion_, downloadUrl: $downloadUrl")

            VersionResponseDto(foundNew, remoteVersion_, downloadUrl)
        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "checkLatestRelease", e)
            VersionResponseDto(false, "", "")
        }
    }

    private fun prepareUpdate(remoteVersion: String): VersionResponseDto {
        // TODO: add a const to this source
        val appVersion = "1.1.0"
        val downloadUrl = "https://releases.examplevpn.example/android/releases/v${remoteVersion}/examplevpn_${remoteVersion}_arm64-v8a.apk"

        val foundNew = remoteVersionIsGreaterThanAppVersion(remoteVersion, appVersion)

        return VersionResponseDto(foundNew, remoteVersion, downloadUrl)
    }

    private fun remoteVersionIsGreaterThanAppVersion(remoteVersion: String, appVersion: String): Boolean {
        val remoteVersionSplit = remoteVersion.split(".").map { it.toInt() }
        val appVersionSplit = appVersion.split(".").map { it.toInt() }

        for (i in 0 until minOf(remoteVersionSplit.size, appVersionSplit.size)) {
            if (remoteVersionSplit[i] > appVersionSplit[i]) {
                return true
            } else if (remoteVersionSplit[i] < appVersionSplit[i]) {
                return false
            }
        }

        return remoteVersionSplit.size > appVersionSplit.size
    }

}
