// Stand-in for the app's cloud back end, which cannot be had here: a small HTTP server on
// 127.0.0.1 written from the app's callers, keeping its accounts, devices and sessions in memory.
// Sign-up e-mails go to `outbox` instead of being sent. Servers come from resources/servers.json
// (or `cloudServers`), the latest release from resources/version.txt (or `latestVersion`).
package stubserver

import com.belvetec.ang.cloud.dto.LoginRequestDto
import com.belvetec.ang.cloud.dto.SignupRequestDto
import com.belvetec.ang.cloud.dto.SubscriptionDto
import com.belvetec.ang.cloud.dto.VerificationRequestDto
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class ApiServer(port: Int = 0, private val deviceLimit: Int = 3) {
    class Account(val email: String, val password: String, var code: String?) {
        var id = 0L
        var uuid: String? = null
        var name = ""
        val devices = mutableSetOf<String>()
        var subscription = SubscriptionDto()
    }

    private class Problem(val status: Int, val type: String, val detail: String) : Exception(detail)

    private class Server(val name: String, val address: String, val port: Int, val network: String, val tls: String, val state: String)

    private val gson = Gson()
    private val accounts = ConcurrentHashMap<String, Account>()
    private val sessions = ConcurrentHashMap<String, Account>()
    private val key = SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "HmacSHA256")
    private var nextId = 1L
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The e-mail each address was last sent: its sign-up code. */
    val outbox = ConcurrentHashMap<String, String>()
    var latestVersion = resource("/version.txt").trim()
    var cloudServers = resource("/servers.json")
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    fun account(email: String) = accounts[email]

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        val (status, answer) = try {
            200 to route(exchange.requestMethod + " " + exchange.requestURI.path, body, exchange)
        } catch (p: Problem) {
            p.status to gson.toJson(mapOf("type" to p.type, "detail" to p.detail, "status" to p.status))
        }
        val bytes = answer.toByteArray()
        exchange.responseHeaders.add("Content-Type", if (answer.startsWith("{") || answer.startsWith("[")) "application/json" else "text/plain")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(request: String, body: String, exchange: HttpExchange): String = when (request) {
        "POST /account/signup" -> signup(gson.fromJson(body, SignupRequestDto::class.java))
        "PUT /account/verify" -> verify(gson.fromJson(body, VerificationRequestDto::class.java))
        "POST /account/login" -> login(gson.fromJson(body, LoginRequestDto::class.java))
        "GET /me/servers" -> servers(user(exchange))
        "GET /me/subscription" -> gson.toJson(user(exchange).subscription)
        "GET /android/releases/version" -> latestVersion
        else -> throw Problem(404, "not-found", "No such resource: $request")
    }

    private fun signup(request: SignupRequestDto): String {
        if (request.email.isBlank() || request.password.isBlank()) throw Problem(400, "invalid-request", "E-mail and password are required")
        if (request.password != request.passwordConfirmation) throw Problem(400, "invalid-request", "Passwords do not match")
        if (accounts[request.email]?.uuid != null) throw Problem(409, "conflict", "This e-mail is already registered")
        val code = "%04d".format(SecureRandom().nextInt(10000))
        accounts[request.email] = Account(request.email, request.password, code)
        outbox[request.email] = code
        return "{}"
    }

    private fun verify(request: VerificationRequestDto): String {
        val account = accounts[request.email]
        if (account?.code == null || account.code != request.code) throw Problem(400, "invalid-code", "The code is not valid")
        account.code = null
        account.id = nextId++
        account.uuid = UUID.randomUUID().toString()
        account.name = account.email.substringBefore('@')
        val now = Date()
        account.subscription = SubscriptionDto(now, Date(now.time + TimeUnit.DAYS.toMillis(30)))
        return token(account)
    }

    private fun login(request: LoginRequestDto): String {
        val account = accounts[request.email]
        if (account?.uuid == null || account.password != request.password) throw Problem(401, "unauthorized", "Wrong e-mail or password")
        if (request.device.uuid !in account.devices && account.devices.size >= deviceLimit) {
            throw Problem(403, "device-limit", "This account is already used on $deviceLimit devices")
        }
        account.devices += request.device.uuid
        return token(account)
    }

    /** A signed JWT whose claims make the app's UserDto. */
    private fun token(account: Account): String {
        val claims = mapOf("user_id" to account.id, "uuid" to account.uuid, "name" to account.name, "email" to account.email, "iat" to System.currentTimeMillis() / 1000)
        val unsigned = base64Url("""{"alg":"HS256","typ":"JWT"}""") + "." + base64Url(gson.toJson(claims))
        val signature = Base64.getUrlEncoder().withoutPadding().encodeToString(Mac.getInstance("HmacSHA256").apply { init(key) }.doFinal(unsigned.toByteArray()))
        val token = "$unsigned.$signature"
        sessions[token] = account
        return gson.toJson(mapOf("token" to token))
    }

    private fun user(exchange: HttpExchange): Account {
        val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
        return sessions[token] ?: throw Problem(401, "unauthorized", "Sign in first")
    }

    private fun servers(account: Account): String = gson.toJson(
        gson.fromJson(cloudServers, Array<Server>::class.java).map { server ->
            val config = mapOf("ps" to server.name, "add" to server.address, "port" to server.port.toString(), "id" to account.uuid, "net" to server.network, "tls" to server.tls)
            mapOf(
                "shareUrl" to "vmess://" + Base64.getEncoder().encodeToString(gson.toJson(config).toByteArray()),
                "config" to config + ("protocol" to "vmess"),
                "state" to server.state
            )
        })

    private fun base64Url(text: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray())

    private fun resource(name: String) = ApiServer::class.java.getResource(name)!!.readText()
}
