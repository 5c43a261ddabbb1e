/*
 * Keeps the Resources used for localized strings and builds script text that shows or hides page
 * areas by id, putting "cache" in one class list or the other. Every helper concatenates strings
 * from the inherited scriptModifieElement. All except cacheTableauCalculeScript also wrap their
 * result with fonctionScript, so that fragment is meant to go inside a caller's own wrapping.
 */
package com.sylebex.dcad.mathoperations

import android.content.res.Resources

open class OperationBase(resources: Resources) : ScriptsBase() {
    val tempsAnimationCourt = 1000L
    var tempsAnimation = 1000.toLong()
    val mResources: Resources = resources

    /**
     * Returns an unwrapped fragment; nouveauCalculScript adds it before its own fonctionScript
     * call.
     */
    fun cacheTableauCalculeScript(): String {
        var script: String
        var carac: String
        carac = ""
        script = ""
        carac += "tableauCalcule"
        script += scriptModifieElement(carac, caractereBidon, listOf("tableauFlex"), listOf("cache"))
        return script
    }

    fun cacheTableauDem(): String {
        var script: String
        var carac: String
        carac = ""
        script = ""
        carac += "tableauDem"
        script += scriptModifieElement(carac, caractereBidon, listOf(), listOf("cache"))
        carac = ""
        carac += "voirAnim"
        script += scriptModifieElement(carac, caractereBidon, listOf(), listOf("cache"))
        script = fonctionScript(script)
        return script
    }

    /**
     * When montre is true, "cache" goes in the first class list, otherwise in the second;
     * montrePartieAnimation follows the same rule.
     */
    fun montrePartieExplication(montre: Boolean): String {
        var script: String
        script = ""
        if (montre) {
            script += scriptModifieElement("partieExplication", caractereBidon, listOf("cache"), listOf())
        } else {
            script += scriptModifieElement("partieExplication", caractereBidon, listOf(), listOf("cache"))
        }
        script = fonctionScript(script)
        return script
    }

    fun montrePartieAnimation(montre: Boolean): String {
        var script: String
        script = ""
        if (montre) {
            script += scriptModifieElement("partieAnimation", caractereBidon, listOf("cache"), listOf())
        } else {
            script += scriptModifieElement("partieAnimation", caractereBidon, listOf(), listOf("cache"))
        }
        script = fonctionScript(script)
        return script
    }

    fun scriptAjouteFinCommentaire(comment: String): String {
        var script: String
        script = scriptAjouteInnerHTML("commentaire", "<BR/>$comment")
        script = fonctionScript(script)
        return script
    }

    // renvoie le nom du rang en fonction de son ordre
    fun nomRangparEtape(etape: Int): String {
        // Maps 1 to 5, from units to ten thousands, to the rank names that clearAll_addScript uses
        // as class names; any other value gives an empty string.
        var rangMot: String // nom du rang
        rangMot = if (etape == 5) {
            "dixmilliers"
        } else if (etape == 4) {
            "milliers"
        } else if (etape == 3) {
            "centaines"
        } else if (etape == 2) {
            "dizaines"
        } else if (etape == 1) {
            "unites"
        } else {
            ""
        }
        return rangMot
    }
}
