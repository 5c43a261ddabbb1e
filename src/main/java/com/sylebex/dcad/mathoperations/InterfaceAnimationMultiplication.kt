/*
 * Plays one column of a column addition, or one digit step of a multiplication, inside a WebView
 * by running the JavaScript snippets that OperationMultiplication builds for each sub-step. The
 * suspend versions wait tempsAnimation milliseconds between snippets, while the sans_anime
 * versions send the same snippets back to back. None of these methods advances the step counters:
 * etapeAddition, etapeMultiplication1 and etapeMultiplication2 must already point at the wanted
 * step before each call. Conditional sub-steps (carry, forwarded carry, closing comment) depend on
 * comparing the values stored in oper_mult.
 */
package com.sylebex.dcad.mathoperations

import android.webkit.WebView
import kotlinx.coroutines.delay

interface InterfaceAnimationMultiplication {
    // anime la colonne i de l'addition : sélection des chiffres, résultat et commentaire, retenue éventuelle, puis désélection
    // renvoie 0 à la dernière colonne en mode explication, sinon le temps d'animation
    suspend fun anime_addition_i_coroutine(webVue: WebView, oper_mult: OperationMultiplication, typeAnim: TYPE_ANIM = TYPE_ANIM.EXPLICATION): Long{
        var tempsAnim : Long = 0

        // The column number is 1-based, so the result lists below are read at index colAddition -
        // 1.
        val colAddition = oper_mult.etapeAddition
        tempsAnim = oper_mult.tempsAnimation

        webVue.evaluateJavascript(oper_mult.sous_etape1_addition_i_selectChiffres(colAddition), null)
        delay(tempsAnim)
        webVue.evaluateJavascript(oper_mult.sous_etape2_addition_i_resultat_original_et_commentaire(colAddition), null)
        // The carry sub-step plays only when the stored result differs from the carry-inclusive
        // result for this column; otherwise the sequence goes straight to deselection.
        if (oper_mult.listeResultats[colAddition - 1] != oper_mult.listeResultatsAdditionOriginalAvecRetenue[colAddition - 1]){
            delay(tempsAnim)
            webVue.evaluateJavascript(oper_mult.sous_etape3_addition_i_retenue(colAddition), null)
        }
        delay(tempsAnim)
        webVue.evaluateJavascript(oper_mult.sous_etape4_addition_i_deselectChiffres(colAddition), null)

        // Only the last column in EXPLICATION mode gets the closing comment and returns 0 instead
        // of the delay, which tells the caller the addition has finished.
        if (typeAnim == TYPE_ANIM.EXPLICATION && colAddition == oper_mult.etapeFinAddition) {
            webVue.evaluateJavascript(oper_mult.sous_etape1_addition_i_finCommentaire(colAddition), null)
            return 0L
        }
        return tempsAnim
    }

    /**
     * Sends the same sub-steps as the coroutine version with no pauses, so the WebView receives
     * every snippet at once; it returns nothing, so the end of the addition is not reported to the
     * caller.
     */
    fun anime_addition_i_sans_anime(webVue: WebView, oper_mult: OperationMultiplication, typeAnim: TYPE_ANIM = TYPE_ANIM.EXPLICATION){
        val colAddition = oper_mult.etapeAddition
        val colMax = oper_mult.etapeFinAddition

        webVue.evaluateJavascript(oper_mult.sous_etape1_addition_i_selectChiffres(colAddition), null)
        webVue.evaluateJavascript(oper_mult.sous_etape2_addition_i_resultat_original_et_commentaire(colAddition), null)
        if (oper_mult.listeResultats[colAddition - 1] != oper_mult.listeResultatsAdditionOriginalAvecRetenue[colAddition - 1]){
            webVue.evaluateJavascript(oper_mult.sous_etape3_addition_i_retenue(colAddition), null)
        }
        webVue.evaluateJavascript(oper_mult.sous_etape4_addition_i_deselectChiffres(colAddition), null)

        if (typeAnim == TYPE_ANIM.EXPLICATION && colAddition == colMax) webVue.evaluateJavascript(oper_mult.sous_etape1_addition_i_finCommentaire(colAddition), null)
    }

