/*
 * Because ExternalResource.before runs ahead of a test class's @Before methods, each setUp already
 * sees StandIn started and reset.
 */
package com.ixtafen.standin

import org.junit.rules.ExternalResource
import standin.StandIn

/** Starts the stand-in servers (once per JVM) and forgets their state before each test. */
class StandInRule : ExternalResource() {
    override fun before() {
        StandIn.start()
        StandIn.reset()
    }
}
