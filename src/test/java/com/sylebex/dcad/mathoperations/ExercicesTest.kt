/*
 * Walks each exercise screen end to end inside MainActivity, with ShadowWebViewScripts keeping
 * every script the WebView receives. Each test opens an exercise, reads the drawn numbers, and
 * passes parcours the bridge argument list, the right answer and a lambda that calls the page's
 * Java bridge object. parcours then checks the problem text, a right, an empty and a wrong answer,
 * the ids and classes that the scripts name, a new problem and the way back. Subtraction,
 * multiplication and division first mark the version complete, so their screens open with no
 * purchase dialog.
 */
package com.sylebex.dcad.mathoperations

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWebViewScripts::class])
class ExercicesTest {

    /**
     * The wrong-answer text keeps its escaped apostrophe, because the scripts carry it inside a
     * JavaScript string.
     */
    private val exacte = ressources.getString(R.string.pb_reponse_exacte)
    private val inexacte = "La réponse n\\'est pas exacte. "

    /** The first k digits, units first, as the form's k boxes send them: 47 in 3 boxes gives "7,4,,". */
    private fun chiffres(n: Int, k: Int) = (0 until k).joinToString("") { "${n.toString().reversed().getOrElse(it) { ' ' }},".trimStart() }

    /**
     * Replaces # with each value in turn: ids("addition_n#1", 1, 2) gives addition_n11 and
     * addition_n21.
     */
    private fun ids(modele: String, vararg valeurs: Any) = valeurs.map { modele.replace("#", "$it") }

    /**
     * Checks the problem, the bridge call of "verifie", a right, an empty and a wrong answer, the ids, a new problem
     * and the way back; repondre(box) calls the bridge as the page's script does.
     */
    private fun parcours(a: MainActivity, f: FragmentExercice, nombres: Pair<Int, Int>, appel: String, resultat: String,
                         probleme: () -> String, idsFormulaire: List<String>, repondre: (Any, String) -> Unit,
                         explication: Class<*>) {
        // page is the HTML last loaded with a base URL; scripts is the shadow's live list, so
        // clearing it below drops earlier scripts.
        val page = f.webVue.page
        val scripts = f.webVue.scripts
        assertTrue(page.contains("<p id=\"texteExercice\">" + probleme()))
        assertTrue(page.contains("${nombres.first}") && page.contains("${nombres.second}") && !page.contains("NOMBRE"))
        assertTrue(page.contains("id=\"addition_boite_resultat_n\""))

        // Pressing verify must end with a script that calls the bridge with the form's variable
        // names listed in appel.
        a.clique(R.id.boutonVerifie)
        assertTrue(scripts.last().contains("javascript_bridge.recupereNombresDuFormulaire($appel);"))

        val pont = shadowOf(f.webVue).getJavascriptInterface("javascript_bridge")
        // A right answer must put the success text in some script and leave no animation running.
        repondre(pont, resultat)
        assertTrue(scripts.any { it.contains(exacte) })
        assertTrue(scripts.last().isNotEmpty())
        assertFalse(f.animeJob?.isActive ?: false)

        scripts.clear()
        // An empty box must start a message beginning with "Le ", without the wrong-answer text.
        // The 120 simulated seconds let any pending timer finish before the next case.
        repondre(pont, "")
        assertTrue(scripts.first().contains("\"Le ") && !scripts.first().contains(inexacte))
        attends(120)

        scripts.clear()
        // A wrong answer starts animeJob, which must end within 120 simulated seconds. Every id
        // and class the scripts name, plus the form ids, must exist in the page.
        repondre(pont, "1")
        assertTrue(scripts.first().contains(inexacte))
        assertTrue(f.animeJob!!.isActive)
        attends(120)
        assertFalse(f.animeJob!!.isActive)
        assertEquals(emptyList<String>(), absents(page, scripts, idsFormulaire))

        scripts.clear()
        // The new problem text must reach the scripts with its apostrophes escaped, and the last
        // script must empty the comment element.
        a.clique(R.id.boutonNouvelExercice)
        assertTrue(scripts.joinToString().contains(probleme().replace("'", "\\'")))
        assertTrue(scripts.last().contains("elementcommentaire.innerHTML = \"\";"))
        assertEquals(emptyList<String>(), absents(page, scripts))

        // The explanation button must open the given fragment class; the exercise button and then
        // the menu button lead back to the main menu.
        assertTrue(explication.isInstance(a.clique(R.id.bouton_montre_explications)))
        a.clique(R.id.bouton_montre_exercices)
        assertTrue(a.clique(R.id.bouton_revient_menu) is MenuPrincipalFragment)
    }

