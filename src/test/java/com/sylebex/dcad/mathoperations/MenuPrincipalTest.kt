package com.sylebex.dcad.mathoperations

import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuPrincipalTest {

    @Test
    fun startShowsToolbarAndMenuThenAdditionOpens() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar).visibility)
        assertTrue(activity.supportActionBar!!.isShowing)
        for (id in listOf(R.id.menuAddition, R.id.menuSoustraction, R.id.menuMultiplication, R.id.menuDivision)) {
            assertEquals(View.VISIBLE, activity.findViewById<Button>(id).visibility)
        }

        activity.findViewById<Button>(R.id.menuAddition).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val hote = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertTrue(hote.childFragmentManager.primaryNavigationFragment is FragmentAddition)
    }
}
