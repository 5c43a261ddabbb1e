/*
 * Checks what each operation's prepareCalculScript computes before any script runs: digit lists
 * kept units first, carry lists, step counts and chosen commentary lines. Division also checks a
 * skipped leading zero and how a partial product is split into cells.
 */
package com.sylebex.dcad.mathoperations

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OperationsTest {

    @Test
    fun additionRetenuesEtEtapes() {
        // 58 + 67 carries 1 into the tens and 1 into the hundreds; the lists keep five slots, and
        // etapeFin is 3. 9999 + 1 = 10000 needs five steps.
        val op = OperationAddition(ressources)
        op.prepareCalculScript(58, 67)
        assertEquals(listOf(1, 1, 0, 0, 0), op.listeRetenues)
        assertEquals(listOf(5, 2, 1, 0, 0), op.listeResultats)
        assertEquals(3, op.etapeFin)
        assertEquals("Il ne reste que la retenue : on écrit 1.", op.listeCommentaires[2])

        op.prepareCalculScript(9999, 1)
        assertEquals(listOf(0, 0, 0, 0, 1), op.listeResultats)
        assertEquals(5, op.etapeFin)
    }

    @Test
    fun soustractionEmpruntsEnChaine() {
        val op = OperationSoustraction(ressources)
        // 500 - 199 = 301, units first 1, 0, 3. The units and tens columns both borrow, and the
        // tens comment explains that 9 plus the carry cannot be taken from 0.
        op.prepareCalculScript(199, 500)
        assertEquals(301, op.resultat)
        assertEquals(listOf(1, 0, 3), op.listeResultats)
        assertEquals(listOf(1, 1, 0), op.listeRetenues)
        assertEquals("9 plus la retenue 1 font 10, qu'on ne peut pas retirer de 0.<BR>" +
            "On ajoute une dizaine : 0 devient 10, et 10 - 10 = 0. " +
            "On écrit 0 et on reporte la retenue 1 sur la colonne suivante.", op.listeCommentaires[1])
        assertEquals(3, op.etapeFin)
    }

    @Test
    fun multiplicationLignesIntermediairesEtAddition() {
        val op = OperationMultiplication(ressources)
        // 12 × 34 gives the rows 68 and 34, units first. Their sum, 408, carries only out of the
        // tens column.
        op.prepareCalculScript(12, 34)
        assertEquals(listOf(8, 6), op.listeResIntermediaire1)
        assertEquals(listOf(4, 3), op.listeResIntermediaire2)
        assertEquals(listOf(8, 0, 4), op.listeResultats)
        assertEquals(listOf(0, 1, 0), op.listeRetenues_addition)
        assertEquals(3, op.etapeFinAddition)

        // the carry left after the last column becomes one more digit of the row
        op.prepareCalculScript(3, 47)
        // 7 × 3 = 21 carries 2, and 4 × 3 + 2 = 14 carries 1, so the row reads 1, 4, 1.
        assertEquals(listOf(1, 4, 1), op.listeResIntermediaire1)
        assertEquals(listOf(2, 1, 1), op.listeRetenuesIntermediaire1)
        assertEquals(listOf(1, 4, 1), op.listeResultats)
    }

    @Test
    fun divisionEtapesRestesEtPlacement() {
        val op = OperationDivision(ressources)
        // 407 ÷ 3 brings down 4, 10 and 17, writes the quotient digits 1, 3 and 5, and leaves the
        // remainders 1, 1 and 2.
        op.prepareCalculScript(407, 3)
        assertEquals(listOf(4, 10, 17), op.listeDividencesPartiels)
        assertEquals(listOf(1, 3, 5), op.listeResultatsPartiels)
        assertEquals(listOf(1, 1, 2), op.liste_restes)
        assertEquals(135 to 2, op.resultatQuotient to op.resultatReste)

        // a leading zero of the quotient is not written
        op.prepareCalculScript(12, 5)
        assertEquals(listOf(0, 2), op.listeResultatsPartiels)
        assertTrue(!op.sous_etape3_i_ajouteChiffreQuotient(1).contains("innerHTML"))

        // the partial product ends in the step's column, its sign one column to the left
        val script = op.decoupeNombreMultiplicationPartielleScript(16, 2, 3)
        for (id in listOf("division_text_moins21\\D.*innerHTML = \"-\"", "division_text_moins22\\D.*innerHTML = \"1\"",
                "division_text_moins23\\D.*innerHTML = \"6\"")) {
            assertTrue(id, Regex(id).containsMatchIn(script))
        }
    }
}
