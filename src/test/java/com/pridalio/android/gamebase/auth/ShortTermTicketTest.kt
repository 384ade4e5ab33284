/*
 * Tests issuing short-term tickets against the GameServer, both for the logged-in user and,
 * without a login, by user id. ticket runs each suspend call in a Gamebase coroutine and blocks
 * until that call returns its ticket and error pair.
 */
package com.pridalio.android.gamebase.auth

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.NetworkManager
import com.pridalio.android.gamebase.StartFixture
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.auth.ticket.issueShortTermTicket
import com.pridalio.android.gamebase.auth.ticket.issueShortTermTicketWithoutLogin
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.coroutine.GamebaseStateHelper
import com.pridalio.stubs.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch

/**
 * Short-term tickets for the logged-in user, and without a login for a known user only.
 */
@RunWith(RobolectricTestRunner::class)
class ShortTermTicketTest {
    /**
     * GamebaseStateHelper.launch runs the suspend call; the latch and StartFixture.await wait for
     * it, and then the pair is returned.
     */
    private fun ticket(issue: suspend () -> Pair<String?, GamebaseException?>): Pair<String?, GamebaseException?> {
        var result: Pair<String?, GamebaseException?>? = null
        val done = CountDownLatch(1)
        GamebaseStateHelper.launch("ticket") {
            result = issue()
            done.countDown()
        }
        StartFixture.await(done)
        // result is set before countDown, so it is not null once the wait returns.
        return result!!
    }

    @Test
    fun ticketsAreIssuedForTheLoggedInUserAndWithoutLoginForAKnownUser() {
        val activity = AuthJobsTest.initialize(StartFixture.server())
        val userId = AuthJobsTest.login(activity, "guest").userId
        val info = ShortTermsTicketRequestInfo(userId, "openContact", 600)
        val withLogin = ticket { issueShortTermTicket(NetworkManager.getInstance(), info) }
        assertNotNull(withLogin.first)
        assertNull(withLogin.second)
        // Without a login, a known user id is still enough to get a ticket.
        assertNotNull(ticket { issueShortTermTicketWithoutLogin(NetworkManager.getInstance(), info) }.first)

        val unknown = ShortTermsTicketRequestInfo("no-such-user", "openContact", 600)
        // An unknown user id fails with RESULT_NOT_FOUND.
        assertEquals(GameServer.RESULT_NOT_FOUND, ticket { issueShortTermTicketWithoutLogin(NetworkManager.getInstance(), unknown) }.second!!.code)
        // The failed request leaves the logged-in user unchanged.
        assertEquals(userId, Gamebase.getUserId())
    }
}
