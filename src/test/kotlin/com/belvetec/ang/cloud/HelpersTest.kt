/*
 * Checks the cloud helpers against the stubs/ API server that ApiServerRule starts for each test.
 * The access token and the logged-in e-mail are expected to follow the stored device user. Http is
 * expected to turn error statuses into typed exceptions and to trim bodies that are not problem
 * details. UpdateManager is expected to compare release versions part by part, as numbers.
 */
package com.belvetec.ang.cloud

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belvetec.ang.cloud.dto.DeviceDto
import com.belvetec.ang.cloud.dto.LoginRequestDto
import com.belvetec.ang.createAccount
import com.belvetec.ang.ApiServerRule
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HelpersTest {
    @get:Rule
    val api = ApiServerRule()
    /**
     * A getter rather than a stored value, because the rule only assigns its lateinit server in
     * before(), which runs after this instance is built.
     */
    private val server get() = api.server

    @Test
    fun tokenAndLoggedAsComeFromTheDeviceUser() {
        assertEquals("", TokenManager.getAccessToken())
        val user = server.createAccount("ann@example.com")
        UserManager.setDeviceUser(user)
        // createAccount puts the login token into the UserDto's password slot, so TokenManager is
        // expected to hand out exactly that value.
        assertEquals(user.password, TokenManager.getAccessToken())
        assertEquals("ann@example.com", Util.logged_as())
        assertEquals("v1.1.0", Util.versionNumber())
    }

    @Test
    fun httpMapsErrorStatusesToExceptions() {
        // No device user is set, so this call carries no token and is expected to raise
        // UserNotAuthorizedException rather than a plain HttpException.
        assertThrows(UserNotAuthorizedException::class.java) { Http.get("${server.url}/me/servers") }
        assertEquals(404, assertThrows(HttpException::class.java) { Http.get("${server.url}/nowhere") }.problemDetail.status)
        assertEquals(400, assertThrows(HttpException::class.java) { Http.put("${server.url}/account/verify", """{"code":"x","email":"x"}""") }.problemDetail.status)
        server.createAccount("ann@example.com")
        // Three logins from devices d0, d1 and d2 come first, so a fourth distinct device, d3, is
        // expected to be refused with UserReachDevicesLimitException.
        repeat(3) {
            Http.post("${server.url}/account/login", Gson().toJson(LoginRequestDto("ann@example.com", "secret-1", DeviceDto("d$it", emptyMap(), emptyList(), emptyMap()))))
        }
        assertThrows(UserReachDevicesLimitException::class.java) {
            Http.post("${server.url}/account/login", Gson().toJson(LoginRequestDto("ann@example.com", "secret-1", DeviceDto("d3", emptyMap(), emptyList(), emptyMap()))))
        }
    }

    @Test
    fun httpCutsBodiesThatAreNotProblemDetails() {
        // The page is 6 + 1000 = 1006 characters, longer than both cut-off lengths checked below.
        val page = "<html>" + "x".repeat(1000)
        val html = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        html.createContext("/") { exchange ->
            exchange.requestBody.readBytes()
            exchange.sendResponseHeaders(502, page.length.toLong())
            exchange.responseBody.use { it.write(page.toByteArray()) }
        }
        html.start()
        try {
            val url = "http://127.0.0.1:${html.address.port}/"
            // The same trimming is expected for GET and for POST.
            for (call in listOf({ Http.get(url) }, { Http.post(url, "{}") })) {
                val error = assertThrows(HttpException::class.java) { call() }
                // The message keeps "HTTP 502: " plus the first 200 characters of the body.
                // problemDetail.detail keeps the first 500, and the status comes from the response
                // code.
                assertEquals("HTTP 502: " + page.take(200), error.message)
                assertEquals(page.take(500), error.problemDetail.detail)
                assertEquals(502, error.problemDetail.status)
            }
        } finally {
            // stop(0) shuts the JDK server down without waiting for open exchanges, and the
            // finally block ensures this happens even when an assertion fails.
            html.stop(0)
        }
    }

    @Test
    fun updateCheckComparesVersionPartsAsNumbers() {
        for ((version, foundNew) in listOf("1.10.0" to true, "1.0.9" to false, "1.1.0.1" to true, "1.1.0" to false)) {
            server.latestVersion = version
            // The version is passed as the assertion message, so a failure names the case.
            assertEquals(version, foundNew, runBlocking { UpdateManager.checkLatestRelease() }.foundNew)
        }
        // A part that is not a number, such as 0-rc, is expected to give the all-empty response
        // instead of throwing.
        server.latestVersion = "1.2.0-rc"
        assertEquals(VersionResponseDto(false, "", ""), runBlocking { UpdateManager.checkLatestRelease() })
    }
}
