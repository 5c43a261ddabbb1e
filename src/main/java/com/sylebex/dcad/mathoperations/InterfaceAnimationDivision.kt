/*
 * Plays one step of a long division in a WebView by evaluating JavaScript snippets built by
 * OperationDivision. Some stages are always sent: digit selection, and the comment in EXPLICATION
 * mode. The others depend on state. Bringing down a dividend digit needs ligneCourante above 0.
 * Writing the quotient digit needs a positive partial result or ligneCourante above 0. The partial
 * multiplication and remainder need the partial dividend to be at least diviseur. The partial
 * lists are indexed at step-1. The coroutine version pauses between snippets. The immediate
 * version sends everything at once and adds no final sentence.
 */
package com.sylebex.dcad.mathoperations

import android.webkit.WebView
import kotlinx.coroutines.delay

@Suppress("UNREACHABLE_CODE")
interface InterfaceAnimationDivision {

    /**
     * Plays one division step, pausing tempsAnimation between each script. The partial lists are
     * indexed at etape_anim-1.
     */
    suspend fun anime_divis_i_coroutine(webVue: WebView,
                                        oper_div: OperationDivision,
                                        typeAnim: TYPE_ANIM = TYPE_ANIM.EXPLICATION): Long{
        var scriptatraiter: String
        var temps: Long
        var etape_anim :Int
        var texte:String

        temps = oper_div.tempsAnimation
        etape_anim = oper_div.etapeDivision

        scriptatraiter = oper_div.sous_etape1_i_selectChiffres(etape_anim)
        webVue.evaluateJavascript(scriptatraiter,null)

        if (typeAnim == TYPE_ANIM.EXPLICATION){
            delay(temps)

            scriptatraiter = oper_div.scriptAjouteCommentaire(etape_anim)
            webVue.evaluateJavascript(scriptatraiter,null)
        }

        // On ligneCourante 0 no dividend digit is brought down.
        if (oper_div.ligneCourante > 0){
            delay(temps)
            scriptatraiter = oper_div.sous_etape2_i_ajouteChiffreDividende(etape_anim)
            webVue.evaluateJavascript(scriptatraiter,null)
        }

        // For example, an entry of 0 on ligneCourante 0 writes no quotient digit, while an entry
        // of 0 on a later line still writes it.
        if ((oper_div.listeResultatsPartiels[etape_anim-1] > 0) ||
            (oper_div.ligneCourante >0)){
            delay(temps)
            scriptatraiter = oper_div.sous_etape3_i_ajouteChiffreQuotient(etape_anim)
            webVue.evaluateJavascript(scriptatraiter, null)
        }

        // With diviseur 7, a partial dividend of 3 skips both snippets, while 15 sends the
        // multiplication and then the remainder.
        if (oper_div.listeDividencesPartiels[etape_anim-1] >= oper_div.diviseur){
            delay(temps)
            scriptatraiter =
                oper_div.sous_etape4_i_ajouteMultiplicationPartielle(etape_anim)
            webVue.evaluateJavascript(scriptatraiter,null)

            delay(temps)
            scriptatraiter = oper_div.sous_etape5_i_ajouteReste(etape_anim)
            webVue.evaluateJavascript(scriptatraiter,null)
        }

        // Builds the closing text from a line break, the quotient sentence, a remainder clause
        // only when resultatReste is above 0, and a final period.
        if (oper_div.etapeDivision == oper_div.etapeFinDivision){
            texte = oper_div.mResources.
                    getString(
                        com.sylebex.dcad.R.string.op_division_comment_resultat,
                        oper_div.resultatQuotient)
            texte = "<BR/>$texte"
            if (oper_div.resultatReste > 0){
                texte += oper_div.mResources.
                            getString(
                                com.sylebex.dcad.R.string.op_division_comment_reste,
                                oper_div.resultatReste)
            }
            texte += "."
            scriptatraiter = oper_div.scriptAjouteFinCommentaire(texte)
            webVue.evaluateJavascript(scriptatraiter, null)
        }

        // Returns 0 whatever tempsAnimation holds.
        return 0
    }

    /**
     * Sends the same conditional snippets as the coroutine version, reading etapeDivision on each
     * call, with no pauses.
     */
    fun anime_divis_i_sans_anime(webVue: WebView,
                                 oper_div: OperationDivision,
                                 typeAnim: TYPE_ANIM = TYPE_ANIM.EXPLICATION){
        webVue.evaluateJavascript(oper_div.sous_etape1_i_selectChiffres(oper_div.etapeDivision),null)
        if (typeAnim == TYPE_ANIM.EXPLICATION) {
            webVue.evaluateJavascript(oper_div.scriptAjouteCommentaire(oper_div.etapeDivision),null)
        }

        if (oper_div.ligneCourante > 0){
            webVue.evaluateJavascript(oper_div.sous_etape2_i_ajouteChiffreDividende(oper_div.etapeDivision),null)
        }

        if ((oper_div.listeResultatsPartiels[oper_div.etapeDivision-1] > 0) ||
            (oper_div.ligneCourante >0)){
            webVue.evaluateJavascript(oper_div.sous_etape3_i_ajouteChiffreQuotient(oper_div.etapeDivision),null)
        }

        // The same threshold as the animated path, so both versions draw the same stages for a
        // given step.
        if (oper_div.listeDividencesPartiels[oper_div.etapeDivision-1] >= oper_div.diviseur){
            webVue.evaluateJavascript(oper_div.sous_etape4_i_ajouteMultiplicationPartielle(oper_div.etapeDivision),null)
            webVue.evaluateJavascript(oper_div.sous_etape5_i_ajouteReste(oper_div.etapeDivision),null)
        }
    }
}