    suspend fun anime_multiplication_i_coroutine(webVue: WebView, oper_mult: OperationMultiplication, typeAnim: TYPE_ANIM = TYPE_ANIM.EXPLICATION): Long{
        //résout la multiplication à l'étape i, dans une coroutine
        //sélection des chiffres, commentaire, retenue éventuelle, renvoi de la retenue, puis désélection, avec une pause entre chaque sous-étape

        val ligneMul1 = oper_mult.etapeMultiplication1
        val colMul2 = oper_mult.etapeMultiplication2
        val tempsAnim = oper_mult.tempsAnimation

        // The "orig" and "orig_ret" keys pick the intermediate result rows for multiplier row
        // ligneMul1, without and with carry.
        val listeResIntermediaireOriginal = oper_mult.getListeResIntermediaire(ligneMul1, "orig")
        val listeResIntermediaireOriginalAvecRetenue = oper_mult.getListeResIntermediaire(ligneMul1, "orig_ret")
        // This indexing has no bounds guard, unlike the sans_anime version, so colMul2 must lie
        // within both rows.
        val res_inter_original = listeResIntermediaireOriginal[colMul2 - 1]
        val res_inter_original_avec_retenue = listeResIntermediaireOriginalAvecRetenue[colMul2 - 1]

        webVue.evaluateJavascript(oper_mult.sous_etape1_multiplication_i_selectChiffres(ligneMul1, colMul2), null)
        delay(tempsAnim)
        webVue.evaluateJavascript(oper_mult.sous_etape2_multiplication_i_AjouteCommentaire(ligneMul1, colMul2), null)

        // Unequal values mean a carry from the previous column was added, so it is displayed.
        if (res_inter_original != res_inter_original_avec_retenue) {
            delay(tempsAnim)
            webVue.evaluateJavascript(oper_mult.sous_etape3_multiplication_i_AjouteRetenue(ligneMul1, colMul2), null)
        }
        // A value of 10 or more produces a carry for the next column: for example, 12 triggers the
        // forwarding sub-step, while 9 does not.
        if (res_inter_original_avec_retenue >= 10){
            delay(tempsAnim)
            webVue.evaluateJavascript(oper_mult.sous_etape4_multiplication_i_renvoieRetenue(ligneMul1, colMul2), null)
            // On the last column of the multiplier there is no next column, so an extra sub-step
            // handles the forwarded carry.
            if (colMul2 == oper_mult.etapeFinMultiplication2) {
                delay(tempsAnim)
                webVue.evaluateJavascript(oper_mult.sous_etape5_multiplication_i_renvoieRetenue_dernColonne(ligneMul1, colMul2), null)
            }
        }
        delay(tempsAnim)
        webVue.evaluateJavascript(oper_mult.sous_etape6_multiplication_i_deselectChiffres(ligneMul1, colMul2), null)
        // Unlike the addition, this method always returns the delay, even on the final step.
        return tempsAnim
    }

    fun anime_multiplication_i_sans_anime(webVue: WebView, oper_mult: OperationMultiplication, typeAnim: TYPE_ANIM = TYPE_ANIM.EXPLICATION){
        //mêmes sous-étapes que la version coroutine, sans pause

        val ligneMul1 = oper_mult.etapeMultiplication1
        val colMul2 = oper_mult.etapeMultiplication2

        val listeResIntermediaireOriginal = oper_mult.getListeResIntermediaire(ligneMul1, "orig")
        val listeResIntermediaireOriginalAvecRetenue = oper_mult.getListeResIntermediaire(ligneMul1, "orig_ret")

        // If colMul2 is past the end of a row, the value falls back to 0; with both values at 0,
        // the carry and forwarding sub-steps are skipped.
        val res_inter_original = if (listeResIntermediaireOriginal.size > colMul2 - 1) listeResIntermediaireOriginal[colMul2 - 1] else 0
        val res_inter_original_avec_retenue = if (listeResIntermediaireOriginalAvecRetenue.size > colMul2 - 1) listeResIntermediaireOriginalAvecRetenue[colMul2 - 1] else 0

        webVue.evaluateJavascript(oper_mult.sous_etape1_multiplication_i_selectChiffres(ligneMul1, colMul2), null)
        webVue.evaluateJavascript(oper_mult.sous_etape2_multiplication_i_AjouteCommentaire(ligneMul1, colMul2), null)

        if (res_inter_original != res_inter_original_avec_retenue) {
            webVue.evaluateJavascript(oper_mult.sous_etape3_multiplication_i_AjouteRetenue(ligneMul1, colMul2), null)
        }
        if (res_inter_original_avec_retenue >= 10){
            webVue.evaluateJavascript(oper_mult.sous_etape4_multiplication_i_renvoieRetenue(ligneMul1, colMul2), null)
            // Same last-column check as the coroutine version, applied only after a carry has been
            // forwarded.
            if (colMul2 == oper_mult.etapeFinMultiplication2) webVue.evaluateJavascript(oper_mult.sous_etape5_multiplication_i_renvoieRetenue_dernColonne(ligneMul1, colMul2), null)
        }
        webVue.evaluateJavascript(oper_mult.sous_etape6_multiplication_i_deselectChiffres(ligneMul1, colMul2), null)
    }
}
