/*
 * Runs one step of a subtraction display in a WebView. It does this by sending, in order, the
 * JavaScript snippets that OperationSoustraction builds for that step: select the digits,
 * optionally add an explanation comment, write the result digit or show the borrow, then deselect.
 * The step number always comes from etapeSoustraction, so the caller advances it between calls.
 * One method spaces the snippets with coroutine delays and the other sends them back to back.
 */
package com.sylebex.dcad.mathoperations

import android.webkit.WebView
import kotlinx.coroutines.delay

public interface InterfaceAnimationSoustraction
{
    // Suspends for tempsAnimation before each snippet after the first and returns that same
    // duration. Steps count from 1 because listeRetenues is read at numSousEtape - 1, so a step of
    // 0 would throw.
    suspend fun anime_i_coroutine(webVue : WebView, oper_sous : OperationSoustraction, typeAnim : TYPE_ANIM = TYPE_ANIM.EXPLICATION) : Long
    {
        val numSousEtape = oper_sous.etapeSoustraction
        val tempsAnimation = oper_sous.tempsAnimation

        webVue.evaluateJavascript(oper_sous.sous_etape1_i_selectChiffres(numSousEtape), null)
        val retenue = oper_sous.listeRetenues[numSousEtape - 1]

        // The comment is added only for TYPE_ANIM.EXPLICATION. Any other mode skips both the
        // comment and its delay.
        if (typeAnim == TYPE_ANIM.EXPLICATION)
        {
            delay(tempsAnimation)
            webVue.evaluateJavascript(oper_sous.scriptAjouteCommentaire(numSousEtape), null)
        }

        // A borrow of zero or less writes the result digit at once. A positive borrow runs three
        // snippets in order, each after its own pause.
        if (retenue <= 0) {
            delay(tempsAnimation)
            webVue.evaluateJavascript(oper_sous.sous_etape3_i_resultat (numSousEtape), null)
        }
        else
        {
            delay(tempsAnimation)
            webVue.evaluateJavascript(oper_sous.sous_etape3_i_retenue1	(numSousEtape), null)
            delay(tempsAnimation)
            webVue.evaluateJavascript(oper_sous.sous_etape3_i_retenue_resultat (numSousEtape), null)
            delay(tempsAnimation)
            webVue.evaluateJavascript(oper_sous.sous_etape3_i_montre_retenue (numSousEtape), null)
        }
        delay(tempsAnimation)
        webVue.evaluateJavascript(oper_sous.sous_etape4_i_deselectChiffres (numSousEtape), null)

        // This is true only once the last step has run. It then appends the final result after a
        // line break.
        if (oper_sous.etapeSoustraction == oper_sous.etapeFin)
        {
            val stringFin = oper_sous.mResources.getString(R.string.op_addition_comment_resultat, oper_sous.resultat)
            webVue.evaluateJavascript(oper_sous.scriptAjouteFinCommentaire("<BR/>" + stringFin), null)
        }

        return tempsAnimation
    }

    // Sends the same snippets in the same order as anime_i_coroutine, without pauses. It leaves
    // the final result comment out even on the last step.
    fun anime_i_sans_anime(webVue : WebView, oper_sous : OperationSoustraction, typeAnim : TYPE_ANIM = TYPE_ANIM.EXPLICATION)
    {
        val numSousEtape = oper_sous.etapeSoustraction
        webVue.evaluateJavascript(oper_sous.sous_etape1_i_selectChiffres(numSousEtape), null)
        val retenue = oper_sous.listeRetenues[numSousEtape - 1]

        if (typeAnim == TYPE_ANIM.EXPLICATION)
            webVue.evaluateJavascript(oper_sous.scriptAjouteCommentaire(numSousEtape), null)

        if (retenue > 0)
        {
            webVue.evaluateJavascript(oper_sous.sous_etape3_i_retenue1	(numSousEtape), null)
            webVue.evaluateJavascript(oper_sous.sous_etape3_i_retenue_resultat (numSousEtape), null)
            webVue.evaluateJavascript(oper_sous.sous_etape3_i_montre_retenue (numSousEtape), null)
        }
        else
        {
            webVue.evaluateJavascript(oper_sous.sous_etape3_i_resultat (numSousEtape), null)
        }
        webVue.evaluateJavascript(oper_sous.sous_etape4_i_deselectChiffres (numSousEtape), null)
    }

}
