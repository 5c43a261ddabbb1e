/*
 * Drives the purchase flow for the locked operation screens through MainActivity under
 * Robolectric. The first test presses the buy button of the purchase dialog and expects an error
 * toast, an incomplete version and an unchanged screen. The second test feeds purchase results
 * straight into BillingManager.onPurchasesUpdated and checks which results unlock the screens.
 */
package com.sylebex.dcad.mathoperations

import android.app.AlertDialog
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AchatTest {

    /**
     * A getter, not a stored property: every read builds a new GestionSettings on the application
     * context.
     */
    private val reglages get() = GestionSettings(RuntimeEnvironment.getApplication())

    /**
     * Fails at once unless the latest dialog is showing, so a locked screen that opened with no
     * purchase dialog is caught here.
     */
    private fun dialogueAchat(): AlertDialog {
        val dialogue = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialogue.isShowing)
        return dialogue
    }

    /**
     * Only the response code is set; the result is handed straight to onPurchasesUpdated.
     */
    private fun resultat(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    @Test
    fun sansServiceDeFacturationLAchatEchoueEtRienNeSeDebloque() {
        val a = lanceAppli()
        a.clique(R.id.menuMultiplication)
        val dialogue = dialogueAchat()
        assertEquals(ressources.getString(R.string.bouton_acheter), dialogue.getButton(AlertDialog.BUTTON_POSITIVE).text)

        // Pressing buy must close the dialog, show the error toast and leave the version
        // incomplete, with the main menu still on screen.
        dialogue.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialogue.isShowing)
        assertEquals(ressources.getString(R.string.message_erreur_acheter), ShadowToast.getTextOfLatestToast())
        assertFalse(reglages.isVersionComplete())
        assertTrue(a.ecranCourant() is MenuPrincipalFragment)

        // Addition opens with no dialog. Subtraction's own screen opens too, and the purchase
        // dialog comes only from its exercise button; after the failed buy, the screen stays on
        // FragmentSoustraction.
        a.clique(R.id.menuAddition)
        assertTrue(a.clique(R.id.bouton_revient_menu) is MenuPrincipalFragment)
        a.clique(R.id.menuSoustraction)
        a.clique(R.id.bouton_montre_exercices)
        val dialogueSoustraction = dialogueAchat()
        dialogueSoustraction.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialogueSoustraction.isShowing)
        // Compares the toast with literal French text, so rewording that message breaks this
        // assertion.
        assertEquals("Une erreur s'est produite. L'achat n'a pas pu être effectué.", ShadowToast.getTextOfLatestToast())
        assertTrue(a.ecranCourant() is FragmentSoustraction)
    }

    @Test
    fun unAchatTermineDebloqueLesEcrans() {
        val a = lanceAppli()
        val menu = a.ecranCourant() as MenuPrincipalFragment
        a.clique(R.id.menuDivision)
        dialogueAchat()
        // Test code alone plays the answers that Play billing would give after a purchase.
        val billing = BillingManager(a.applicationContext, menu)

        // A cancelled result with a null list, and an OK result whose purchase has another product
        // id, must both leave the version incomplete.
        billing.onPurchasesUpdated(resultat(BillingResponseCode.USER_CANCELED), null)
        billing.onPurchasesUpdated(resultat(BillingResponseCode.OK), mutableListOf(
            Purchase("{\"productId\":\"autre_produit\",\"purchaseState\":0,\"purchaseToken\":\"j\",\"acknowledged\":true}", "")))
        assertFalse(reglages.isVersionComplete())

        // The same purchase JSON with the id sku_mathops_operations completes the version, and
        // multiplication then opens with no dialog.
        billing.onPurchasesUpdated(resultat(BillingResponseCode.OK), mutableListOf(
            Purchase("{\"productId\":\"sku_mathops_operations\",\"purchaseState\":0,\"purchaseToken\":\"j\",\"acknowledged\":true}", "")))
        assertTrue(reglages.isVersionComplete())
        assertTrue(a.clique(R.id.menuMultiplication) is FragmentMultiplication)

        // Resetting the version brings the dialog back. ITEM_ALREADY_OWNED with a null list must
        // then show the purchase-done toast and unlock division.
        reglages.setVersionIncomplete()
        a.clique(R.id.bouton_revient_menu)
        a.clique(R.id.menuMultiplication)
        dialogueAchat()
        BillingManager(a.applicationContext, a.ecranCourant() as MenuPrincipalFragment)
            .onPurchasesUpdated(resultat(BillingResponseCode.ITEM_ALREADY_OWNED), null)
        assertEquals(ressources.getString(R.string.message_achat_effectue), ShadowToast.getTextOfLatestToast())
        assertTrue(a.clique(R.id.menuDivision) is FragmentDivision)
    }
}
