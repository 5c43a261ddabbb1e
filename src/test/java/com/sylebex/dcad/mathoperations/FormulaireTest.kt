/*
 * Checks that typed numbers keep only their last digits: four in the addition fields, three in the
 * first division field and five in the second. The field text is trimmed the same way, and an
 * emptied field reads as 0.
 */
package com.sylebex.dcad.mathoperations

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormulaireTest {

    @Test
    fun lesNombresSaisisGardentLeursDerniersChiffres() {
        val a = lanceAppli()
        val add = a.clique(R.id.menuAddition) as FragmentAddition
        add.editText1.setText("12345")
        add.editText2.setText("10007")
        assertEquals(2345 to 7, add.nombre1 to add.nombre2)
        assertEquals("2345", add.editText1.text.toString())
        add.editText1.setText("")
        assertEquals(0, add.nombre1)

        versionComplete()
        a.clique(R.id.bouton_revient_menu)
        val div = a.clique(R.id.menuDivision) as FragmentDivision
        div.editText1.setText("4321")
        div.editText2.setText("123456")
        assertEquals(321 to 23456, div.nombre1 to div.nombre2)
    }
}
