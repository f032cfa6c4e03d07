/*
 * Exercises LoginActivity on Robolectric against the stubs/ API server. It covers first start, a
 * stored user, the welcome, sign-up and sign-in screens, server and connection errors, and the
 * server sync after sign-in. Screens are driven through Compose semantics, and fillIn writes into
 * the editable fields in on-screen order. Network results land later, so the helpers keep running
 * the main looper while they wait. Which activity the app opened is read from Robolectric's record
 * of started activities.
 */
package com.belvetec.ang.ui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belvetec.ang.cloud.DeviceManager
import com.belvetec.ang.cloud.Http
import com.belvetec.ang.cloud.ServerManager
import com.belvetec.ang.cloud.UserManager
import com.belvetec.ang.cloud.dto.DeviceDto
import com.belvetec.ang.cloud.dto.LoginRequestDto
import com.belvetec.ang.cloud.dto.UserDto
import com.belvetec.ang.awaitStartedActivity
import com.belvetec.ang.createAccount
import com.belvetec.ang.idleUntil
import com.belvetec.ang.ApiServerRule
import com.belvetec.ang.startedActivity
import com.belvetec.ang.util.AngConfigManager
import com.belvetec.ang.util.MmkvManager
import com.belvetec.ang.vmessLink
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class LoginActivityTest {
    @get:Rule(order = 0)
    val api = ApiServerRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()
    private val server get() = api.server
    private val main = MainActivity::class.java.name

    private fun launch() = ActivityScenario.launch(LoginActivity::class.java)

    /**
     * Polls the semantics tree for up to 10 seconds, for text that only appears after a network
     * call returns.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The value at index i goes into the editable field at index i, so values follow the on-screen
     * order: e-mail, password, then the repeated password on sign-up.
     */
    private fun fillIn(vararg values: String) = values.forEachIndexed { index, value ->
        compose.onAllNodes(hasSetTextAction())[index].performTextReplacement(value)
    }

    private fun signIn(email: String, password: String) {
        compose.onNodeWithText("Sign in").performClick()
        fillIn(email, password)
        // Adding hasClickAction narrows the match to the clickable node carrying the text, so the
        // form's button is pressed.
        compose.onNode(hasText("Sign in") and hasClickAction()).performClick()
    }

    @Test
    fun firstStartSetsUpTheDeviceOnceAndShowsWelcome() {
        // The first launch sets the device up. Closing and relaunching then checks that the UUID
        // is kept, not made again.
        launch().close()
        val uuid = DeviceManager.getDeviceUUID()
        launch()
        compose.onNodeWithText("Start free").assertExists()
        assertEquals(uuid, DeviceManager.getDeviceUUID())
        // Before anyone signs in, the device user is expected to be a placeholder named admin that
        // is not authenticated.
        assertEquals("admin", UserManager.getDeviceUser().name)
        assertFalse(UserManager.isAuthenticated())
        assertNull(startedActivity())
    }

    @Test
    fun storedUserOpensMainAtOnceAndOneWithoutUuidIsCleared() {
        UserManager.setDeviceUser(UserDto(1, "uuid-1", "ann", "ann@example.com", "token"))
        // With a stored user that has a uuid, the activity is expected to finish at once and start
        // MainActivity. use closes the scenario afterwards.
        launch().use { assertEquals(Lifecycle.State.DESTROYED, it.state) }
        assertEquals(main, startedActivity())

        // The same user without a uuid is expected to be cleared, which leaves the welcome screen
        // showing.
        UserManager.setDeviceUser(UserDto(1, null, "ann", "ann@example.com", "token"))
        launch()
        assertNull(startedActivity())
        assertFalse(UserManager.isAuthenticated())
        compose.onNodeWithText("Start free").assertExists()
    }

    @Test
    fun welcomeLeadsToSignUpAndSignIn() {
        launch()
        compose.onNodeWithText("Start free").performClick()
        compose.onAllNodesWithText("Create your account").assertCountEquals(2)
        compose.onNodeWithContentDescription("Navigate up").performClick()
        compose.onNodeWithText("Sign in").performClick()
        compose.onNodeWithText("Welcome back").assertExists()
    }

    @Test
    fun signUpAndVerifyOpensMain() {
        launch()
        compose.onNodeWithText("Start free").performClick()
        fillIn("bob@example.com", "secret-1", "secret-1")
        compose.onNode(hasText("Sign up") and hasClickAction()).performClick()
        waitForText("Check your e-mail")
        // The stub server keeps the verification code it would have e-mailed in outbox, keyed by
        // address.
        compose.onNode(hasSetTextAction()).performTextInput(server.outbox["bob@example.com"]!!)
        compose.onNodeWithText("Verify").performClick()
        assertEquals(main, awaitStartedActivity())
        val user = UserManager.getDeviceUser()
        // The stored user is expected to carry the server account's uuid, which shows the verify
        // response was saved.
        assertEquals(server.account("bob@example.com")!!.uuid, user.uuid)
        assertEquals("bob@example.com", user.email)
    }

    @Test
    fun signInStoresTheUserAndOpensMain() {
        val account = server.createAccount("ann@example.com")
        launch()
        signIn("ann@example.com", "secret-1")
        assertEquals(main, awaitStartedActivity())
        val user = UserManager.getDeviceUser()
        assertEquals(account.uuid, user.uuid)
        assertEquals(account.id, user.id)
        // password holds the token, as createAccount shows, so a non-blank value means a token was
        // stored.
        assertFalse(user.password.isBlank())
    }

    @Test
    fun signInAndSignUpErrorsShowTheServersMessage() {
        server.createAccount("ann@example.com")
        launch()
        signIn("ann@example.com", "wrong")
        waitForText("Wrong e-mail or password")

        // Three other devices log in first, so this device's sign-in is expected to hit the limit.
        // That error arrives as a toast rather than inline text, and the user stays signed out.
        repeat(3) {
            val otherDevice = DeviceDto("other-$it", emptyMap(), emptyList(), emptyMap())
            Http.post("${server.url}/account/login", Gson().toJson(LoginRequestDto("ann@example.com", "secret-1", otherDevice)))
        }
        fillIn("ann@example.com", "secret-1")
        compose.onNode(hasText("Sign in") and hasClickAction()).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("This account has reached its device limit", ShadowToast.getTextOfLatestToast())
        assertFalse(UserManager.isAuthenticated())

        compose.onNodeWithText("Sign up").performClick()
        // The two passwords differ, so sign-up is expected to be rejected with an inline message
        // and no activity started.
        fillIn("bob@example.com", "secret-1", "secret-2")
        compose.onNode(hasText("Sign up") and hasClickAction()).performClick()
        waitForText("Passwords do not match")
        assertNull(startedActivity())

        // With the server stopped, both forms are expected to show the connection error text.
        server.stop()
        fillIn("bob@example.com", "secret-1", "secret-1")
        compose.onNode(hasText("Sign up") and hasClickAction()).performClick()
        waitForText("Connection refused")
        compose.onNodeWithContentDescription("Navigate up").performClick()
        compose.onNode(hasText("Sign in") and hasClickAction()).performClick()
        waitForText("Connection refused")
    }

    @Test
    fun syncAfterSignInKeepsTheUsersRunningServersAndSelectsOne() {
        // Two local servers are imported first: Paris, whose id is the account's uuid, and Old,
        // which has another user's id. After sign-in the list is expected to hold only Frankfurt
        // and Tokyo, so neither imported entry survives the sync.
        val account = server.createAccount("ann@example.com")
        AngConfigManager.importBatchConfig(
            vmessLink("Paris", "par.vpn.example.net", 8443, "tcp", "", account.uuid!!) + "\n" +
                vmessLink("Old", "old.vpn.example.net", 443, "tcp", "tls", "another-user"), "", true
        )
        launch()
        signIn("ann@example.com", "secret-1")
        // SELECTED_SERVER in the MAIN store is expected to be set once the post-sign-in sync has
        // picked a server, so it marks the sync as done.
        val main = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE)
        idleUntil { main.decodeString("SELECTED_SERVER") != null }

        // Remarks are sorted by name, so the order in which the store lists servers does not
        // matter.
        val names = { MmkvManager.decodeServerList().map { MmkvManager.decodeServerConfig(it)!!.remarks }.sorted() }
        assertEquals(listOf("Frankfurt", "Tokyo"), names())
        // A second sync with the same cloud list is expected to change nothing, including adding
        // no duplicates.
        runBlocking { ServerManager.syncServersWithCloud() }
        assertEquals(listOf("Frankfurt", "Tokyo"), names())
        assertEquals(account.uuid, ServerManager.current().userId)

        // An empty cloud list, then a refused token, leave the servers as they are.
        server.cloudServers = "[]"
        runBlocking { ServerManager.syncServersWithCloud() }
        UserManager.clearDeviceUser()
        runBlocking { ServerManager.syncServersWithCloud() }
        assertEquals(listOf("Frankfurt", "Tokyo"), names())
    }

    @Test
    fun unreadableShareLinkIsSkipped() {
        val good = vmessLink("Tokyo", "tyo.vpn.example.net", 443, "tcp", "tls", "id-1")
        // Only the well-formed link is expected to count. The two other lines are skipped without
        // an exception.
        assertEquals(1, AngConfigManager.importBatchConfig("vmess://not base64!\nvmess://e30=\n$good", "", true))
        assertNotNull(MmkvManager.decodeServerConfig(MmkvManager.decodeServerList().single()))
    }
}
