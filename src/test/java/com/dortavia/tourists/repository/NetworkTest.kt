/*
 * Checks the request path end to end against a local BackendServer. After TestHost.login, an
 * OrderListRequest queried with ("0", 0, 20) must answer code "0" with at least one row. The
 * server is started before each test and stopped after it.
 */
package com.dortavia.tourists.repository

import com.dortavia.tourists.TestHost
import com.dortavia.tourists.repository.request.OrderListRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private lateinit var server: BackendServer

    @Before fun start() { server = TestHost.startServer() }
    @After fun stop() { server.stop() }

    @Test
    fun codeLoginThenOrdersWithTheToken() {
        TestHost.login()
        val orders = OrderListRequest()
        // The query is started inside the lambda given to TestHost.next, and the answer is read
        // from the request's liveData.
        val result = TestHost.next(orders.liveData) { orders.queryList("0", 0, 20) }
        assertEquals("0", result.code)
        assertTrue(result.data!!.rows!!.isNotEmpty())
    }
}
