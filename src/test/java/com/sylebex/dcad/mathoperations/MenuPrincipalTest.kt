package com.sylebex.dcad.mathoperations

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuPrincipalTest {

    @Test
    fun startShowsToolbarAndMenuThenAdditionOpens() {
        val activity = lanceAppli()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar).visibility)
        assertTrue(activity.supportActionBar!!.isShowing)
        for (id in listOf(R.id.menuAddition, R.id.menuSoustraction, R.id.menuMultiplication, R.id.menuDivision)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }

        assertTrue(activity.clique(R.id.menuAddition) is FragmentAddition)
    }
}
