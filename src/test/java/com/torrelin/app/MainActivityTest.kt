package com.torrelin.app

import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsWithThreePagesAndThePlayerPageShown() {
        val activity = launchApp()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)
        waitFor("the Player page") { activity.supportFragmentManager.fragments.any { it is PlayerFragment && it.isResumed } }
    }
}
