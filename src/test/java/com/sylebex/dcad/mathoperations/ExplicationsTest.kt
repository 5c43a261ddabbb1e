/*
 * Drives the help view and the four explanation screens. Each operation test presses Calcule, lets
 * simulated time pass, then checks that the collected scripts carry the expected commentary and
 * name only ids and classes present in the page. It then types new numbers, advances with the step
 * button, and checks step counters and the back and quit buttons. Finally it enters numbers the
 * screen refuses and reads the dialog message.
 */
package com.sylebex.dcad.mathoperations

import android.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWebViewScripts::class])
class ExplicationsTest {

    /**
     * Each press is followed by ten simulated seconds, so that step's scripts are written before
     * the next press.
     */
    private fun pasAPas(a: MainActivity, appuis: Int) = repeat(appuis) {
        a.clique(R.id.boutonPasApas)
        attends(10)
    }

    private fun messageDuDialogue() =
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message.toString()

    /**
     * All scripts are joined, so a text may appear in any of them; the failure message names the
     * missing text.
     */
    private fun contient(scripts: List<String>, vararg textes: String) {
        val tout = scripts.joinToString("\n")
        for (texte in textes) assertTrue("absent : $texte", tout.contains(texte))
    }

    @Test
    fun aideSeMontreParLeMenuEtSeFermeDUnToucher() {
        val a = lanceAppli()
        // The settings menu item must show vueVide and a help page whose .texteAide style sits in
        // a style block placed before the body.
        shadowOf(a).clickMenuItem(R.id.action_settings)

        assertEquals(View.VISIBLE, a.vueVide.visibility)
        val page = a.webVueAide.page
        assertTrue(page.contains(".texteAide {") && page.indexOf("</style>") < page.indexOf("<body>"))
        assertTrue(page.contains("class=\"texteAide\""))

        // A single down-touch on vueVide hides it.
        a.vueVide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2f, 2f, 0))
        assertEquals(View.GONE, a.vueVide.visibility)
    }

    @Test
    fun additionCalculepuisPasAPas() {
        val a = lanceAppli()
        val f = a.clique(R.id.menuAddition) as FragmentAddition
        val scripts = f.webVue.scripts

        // After sixty seconds, the commentary must cover the three columns with one carry, the sum
        // 829, and an innerHTML set to "+ 1".
        a.clique(R.id.boutonCalcule)
        attends(60)
        contient(scripts, "2 + 7 = 9. On écrit 9.", "7 + 5 = 12. On écrit 2 et on retient 1.",
            "Avec la retenue de 1 : 3 + 4 = 8. On écrit 8.", "Le résultat est 829.", "innerHTML = \"+ 1\"")
        assertEquals(emptyList<String>(), absents(f.webVue.page, scripts))

        a.clique(R.id.boutonNouveauCalcul)
        assertEquals(View.VISIBLE, f.vueForm.visibility)
        // 58 + 67 = 125 takes three steps, the last writing only the carry. etapeAddition ends at
        // 3, and boutonRevient takes it back to 2.
        f.editText1.setText("58")
        f.editText2.setText("67")
        scripts.clear()
        pasAPas(a, 3)
        contient(scripts, "8 + 7 = 15. On écrit 5 et on retient 1.", "Il ne reste que la retenue : on écrit 1.",
            "Le résultat est 125.")
        assertEquals(3, f.oper_add.etapeAddition)

        a.clique(R.id.boutonRevient)
        assertEquals(2, f.oper_add.etapeAddition)
        // Quitter brings back the Calcule button and hides itself.
        a.clique(R.id.boutonQuitter)
        assertEquals(View.VISIBLE, f.boutonCalcule.visibility)
        assertEquals(View.GONE, f.boutonQuitter.visibility)
        assertEquals(emptyList<String>(), absents(f.webVue.page, scripts))

        // leaving the screen stops a running animation
        a.clique(R.id.boutonCalcule)
        // animeJob is read after leaving the screen, and it must be cancelled, not merely
        // finished.
        a.clique(R.id.bouton_revient_menu)
        assertTrue(f.animeJob!!.isCancelled)
    }

    @Test
    fun soustractionCalculePasAPasEtRefus() {
        val a = lanceAppli()
        val f = a.clique(R.id.menuSoustraction) as FragmentSoustraction
        val scripts = f.webVue.scripts

        // The default subtraction must explain the borrow in the tens column and end with 464.
        a.clique(R.id.boutonCalcule)
        attends(60)
        contient(scripts, "6 - 2 = 4. On écrit 4.", "On ne peut pas retirer 7 de 3.",
            "On ajoute une dizaine : 3 devient 13, et 13 - 7 = 6. On écrit 6 et on reporte la retenue 1",
            "3 plus la retenue 1 font 4, et 8 - 4 = 4. On écrit 4.", "Le résultat est 464.")

        // The first field is the number taken away: 52 - 17 = 35 in two steps, the second adding
        // the carry to 1.
        f.editText1.setText("17")
        f.editText2.setText("52")
        pasAPas(a, 2)
        contient(scripts, "1 plus la retenue 1 font 2, et 5 - 2 = 3.", "Le résultat est 35.")
        assertEquals(emptyList<String>(), absents(f.webVue.page, scripts))
        a.clique(R.id.boutonQuitter)

        // 900 against 52 would go below zero, so Calcule shows message_verifie_soustraction and
        // the form stays visible.
        f.editText1.setText("900")
        a.clique(R.id.boutonCalcule)
        assertEquals(ressources.getString(R.string.message_verifie_soustraction), messageDuDialogue())
        assertEquals(View.VISIBLE, f.vueForm.visibility)
    }

    @Test
    fun multiplicationCalculePasAPasEtZero() {
        versionComplete()
        val a = lanceAppli()
        val f = a.clique(R.id.menuMultiplication) as FragmentMultiplication
        val scripts = f.webVue.scripts

        a.clique(R.id.boutonCalcule)
        attends(120)
        contient(scripts, "5 × 3 = 15. On écrit 5 et on retient 1.", "5 × 8 + 1 de retenue = 41. On écrit 1 et on retient 4.",
            "9 plus 8 = 17. On écrit 7 et on retient 1.", "1 plus 2 plus 0 = 3. On écrit 3.", "Le résultat est 43725.")
        assertEquals(emptyList<String>(), absents(f.webVue.page, scripts))

        f.editText1.setText("12")
        f.editText2.setText("34")
        scripts.clear()
        // 2 x 2 digit products, then the 3 columns of their addition
        pasAPas(a, 7)
        // 12 × 34: the rows are 68 and 34, shifted one column, so the tens column adds 6 and 4
        // with a carry, giving 408.
        contient(scripts, "2 × 4 = 8. On écrit 8.", "6 plus 4 = 10. On écrit 0 et on retient 1.", "Le résultat est 408.")
        assertEquals(emptyList<String>(), absents(f.webVue.page, scripts))
        a.clique(R.id.boutonQuitter)

        // A zero factor is refused with message_verifie_multiplication0.
        f.editText1.setText("0")
        a.clique(R.id.boutonCalcule)
        assertEquals(ressources.getString(R.string.message_verifie_multiplication0), messageDuDialogue())
    }

    @Test
    fun divisionCalculePasAPasEtZero() {
        versionComplete()
        val a = lanceAppli()
        val f = a.clique(R.id.menuDivision) as FragmentDivision
        val scripts = f.webVue.scripts

        a.clique(R.id.boutonCalcule)
        attends(120)
        contient(scripts, "On commence par le premier chiffre du dividende, 5. Dans 5, combien de fois 4 ? 1 fois",
            "On abaisse le 7 à côté du reste. Dans 17, combien de fois 4 ? 4 fois, car 4 × 4 = 16.",
            "3 est plus petit que 4. On écrit 0 au quotient.", "Le quotient est 1430 et le reste est 3.")
        assertEquals(emptyList<String>(), absents(f.webVue.page, scripts))

        // Here the first field is the divisor: 407 ÷ 3 = 135, remainder 2, in three steps.
        // boutonRevient goes back to step 2.
        f.editText1.setText("3")
        f.editText2.setText("407")
        scripts.clear()
        pasAPas(a, 3)
        contient(scripts, "Dans 10, combien de fois 3 ? 3 fois, car 3 × 3 = 9.", "17 - 15 = 2",
            "Le quotient est 135 et le reste est 2.")
        a.clique(R.id.boutonRevient)
        assertEquals(2, f.oper_div.etapeDivision)
        assertEquals(emptyList<String>(), absents(f.webVue.page, scripts))
        a.clique(R.id.boutonQuitter)

        // A zero divisor is refused with message_verifie_division.
        f.editText1.setText("0")
        a.clique(R.id.boutonCalcule)
        assertEquals(ressources.getString(R.string.message_verifie_division), messageDuDialogue())
    }
}
