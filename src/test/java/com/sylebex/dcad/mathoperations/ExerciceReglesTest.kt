/*
 * Checks the answer rules and form adaptation of the exercise classes without any screen. Each
 * test fills the digit lists that the page's form would send, sets the numbers and the answer
 * boxes by hand, and reads the code that verifieReponse returns. The table-driven cases give the
 * codes: -1 for an empty box, 0 for the right value, 3 for a wrong one, and 4 for a division whose
 * remainder box is wrong or empty. Other tests check which cells adapteFormulaireString hides,
 * that every problem text comes out once per round, and that drawn numbers keep the ranges from
 * donneConditions.
 */
package com.sylebex.dcad.mathoperations

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExerciceReglesTest {

    /**
     * Replaces the whole content, so one exercise object can be reused case after case with no
     * values left from the previous fill.
     */
    private fun MutableList<String>.remplit(vararg valeurs: String) {
        clear()
        addAll(valeurs)
    }

    @Test
    fun additionEtSoustractionLaBoiteDuResultatDecide() {
        // 47 + 38 = 85, with digits units first and an empty third box. The result digits "9","9"
        // are not those of 85, yet "85" in the box gives 0, so the result box alone decides.
        val add = ExerciceAddition(ressources)
        add.opAdd.nombre1 = 47
        add.opAdd.nombre2 = 38
        add.liste_valeurs_formulaireN1.remplit("7", "4", "")
        add.liste_valeurs_formulaireN2.remplit("8", "3", "")
        add.liste_valeurs_formulaireResultat.remplit("9", "9", "", "")
        // Each pair is (box text, expected code); the box text is also the assertion message, so a
        // failure names its case.
        for ((boite, code) in listOf("" to -1, "85" to 0, "75" to 3)) {
            add.resultatBoite = boite
            assertEquals(boite, code, add.verifieReponse())
        }

        // Subtraction is checked as nombre2 - nombre1: 91 - 38 = 53, so "53" gives 0 and "-53"
        // gives 3.
        val sous = ExerciceSoustraction(ressources)
        sous.opSous.nombre1 = 38
        sous.opSous.nombre2 = 91
        sous.liste_valeurs_formulaireN1.remplit("8", "3")
        sous.liste_valeurs_formulaireN2.remplit("1", "9")
        sous.liste_valeurs_formulaireResultat.remplit("3", "5")
        for ((boite, code) in listOf("" to -1, "53" to 0, "-53" to 3)) {
            sous.resultatBoite = boite
            assertEquals(boite, code, sous.verifieReponse())
        }

        // a three-column form: 130 - 45 keeps the hundreds digit
        sous.opSous.nombre1 = 45
        // With a three-digit nombre2, a right box "85" returns 0 and fills listeResultats units
        // first: 5, 8, then 0 for the hundreds.
        sous.opSous.nombre2 = 130
        sous.liste_valeurs_formulaireN1.remplit("5", "4", "")
        sous.liste_valeurs_formulaireN2.remplit("0", "3", "1")
        sous.liste_valeurs_formulaireResultat.remplit("5", "8", "")
        sous.resultatBoite = "85"
        assertEquals(0, sous.verifieReponse())
        assertEquals(listOf(5, 8, 0), sous.opSous.listeResultats)
    }

    @Test
    fun multiplicationSuitLOrdreDesFacteursEcrit() {
        val mult = ExerciceMultiplication(ressources)
        mult.opMult.nombre1 = 23
        mult.opMult.nombre2 = 45
        mult.liste_valeurs_formulaireResultat.remplit("5", "3", "0", "1")
        mult.resultatBoite = "1035"

        // N1 "3","2" reads 23 and N2 "5","4" reads 45, units first, so the factors stay as set.
        // Written the other way round, verifieReponse swaps opMult to 45 and 23, and 1035 is right
        // in both orders.
        mult.liste_valeurs_formulaireN1.remplit("3", "2")
        mult.liste_valeurs_formulaireN2.remplit("5", "4")
        assertEquals(0, mult.verifieReponse())
        assertEquals(23 to 45, mult.opMult.nombre1 to mult.opMult.nombre2)

        mult.liste_valeurs_formulaireN1.remplit("5", "4")
        mult.liste_valeurs_formulaireN2.remplit("3", "2")
        assertEquals(0, mult.verifieReponse())
        assertEquals(45 to 23, mult.opMult.nombre1 to mult.opMult.nombre2)

        // 1045 is wrong and gives 3; an emptied box gives -1.
        mult.resultatBoite = "1045"
        assertEquals(3, mult.verifieReponse())
        mult.resultatBoite = ""
        assertEquals(-1, mult.verifieReponse())

        // a three-digit factor keeps its hundreds digit: 67 x 345 = 23115
        mult.opMult.nombre1 = 67
        // Although the form lists carry only two digits of 345, the check returns 0 and
        // listeResultats holds all five digits of 23115, units first.
        mult.opMult.nombre2 = 345
        mult.liste_valeurs_formulaireN1.remplit("7", "6")
        mult.liste_valeurs_formulaireN2.remplit("5", "4")
        mult.resultatBoite = "23115"
        assertEquals(0, mult.verifieReponse())
        assertEquals(listOf(5, 1, 1, 3, 2), mult.opMult.listeResultats)
    }

    @Test
    fun divisionQuotientEtReste() {
        val div = ExerciceDivision(ressources)
        // 407 = 12 × 33 + 11. A right quotient and remainder give 0, a wrong or empty remainder
        // gives 4, a wrong quotient gives 3, and both boxes empty give -1.
        div.opDiv.setNombresDivision(407, 12)
        div.liste_valeurs_formulaireDividende.remplit("4", "0", "7", "")
        div.liste_valeurs_formulaireDiviseur.remplit("1", "2")
        for ((boites, code) in listOf(("33" to "11") to 0, ("33" to "1") to 4, ("33" to "") to 4,
                ("34" to "11") to 3, ("" to "") to -1)) {
            div.resultatBoite = boites.first
            div.resteBoite = boites.second
            assertEquals("$boites", code, div.verifieReponse())
        }
        // 408 = 12 × 34 leaves no remainder, so an empty remainder box is accepted.
        div.opDiv.setNombresDivision(408, 12)
        div.resultatBoite = "34"
        div.resteBoite = ""
        assertEquals(0, div.verifieReponse())
    }

    @Test
    fun leFormulaireSAdapteAuxNombres() {
        // For 56 + 78 = 134, the 3chiffres_cache and 4chiffres_resultat_cache cells gain " cache".
        // For 599 + 601 = 1200, only the 3chiffres_vide_cache cell does.
        val html = "<td class=\"3chiffres_cache\"><td class=\"3chiffres_vide_cache\">" +
            "<td class=\"3chiffres_resultat_cache\"><td class=\"4chiffres_resultat_cache\">"
        val add = ExerciceAddition(ressources)
        add.pbAdd.nombre1 = 56
        add.pbAdd.nombre2 = 78
        assertEquals("<td class=\"3chiffres_cache cache\"><td class=\"3chiffres_vide_cache\">" +
            "<td class=\"3chiffres_resultat_cache\"><td class=\"4chiffres_resultat_cache cache\">", add.adapteFormulaireString(html))
        add.pbAdd.nombre1 = 599
        add.pbAdd.nombre2 = 601
        assertEquals("<td class=\"3chiffres_cache\"><td class=\"3chiffres_vide_cache cache\">" +
            "<td class=\"3chiffres_resultat_cache\"><td class=\"4chiffres_resultat_cache\">", add.adapteFormulaireString(html))

        val mult = ExerciceMultiplication(ressources)
        // pbMult and opMult hold the same pair. Cells with no class attribute gain class="cache",
        // while cells that already have a class get " cache" appended to it.
        mult.pbMult.nombre1 = 45
        mult.pbMult.nombre2 = 456
        mult.opMult.nombre1 = 45
        mult.opMult.nombre2 = 456
        val page = mult.adapteFormulaireString(
            (1..3).joinToString("") { "<td id=\"td_mult_interm_n4$it\"><td id=\"td_mult_interm_vide_n4$it\">" } +
                "<td class=\"3chiffres_cache1\"><td class=\"3chiffres_cache2\"><td class=\"5chiffres_resultat_cache\">" +
                "<td class=\"6chiffres_resultat_cache\"><td class=\"6chiffres_resultat_vide_cache\">")
        // 45 x 456 = 20520: rows of 4 digits, whose 4th digit fits in 5 columns for rows 1 and 2 only
        assertTrue(page.contains("<td id=\"td_mult_interm_n41\"><td id=\"td_mult_interm_vide_n41\" class=\"cache\">"))
        assertTrue(page.contains("<td id=\"td_mult_interm_n42\"><td id=\"td_mult_interm_vide_n42\" class=\"cache\">"))
        assertTrue(page.contains("<td id=\"td_mult_interm_n43\" class=\"cache\"><td id=\"td_mult_interm_vide_n43\">"))
        assertTrue(page.contains("\"3chiffres_cache1 cache\"") && page.contains("\"3chiffres_cache2\""))
        assertTrue(page.contains("\"5chiffres_resultat_cache\"") && page.contains("\"6chiffres_resultat_cache cache\""))
        assertTrue(page.contains("\"6chiffres_resultat_vide_cache\""))
    }

    @Test
    fun lesProblemesTirentChaqueTexteUneFoisParTour() {
        // Runs nbTotal draws on each problem kind. Every text must name both numbers, and the page
        // must carry the answer box id.
        for (pb in listOf(ProblemeAddition(ressources), ProblemeSoustraction(ressources),
                ProblemeMultiplication(ressources), ProblemeDivision(ressources))) {
            val textes = (1..pb.nbTotal).map {
                pb.formeTexteProbleme()
                val texte = pb.recupereTexteProbleme()
                assertFalse(texte, texte.contains("NOMBRE") || texte.isEmpty())
                assertTrue(texte, texte.contains("${pb.nombre1}") && texte.contains("${pb.nombre2}"))
                assertTrue(pb.recupereTexteCaseSolution().contains("id=\"addition_boite_resultat_n\""))
                // The drawn numbers are removed so the texts are compared as templates; nbTotal
                // distinct templates means none repeats within one round.
                texte.replace("${pb.nombre1}", "").replace("${pb.nombre2}", "")
            }
            assertEquals(pb.nbTotal, textes.toSet().size)
            assertEquals(pb.nbTotal, pb.listeIndices.size)
        }
    }

    @Test
    fun lesNombresTiresRespectentLesConditions() {
        val sous = ProblemeSoustraction(ressources)
        val div = ProblemeDivision(ressources)
        // Twenty rounds over every condition index, since the values are drawn at random.
        repeat(20) {
            for (i in 0 until sous.nbTotal) {
                val c = sous.donneConditions(i)
                sous.genereValeurs(c)
                // The second number must exceed the first by more than 10. The ranges use until,
                // so each maxNb is excluded.
                assertTrue(sous.nombre2 - sous.nombre1 > 10)
                assertTrue(sous.nombre1 in c.minNb1 until c.maxNb1 && sous.nombre2 in c.minNb2 until c.maxNb2)
            }
            for (i in 0 until div.nbTotal) {
                val c = div.donneConditions(i)
                div.genereValeurs(c)
                // typeDivision 0 requires an exact division whose dividend does not end in 0; any
                // other type requires a nonzero remainder.
                if (c.typeDivision == 0) {
                    assertTrue(div.nombre1 % div.nombre2 == 0 && div.nombre1 % 10 != 0)
                } else {
                    assertTrue(div.nombre1 % div.nombre2 != 0)
                }
                assertTrue(div.nombre1 in c.minNb1 until c.maxNb1 && div.nombre2 in c.minNb2 until c.maxNb2)
            }
        }
    }
}
