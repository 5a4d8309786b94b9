/*
 * Checks sign-in through the app's screens against the server's state, and checks the
 * role-to-route map directly without any UI. A role with no home screen maps to null.
 */
package com.dravedex.app.feature.auth

import com.dravedex.app.AppTest
import com.dravedex.app.core.nav.Routes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {
    @Test
    fun aWrongPinShowsTheServersError() {
        signInWithPin("DEMO01", "ananya", "0000")
        waitForText("Wrong school code, username or PIN.")
        // A refused sign-in must leave the server with no session at all, not just show the error.
        assertTrue(server.state.sessions.isEmpty())
    }

    @Test
    fun anEmptyFieldIsRefused() {
        waitForText("Continue")
        type("School code", "DEMO01")
        // Only the school code is filled in, so the tap must give the missing-field message.
        tap("Continue")
        waitForText("Enter your school code, username and PIN.")
    }

    @Test
    fun eachRoleHasItsHome() {
        assertEquals("lms/overview", Routes.homeFor("principal"))
        assertEquals("learn", Routes.homeFor("teacher"))
        assertEquals("home", Routes.homeFor("student"))
        assertNull(Routes.homeFor("parent"))
    }
}
