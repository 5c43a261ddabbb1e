/*
 * Plays one column step of an addition in a WebView by evaluating JavaScript snippets built by
 * OperationAddition. The order is fixed: select the digits, optionally add the comment, write the
 * result with or without a carry, then deselect. Both methods read the step number from
 * etapeAddition and index listeRetenues at step-1, so the step must be at least 1. The coroutine
 * version pauses tempsAnimation between snippets, while the other queues them back to back.
 */
package com.sylebex.dcad.mathoperations

import android.webkit.WebView
import kotlinx.coroutines.delay

interface InterfaceAnimationAddition {
    /**
     * Returns the pause length it used. The timing and step are read once at the start, so the
     * same step is drawn throughout the delays.
     */
    suspend fun anime_i_coroutine(webVue: WebView,
                                  oper_add: OperationAddition,
                                  typeAnim: TYPE_ANIM = TYPE_ANIM.EXPLICATION) : Long{
        var scriptatraiter: String
        var temps: Long
        var etape_anim :Int

        temps = oper_add.tempsAnimation
        etape_anim = oper_add.etapeAddition

        scriptatraiter = oper_add.sous_etape1_i_selectChiffres(etape_anim)
        webVue.evaluateJavascript(scriptatraiter,null)

        if (typeAnim == TYPE_ANIM.EXPLICATION){
            delay(temps)

            scriptatraiter = oper_add.scriptAjouteCommentaire(etape_anim)
            webVue.evaluateJavascript(scriptatraiter,null)
        }

        // For step 1 this reads listeRetenues[0]. A positive entry sends two snippets, the carry
        // and then the result with carry. Zero or negative sends one.
        if (oper_add.listeRetenues[etape_anim-1] <= 0) {
            delay(temps)

            scriptatraiter = oper_add.sous_etape3_i_resultatSansRetenue(etape_anim)
            webVue.evaluateJavascript(scriptatraiter, null)
        }
        else{
            delay(temps)
            scriptatraiter = oper_add.sous_etape3_i_retenue(etape_anim)
            webVue.evaluateJavascript(scriptatraiter,null)

            delay(temps)
            scriptatraiter = oper_add.sous_etape3_i_resultatAvecRetenue(etape_anim)
            webVue.evaluateJavascript(scriptatraiter,null)
        }

        delay(temps)
        scriptatraiter = oper_add.sous_etape4_i_deselectChiffres(etape_anim)
        webVue.evaluateJavascript(scriptatraiter,null)

        // This compares the live etapeAddition, not the captured etape_anim. On the last step it
        // appends the result sentence, formatted from a string resource with resultat, after a
        // line break.
        if (oper_add.etapeAddition == oper_add.etapeFin){
            val texte = oper_add.mResources.
                            getString(com.sylebex.dcad.R.string.op_addition_comment_resultat,
                            oper_add.resultat)
            scriptatraiter = oper_add.scriptAjouteFinCommentaire("<BR/>$texte")
            webVue.evaluateJavascript(scriptatraiter, null)
        }

        return temps
    }

    /**
     * The same sequence with no delays. Unlike the coroutine version, it adds no closing result
     * sentence on the last step.
     */
    fun anime_i_sans_anime(webVue: WebView,
                           oper_add: OperationAddition,
                           typeAnim: TYPE_ANIM = TYPE_ANIM.EXPLICATION){
        webVue.evaluateJavascript(oper_add.sous_etape1_i_selectChiffres(oper_add.etapeAddition),null)
        if (typeAnim == TYPE_ANIM.EXPLICATION) {
            webVue.evaluateJavascript(oper_add.scriptAjouteCommentaire(oper_add.etapeAddition),null)
        }

        if (oper_add.listeRetenues[oper_add.etapeAddition-1] <= 0) {
            webVue.evaluateJavascript(oper_add.sous_etape3_i_resultatSansRetenue(oper_add.etapeAddition), null)
        }
        else{
            webVue.evaluateJavascript(oper_add.sous_etape3_i_retenue(oper_add.etapeAddition),null)
            webVue.evaluateJavascript(oper_add.sous_etape3_i_resultatAvecRetenue(oper_add.etapeAddition),null)
        }

        webVue.evaluateJavascript(oper_add.sous_etape4_i_deselectChiffres(oper_add.etapeAddition),null)
    }
}
