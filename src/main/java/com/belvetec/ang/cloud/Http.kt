/*
 * Sends authenticated HTTP calls to the API and returns response bodies as text. get builds its
 * own connection, while post and put both go through request, which also writes a UTF-8 JSON body.
 * Each path sets language, client and bearer-token headers before the first read of responseCode.
 * Any status of 400 or above becomes an exception built from a ProblemDetail body, or from the raw
 * text when that body does not decode.
 */
package com.belvetec.ang.cloud

import androidx.compose.ui.text.intl.Locale
import io.sentry.android.core.SentryLogcatAdapter
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object Http {
    // The system property ang.api.host points the app at another API server.
    val apiHost: String get() {
        return System.getProperty("ang.api.host") ?: "https://api.pandaspeed.net"
    }

    @Throws(IOException::class)
    fun get(urlStr: String): String {
        // Headers are set before responseCode is read, because that read sends the request and
        // headers can no longer be changed after it.
        with(URL(urlStr).openConnection() as HttpURLConnection) {
            val token = TokenManager.getAccessToken()
            setRequestProperty("Accept-Language", Locale.current.language)
            setRequestProperty("User-agent", "PandaSpeed Android Client/1.1.0")
            setRequestProperty("Authorization", "Bearer $token")
            useCaches = false

            if (responseCode >= 400) {
                val errorBody = errorStream.use {
                    it.bufferedReader().readText()
                }
                try {
                    val problem = Json.decodeFromString(ProblemDetail.serializer(), errorBody)
                    // In get only 401 has its own exception; a 403 here becomes a plain
                    // HttpException, unlike in request.
                    if (responseCode == 401) {
                        throw UserNotAuthorizedException(problem.detail)
                    } else {
                        throw HttpException(problem.detail, problem)
                    }
                } catch (e: SerializationException) {
                    // Error body is not a ProblemDetail; report the raw text instead
                    SentryLogcatAdapter.e("Http", "get", e)
                    // Example: a 1,000-character HTML error page gives a message of the status
                    // plus its first 200 characters, and a detail of its first 500 characters; a
                    // shorter body is kept whole in both.
                    throw HttpException(
                        "HTTP $responseCode: ${errorBody.take(200)}",
                        ProblemDetail(
                            type = "HTTP $responseCode",
                            detail = errorBody.take(500),
                            status = responseCode
                        )
                    )
                }
            }
            // This is reached only for statuses below 400, and the whole body is read into one
            // string.
            return inputStream.use {
                it.bufferedReader().readText()
            }

        }
    }

    @Throws(IOException::class, HttpException::class, UserReachDevicesLimitException::class)
    private fun request(method: String, path: String, jsonBody: String): String {
        val url = URL(path)
        val token = TokenManager.getAccessToken()
        val connection = url.openConnection() as? HttpURLConnection ?: return Exception("Cannot open HttpURLConnection").toString()
        with(connection) {
            requestMethod = method
            setRequestProperty("Content-Type", "application/json; utf-8")
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Accept-Language", Locale.current.language)
            setRequestProperty("User-agent", "PandaSpeed Android Client/1.1.0")
            setRequestProperty("Authorization", "Bearer $token")
            doOutput = true
            // The body must be written before responseCode is read, because that read completes
            // the request with whatever has been written so far.
            outputStream.write(jsonBody.toByteArray(Charsets.UTF_8))
            if (responseCode >= 400) {
                val errorBody = errorStream.use {
                    it.bufferedReader().readText()
                }
                try {
                    val problem = Json.decodeFromString(ProblemDetail.serializer(), errorBody)
                    if (responseCode == 401) {
                        throw UserNotAuthorizedException(problem.detail)
                    } else if (responseCode == 403) {
                        throw UserReachDevicesLimitException(problem.detail)
                    } else {
                        throw HttpException(problem.detail, problem)
                    }
                }catch (e:SerializationException){
                    SentryLogcatAdapter.e("Http", "request", e)
                    throw HttpException(
                        "HTTP $responseCode: ${errorBody.take(200)}",
                        ProblemDetail(
                            type = "HTTP $responseCode",
                            detail = errorBody.take(500),
                            status = responseCode
                        )
                    )
                }
            }
            return inputStream.use {
                it.bufferedReader().readText()
            }
        }
    }

    @Throws(IOException::class, HttpException::class, UserReachDevicesLimitException::class)
    fun post(urlStr: String, jsonBody: String): String {
        return request("POST", urlStr, jsonBody)
    }

    @Throws(IOException::class, HttpException::class, UserReachDevicesLimitException::class)
    fun put(urlStr: String, jsonBody: String): String {
        return request("PUT", urlStr, jsonBody)
    }
}
