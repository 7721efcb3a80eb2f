package com.evdetec.apps.letscric

import android.content.Intent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MatchDetailActivityTest {

    @Test
    fun upArrowLeadsBackToTheList() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MatchDetailActivity::class.java)
            .putExtra("ID", 1)
        val activity = Robolectric.buildActivity(MatchDetailActivity::class.java, intent).setup().get()

        assertNotNull(activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).navigationIcon)
        assertTrue(activity.onSupportNavigateUp())
        assertEquals(MainActivity::class.java.name, activity.supportParentActivityIntent!!.component!!.className)
    }
}
