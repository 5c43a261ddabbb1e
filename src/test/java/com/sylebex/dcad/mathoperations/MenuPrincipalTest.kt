/*
 * Checks the first screen of MainActivity. The toolbar and action bar must be shown, the title
 * must have a contrast of at least 3 against the toolbar's plain color background, and all four
 * operation entries must be visible. Tapping addition must open FragmentAddition.
 */
package com.sylebex.dcad.mathoperations

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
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
        val barre = activity.findViewById<Toolbar>(R.id.toolbar)
        // The title is the child TextView whose text matches the toolbar title. The background
        // must be a ColorDrawable, or the cast fails.
        val titre = (0 until barre.childCount).map { barre.getChildAt(it) }.first { it is TextView && it.text == barre.title }
        assertTrue(ColorUtils.calculateContrast((titre as TextView).currentTextColor, (barre.background as ColorDrawable).color) >= 3.0)
        for (id in listOf(R.id.menuAddition, R.id.menuSoustraction, R.id.menuMultiplication, R.id.menuDivision)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }

        assertTrue(activity.clique(R.id.menuAddition) is FragmentAddition)
    }
}
