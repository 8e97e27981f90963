/*
 * Checks that getUserUID returns a canonical UUID, because parsing and printing it gives back the
 * same string, and that a second call returns the same value.
 */
package com.torrelin.app

import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceUtilsTest {

    @Test
    fun givesTheSameUuidOnEveryCall() {
        val uid = DeviceUtils.getUserUID(RuntimeEnvironment.getApplication())
        assertEquals(uid, UUID.fromString(uid).toString())
        assertEquals(uid, DeviceUtils.getUserUID(RuntimeEnvironment.getApplication()))
    }
}
