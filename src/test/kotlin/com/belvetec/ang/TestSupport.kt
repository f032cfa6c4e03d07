package com.belvetec.ang

import android.os.Looper
import com.belvetec.ang.cloud.Http
import com.belvetec.ang.cloud.dto.LoginResponseDto
import com.belvetec.ang.cloud.dto.SignupRequestDto
import com.belvetec.ang.cloud.dto.UserDto
import com.belvetec.ang.cloud.dto.VerificationRequestDto
import com.google.gson.Gson
import java.util.Base64
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer

/** Starts the stubs/ API server and points the app's settings at it. */
fun startApiServer() = ApiServer().start().also {
    System.setProperty("ang.api.host", it.url)
    System.setProperty("ang.releases.host", it.url)
}

/**
 * The stubs/ API server for one test. As the outermost rule, it ends the test by running what
 * the main looper still holds, before Robolectric drops it: a dropped Compose dispatch
 * (AndroidUiDispatcher.Main is one for the whole JVM) would stall Compose in every later test.
 */
class ApiServerRule : ExternalResource() {
    lateinit var server: ApiServer

    override fun before() {
        server = startApiServer()
    }

    override fun after() {
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
    }
}

/** Signs up and verifies an account through the API; returns the user its token makes. */
fun ApiServer.createAccount(email: String, password: String = "secret-1"): UserDto {
    Http.post("$url/account/signup", Gson().toJson(SignupRequestDto(email, password, password)))
    val verified = Http.put("$url/account/verify", Gson().toJson(VerificationRequestDto(outbox[email]!!, email)))
    val account = account(email)!!
    return UserDto(account.id, account.uuid, account.name, email, Gson().fromJson(verified, LoginResponseDto::class.java).token)
}

fun vmessLink(name: String, address: String, port: Int, net: String, tls: String, id: String): String {
    val config = mapOf("ps" to name, "add" to address, "port" to "$port", "id" to id, "net" to net, "tls" to tls)
    return "vmess://" + Base64.getEncoder().encodeToString(Gson().toJson(config).toByteArray())
}

/** The class name of the next activity the app started, if any. */
fun startedActivity(): String? =
    shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

fun awaitStartedActivity(): String {
    var started: String? = null
    idleUntil { startedActivity().also { started = it } != null }
    return started!!
}

/** Runs the main looper until condition holds, for work that ends on other threads. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