    @Test
    fun exerciceAddition() {
        val a = lanceAppli()
        a.clique(R.id.menuAddition)
        val f = a.clique(R.id.bouton_montre_exercices) as FragmentExerciceAddition
        val ex = f.exercice_add
        val (n1, n2) = ex.pbAdd.nombre1 to ex.pbAdd.nombre2
        // Addition sends three boxes per operand, the box text, four result boxes and an empty
        // carry list.
        parcours(a, f, n1 to n2, "listeN1,listeN2,resultat,listeRes,listeRet", "${n1 + n2}",
            { ex.pbAdd.recupereTexteProbleme() },
            ids("addition_n#1", 1, 2, 3) + ids("addition_n#2", 1, 2, 3) + ids("addition_resultat_n#", 1, 2, 3, 4) +
                ids("addition_retenue_n#", 2, 3, 4),
            { pont, boite ->
                (pont as FragmentExerciceAddition.JVInterface_addition).recupereNombresDuFormulaire(
                    chiffres(n1, 3), chiffres(n2, 3), boite, chiffres(n1 + n2, 4), "")
            }, FragmentAddition::class.java)
    }

    @Test
    fun exerciceSoustraction() {
        versionComplete()
        val a = lanceAppli()
        a.clique(R.id.menuSoustraction)
        val f = a.clique(R.id.bouton_montre_exercices) as FragmentExerciceSoustraction
        val ex = f.exercice_sous
        val (n1, n2) = ex.pbSous.nombre1 to ex.pbSous.nombre2
        // The box count comes from the exercise itself, so both operands and the difference n2 -
        // n1 are cut to that width.
        val k = ex.recupereNombreCasesFormulaire()
        parcours(a, f, n1 to n2, "listeN1,listeN2,resultat,listeRetDec,listeRet,listeRes", "${n2 - n1}",
            { ex.pbSous.recupereTexteProbleme() },
            ids("soustraction_n#1", 1, 2) + ids("soustraction_n#2", 1, 2) + ids("soustraction_resultat_n#", 1, 2),
            { pont, boite ->
                (pont as FragmentExerciceSoustraction.JVInterface_soustraction).recupereNombresDuFormulaire(
                    chiffres(n1, k), chiffres(n2, k), boite, "", "", chiffres(n2 - n1, k))
            }, FragmentSoustraction::class.java)
    }

    @Test
    fun exerciceMultiplication() {
        versionComplete()
        val a = lanceAppli()
        a.clique(R.id.menuMultiplication)
        val f = a.clique(R.id.bouton_montre_exercices) as FragmentExerciceMultiplication
        val ex = f.exercice_mult
        val (n1, n2) = ex.pbMult.nombre1 to ex.pbMult.nombre2
        // Multiplication sends two boxes per factor, three empty intermediate lists and four
        // result boxes.
        parcours(a, f, n1 to n2, "listeN1,listeN2,resultat,listeTxtIntermN1,listeTxtIntermN2,listeIntermRet,listeRes",
            "${n1 * n2}", { ex.pbMult.recupereTexteProbleme() },
            ids("multiplication_n#1", 1, 2) + ids("multiplication_n#2", 1, 2) +
                ids("multiplication_text_intermediaire_retenue_n#", 1, 2, 3) +
                ids("multiplication_text_intermediaire_n#1", 1, 2, 3) + ids("multiplication_text_intermediaire_n#2", 1, 2, 3) +
                ids("multiplication_resultat_n#", 1, 2, 3, 4),
            { pont, boite ->
                (pont as FragmentExerciceMultiplication.JVInterface_multiplication).recupereNombresDuFormulaire(
                    chiffres(n1, 2), chiffres(n2, 2), boite, "", "", "", chiffres(n1 * n2, 4))
            }, FragmentMultiplication::class.java)
    }

    @Test
    fun exerciceDivision() {
        versionComplete()
        val a = lanceAppli()
        a.clique(R.id.menuDivision)
        val f = a.clique(R.id.bouton_montre_exercices) as FragmentExerciceDivision
        val ex = f.exercice_div
        val (n1, n2) = ex.pbDiv.nombre1 to ex.pbDiv.nombre2
        val reste = "${n1 % n2}"
        // The division page needs a remainder box. The solution table, which starts with class
        // "cache", must contain the dividend cells.
        assertTrue(f.webVue.page.contains("id=\"addition_boite_reste_n\""))
        val solution = f.webVue.page.substringAfter("<table id=\"tableauCalcule\" class=\"cache\">").substringBefore("</table>")
        assertTrue(solution.contains("id=\"division_text_dividende\"") && solution.contains("id=\"division_text_dividende_nombres_restant\""))
        // Division digits go in reading order, not units first. The remainder is sent only when
        // the box is filled, so the empty case stays fully empty.
        parcours(a, f, n1 to n2, "listeN1,listeN2,resultat,reste,listeRes", "${n1 / n2}",
            { ex.pbDiv.recupereTexteProbleme() },
            ids("division_dividende_n#", 1, 2, 3, 4) + ids("division_diviseur_n#", 1, 2) +
                ids("division_quotient_n#", 1, 2) + ids("division_reste_n3#", 1, 2, 3, 4) +
                listOf("addition_boite_resultat_n", "addition_boite_reste_n"),
            { pont, boite ->
                (pont as FragmentExerciceDivision.JVInterface_division).recupereNombresDuFormulaire(
                    n1.toString().map { "$it," }.joinToString(""), n2.toString().map { "$it," }.joinToString(""), boite, if (boite == "") "" else reste, "")
            }, FragmentDivision::class.java)
    }
}
