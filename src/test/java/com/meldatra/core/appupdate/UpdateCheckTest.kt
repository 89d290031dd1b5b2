/*
 * Tests two parts of the update check. The first part picks an update address, using real HTTP
 * requests to a local server and to a port where nothing listens. The second part checks the
 * version-prompt rule and whether a new prompt should be shown over one already shown. The picker
 * test starts its own server and stops it in `finally`, so a failed assertion does not leave it
 * running.
 */
package com.meldatra.core.appupdate

import com.meldatra.ui.main.VersionPrompt
import com.meldatra.ui.main.VersionPromptChecker
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** App-update check: the update address is the first candidate that answers; the prompt follows the version rule. */
class UpdateCheckTest {

    @Test
    fun pickerChoosesTheReachableAddressElseTheLastCandidate() = runBlocking {
        // Port 0 lets the OS choose a free port, which is read back through `server.address.port`.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/ok") { it.sendResponseHeaders(200, -1); it.close() }
        // A length of -1 sends no body. "/gone" answers 404, which the picker must not count as
        // reachable.
        server.createContext("/gone") { it.sendResponseHeaders(404, -1); it.close() }
        server.start()
        // The socket is bound to a free port and closed by `use`, so nothing listens there and a
        // probe to `dead` fails to connect.
        val closedPort = ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            val dead = "http://127.0.0.1:$closedPort/x"
            val picker = UpdateUrlPicker(probe = HttpUpdateUrlProbe())
            // Trace: `dead` refuses, "/gone" answers 404 and "/ok" answers 200. The picker picks
            // "/ok" before "not a url" is reached.
            assertEquals("$base/ok", picker.pick(listOf(dead, "$base/gone", "$base/ok", "not a url")))
            // No candidate answers, so the last one is returned even though it is not a URL.
            assertEquals("not a url", picker.pick(listOf(dead, "$base/gone", "not a url")))
            assertEquals(dead, picker.pick(listOf(dead)))
            // An empty list gives null.
            assertEquals(null, picker.pick(emptyList()))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun promptRule() {
        // up to date wins even over a higher minimum; below the minimum forces; a skip hides that version and older
        assertEquals(VersionPrompt.NONE, VersionPromptChecker.resolvePrompt(10, 11, 10, null, 10))
        assertEquals(VersionPrompt.FORCE, VersionPromptChecker.resolvePrompt(9, 10, 12, "12", 12))
        assertEquals(VersionPrompt.NONE, VersionPromptChecker.resolvePrompt(10, 10, 12, "12", 11))
        assertEquals(VersionPrompt.OPTIONAL, VersionPromptChecker.resolvePrompt(10, 10, 13, "12", 13))
        assertEquals(VersionPrompt.OPTIONAL, VersionPromptChecker.resolvePrompt(10, 10, 12, "v12", 12))
        // Case by case: FORCE over a shown OPTIONAL is shown; an equal prompt, OPTIONAL over
        // FORCE, or NONE is not.
        assertTrue(VersionPromptChecker.shouldShow(VersionPrompt.FORCE, VersionPrompt.OPTIONAL))
        assertFalse(VersionPromptChecker.shouldShow(VersionPrompt.FORCE, VersionPrompt.FORCE))
        assertFalse(VersionPromptChecker.shouldShow(VersionPrompt.OPTIONAL, VersionPrompt.FORCE))
        assertFalse(VersionPromptChecker.shouldShow(VersionPrompt.NONE, VersionPrompt.NONE))
    }
}
