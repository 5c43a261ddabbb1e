/*
 * Runs a column-multiplication exercise shown in an HTML page. It takes the two factors from a
 * word problem, sizes the page's digit grid to them, builds script text that clears the inputs or
 * reveals the solution table, and grades the learner's entries. pbMult supplies the numbers and
 * formeTexte copies them into opMult, which does the digit-wise arithmetic and fills the
 * intermediate lists that sizing and grading read. Sizing reads pbMult's digit counts but opMult's
 * factors, so formeTexte has to run first for both to agree. The form lists and resultatBoite are
 * public state read by verifieReponse, which may swap opMult's factors to match the order the
 * learner wrote them in.
 */
package com.sylebex.dcad.mathoperations

import android.content.res.Resources
import android.util.Log

class ExerciceMultiplication(resources: Resources) : ExerciceBase(resources) {
    /**
     * Log tag used by adapteFormulaire.
     */
    val TAG = "EX_MULT"

    val opMult = OperationMultiplication(mResources)
    val pbMult = ProblemeMultiplication(mResources)

    /**
     * Learner entries for the first and second factor rows, one digit string per cell, units
     * first; verifieReponse compares index 0 with the units digit.
     */
    val liste_valeurs_formulaireN1 = mutableListOf<String>()
    val liste_valeurs_formulaireN2 = mutableListOf<String>()
    /**
     * Learner entries for the partial-product and sum rows, compared by index with
     * opMult.listeResultats in verifieReponse.
     */
    val liste_valeurs_formulaireResultat = mutableListOf<String>()
    val liste_valeurs_formulaireResultats_intermediaires1 = mutableListOf<String>()
    val liste_valeurs_formulaireResultats_intermediaires2 = mutableListOf<String>()
    val liste_valeurs_formulaireRetenues = mutableListOf<String>()
    /**
     * Final answer box; the empty string means no answer yet and makes verifieReponse return -1.
     */
    var resultatBoite = ""

    fun formeTexte() : String{
        // The problem text has to be formed before it is fetched, and the numbers are copied
        // afterwards so opMult gets the factors of this new problem.
        pbMult.formeTexteProbleme()
        val txtPb = pbMult.recupereTexteProbleme()
        opMult.nombre1 = pbMult.nombre1
        opMult.nombre2 = pbMult.nombre2
        return txtPb
    }

    fun setNombresText() {
        opMult.liste_valeurs1.clear()
        opMult.liste_valeurs2.clear()
        // Reversing puts the units digit first. For example, 472 gives ['2','7','4'], so
        // liste_valeurs1 becomes [2,7,4].
        val listeNombre1 : MutableList<Char> = opMult.nombre1.toString().toList().reversed().toMutableList()
        val listeNombre2 : MutableList<Char> = opMult.nombre2.toString().toList().reversed().toMutableList()
        // Every digit is kept, up to the three that a factor may have.
        for (c in 1..3) {
            if (listeNombre1.size > c-1) opMult.liste_valeurs1.add(listeNombre1[c-1].toString().toInt())
            if (listeNombre2.size > c-1) opMult.liste_valeurs2.add(listeNombre2[c-1].toString().toInt())
        }
    }

    fun effectueCalculs() {
        opMult.effectueCalculs()
    }

    fun recupereNombreCasesFormulaire1(): Int {
        // Width of the first factor row: the digit count of the shorter factor. For 47 × 312 this
        // is 2.
        val ncf1 = minOf(pbMult.nombre1.toString().toList().size, pbMult.nombre2.toString().toList().size)
        return ncf1
    }

    fun recupereNombreCasesFormulaire2(): Int {
        // Width of the second factor row: the digit count of the longer factor. For 47 × 312 this
        // is 3.
        val ncf2 = maxOf(pbMult.nombre1.toString().toList().size, pbMult.nombre2.toString().toList().size)
        return ncf2
    }

    fun recupereNombreCasesFormulaireReponse(): Int {
        // Digit count of the product. For 47 × 312 = 14664 this is 5.
        val nbrep = (pbMult.nombre1 * pbMult.nombre2).toString().toList().size
        return nbrep
    }

    fun nettoieFormulaire(): String {
        // Builds the script for every input cell at once: the answer box is emptied, and the 3×2
        // factor cells, 4×2 intermediate cells, 6 carry cells and 5 result cells are set to "0".
        // Everything is wrapped once by fonctionScript.
        var currentScript = ""
        currentScript += scriptModifieInputElement("addition_boite_resultat_n", "")
        for (m in 1..3) {
            currentScript += scriptModifieInputElement("multiplication_n${m}1", "0")
            currentScript += scriptModifieInputElement("multiplication_n${m}2", "0")
        }
        for (i in 1..4) {
            currentScript += scriptModifieInputElement("multiplication_text_intermediaire_n${i}1", "0")
            currentScript += scriptModifieInputElement("multiplication_text_intermediaire_n${i}2", "0")
        }
        for (n in 1..6) {
            currentScript += scriptModifieInputElement("multiplication_text_intermediaire_retenue_n${n}", "0")
        }
        for (m in 1..5) {
            currentScript += scriptModifieInputElement("multiplication_resultat_n${m}", "0")
        }
        return fonctionScript(currentScript)
    }

    /**
     * Empties the text of the solution cells without changing their classes. It returns raw script
     * rather than wrapping it, because afficheNombresSolution concatenates it with more steps and
     * wraps the whole.
     */
    private fun nettoieSolution(): String {
        var currentScript = ""
        for (m in 1..3) {
            currentScript += scriptModifieElement("multiplication_text${m}1", "",listOf(), listOf())
            currentScript += scriptModifieElement("multiplication_text${m}2", "",listOf(), listOf())
        }
        for (i in 1..4) {
            currentScript += scriptModifieElement("multiplication_text_intermediaire${i}1", "",listOf(), listOf())
            currentScript += scriptModifieElement("multiplication_text_intermediaire${i}2", "",listOf(), listOf())
        }
        for (n in 1..4) {
            currentScript += scriptModifieElement("multiplication_text_intermediaire_retenue${n}", "",listOf(), listOf())
        }
        for (m in 1..5) {
            currentScript += scriptModifieElement("multiplication_resultat${m}", "",listOf(), listOf())
        }
        return currentScript
    }

    fun afficheNombresSolution() : String {
        var currentScript = ""
        // Clearing comes first so values from an earlier exercise do not show in cells the new
        // table layout keeps.
        currentScript += nettoieSolution()
        currentScript += adapteTableCalcule()
        // The class lists are the reverse of those in adapteFormulaire's last call, so the two
        // methods swap tableauCalcule between the cache and tableauFlex classes.
        currentScript += scriptModifieElement("tableauCalcule", caractereBidon, listOf("cache"), listOf("tableauFlex"))
        return fonctionScript(currentScript)
    }

    fun verifieReponse(): Int {
        // Resets opMult's lists and rebuilds the digit lists from its current factors before any
        // comparison.
        opMult.clearListes()
        setNombresText()
        var verifStringFin = 0
        var verifString = 1
        var reponseT = true
        var reponseR = true
        // ----
        // verification dans le mauvais sens ?
        for (i in 1..3) {
            // Comparisons happen only at indexes both lists have, so a short or empty entry list
            // leaves the flag true. Both checks here read liste_valeurs_formulaireN1.
            if ((opMult.liste_valeurs1.size > i-1) && liste_valeurs_formulaireN1.size > i-1) {
                if (liste_valeurs_formulaireN1[i-1] != opMult.liste_valeurs1[i-1].toString()) {
                    reponseT = false
                }
            }
            if ((opMult.liste_valeurs2.size > i-1) && liste_valeurs_formulaireN1.size > i-1) {
                if (liste_valeurs_formulaireN1[i-1] != opMult.liste_valeurs2[i-1].toString()) {
                    reponseR = false
                }
            }
        }
        if (!reponseT && !reponseR) { // formulaire non rempli sur les bases cas 1, test dans le 2eme sens
            verifStringFin = 1
        }
        // verifString starts at 1 (keep order) and becomes 2 (swap) when the first row matches
        // nombre2. The second pass below can override this, so the last matching test decides.
        if (reponseR) {
            verifString = 2
        }

        var reponseTBis = true
        var reponseRBis = true
        // ----
        // verification sens texte
        // ATTENTION Verification indiquee dans le mauvais sens... ?!
        for (i in 1..3) {
            if ((opMult.liste_valeurs1.size > i-1) && liste_valeurs_formulaireN2.size > i-1) {
                if (liste_valeurs_formulaireN2[i - 1] != opMult.liste_valeurs1[i-1].toString()) {
                    reponseTBis = false
                }
            }
            if ((opMult.liste_valeurs2.size > i-1) && liste_valeurs_formulaireN2.size > i-1) {
                if (liste_valeurs_formulaireN2[i - 1] != opMult.liste_valeurs2[i-1].toString()) {
                    reponseRBis = false
                }
            }
        }
        if (!reponseTBis && !reponseRBis) {
            verifStringFin = 2
        }
        // Example: nombre1 = 47, nombre2 = 312, N1 = ["2","1","3"], N2 = ["7","4"]. The first pass
        // gives reponseR true, so verifString = 2. In this pass N2 matches 47, so reponseTBis is
        // true and verifString stays 2. The factors are swapped, and opMult.nombre1 = 312 now
        // matches the first row.
        if (reponseRBis) {
            verifString = 1
        }
        if (reponseTBis) {
            verifString = 2
        }
        if (verifString == 2) { // c'est effectivement a l'envers
            val tmpTxt = opMult.nombre1
            opMult.nombre1 = opMult.nombre2
            opMult.nombre2 = tmpTxt
        }

        // Digits and calculations are redone after a possible swap, so listeResultats follows the
        // row order the learner used.
        setNombresText()
        effectueCalculs()

        val finAdditions = opMult.etapeFinAddition

        // Checks each intermediate and sum entry up to opMult.etapeFinAddition, only where the
        // form list has an entry at that index.
        for (i in 1..finAdditions ) { // Verification multiplications et additions intermediaires
            if ((liste_valeurs_formulaireResultat.size > i-1 && liste_valeurs_formulaireResultat[i-1] != opMult.listeResultats[i-1].toString())) {
                verifStringFin = 3
            }
        }

        // The three checks below set the returned code from resultatBoite alone: "" gives -1, the
        // product as text gives 0, and anything else gives 3. The product is the same whichever
        // way the factors were swapped.
        val valeurVerifiee = opMult.nombre1*opMult.nombre2
        if (valeurVerifiee.toString() == resultatBoite) {
            verifStringFin = 0
        }

        if (resultatBoite != "" && resultatBoite != valeurVerifiee.toString()) {
            verifStringFin = 3
        }
        if (resultatBoite == "") {
            verifStringFin = -1
        }
        return verifStringFin
    }

    fun recupereMaxNombresListesIntermediaires(): Int {
        // prepareCalculScript fills the three intermediate lists, and the longest one sets how
        // many partial-product rows the grid needs.
        opMult.prepareCalculScript(opMult.nombre1, opMult.nombre2)
        val mi1 = opMult.listeResIntermediaire1.size
        val mi2 = opMult.listeResIntermediaire2.size
        val mi3 = opMult.listeResIntermediaire3.size
        val maxesInt = maxOf(mi1, mi2, mi3)
        val nbc1 = pbMult.nombre1.toString().toList().size
        val nbc2 = pbMult.nombre2.toString().toList().size
        // With equal digit counts either factor may sit on top, so the reversed order is also
        // computed and the larger need is kept. The intermediate lists are then left in the state
        // of this last call.
        if ((nbc1 == nbc2)) {
            opMult.prepareCalculScript(opMult.nombre2, opMult.nombre1)
            val mi21 = opMult.listeResIntermediaire1.size
            val mi22 = opMult.listeResIntermediaire2.size
            val mi23 = opMult.listeResIntermediaire3.size
            return maxOf(maxesInt, mi21, mi22, mi23)
        }
        return maxesInt
    }

    /**
     * Adapte le formulaire a la taille des nombres à calculer
     */
    fun adapteFormulaire() : String {
        // nbc1 and nbc2 are the row widths for factor rows 1 and 2, so row 1 holds the shorter
        // factor.
        val nbc1 = recupereNombreCasesFormulaire1()
        val nbc2 = recupereNombreCasesFormulaire2()
        val maxNBI = recupereMaxNombresListesIntermediaires()
        val nbReponse = recupereNombreCasesFormulaireReponse()
        Log.d(TAG, "? adapteform nbc1 ${nbc1} - nbc2 ${nbc2} - nb chiff reponse : ${nbReponse}")
        val nbc = listOf(nbc1, nbc2)
        var currentScript = ""

        for (indice in 1..2) {
            // A row of two digits gets its third-digit cells hidden and its placeholder cells
            // shown. Any other count, including 1, shows the three-digit cells.
            if (nbc[indice-1] == 2) {
                currentScript += scriptModifieElementsParClasse("3chiffres_cache${indice}", listOf(), listOf("cache"))
                currentScript += scriptModifieElementsParClasse("3chiffres_vide_cache${indice}", listOf("cache"), listOf())
            } else {
                currentScript += scriptModifieElementsParClasse("3chiffres_cache${indice}", listOf("cache"), listOf())
                currentScript += scriptModifieElementsParClasse("3chiffres_vide_cache${indice}", listOf(), listOf("cache"))
            }
        }

        for (c1 in 1..3){
            // Row 4 cell c1 is shown only when the grid needs four intermediate rows and c1+3 fits
            // within the product's digits. Row 3 below uses c1+2. Example: with 5 result digits
            // and maxNBI = 4, row 4 shows cells 1 and 2 and hides cell 3 (6 > 5), while row 3
            // shows all three cells.
            if (maxNBI >= 4) {
                if (c1+4-1 <= nbReponse) {
                    currentScript += scriptModifieElement("td_mult_interm_vide_n4${c1}", opMult.caractereBidon, listOf(), listOf("cache"))
                    currentScript += scriptModifieElement("td_mult_interm_n4${c1}", opMult.caractereBidon, listOf("cache"), listOf())
                } else {
                    currentScript += scriptModifieElement("td_mult_interm_vide_n4${c1}", opMult.caractereBidon, listOf("cache"), listOf())
                    currentScript += scriptModifieElement("td_mult_interm_n4${c1}", opMult.caractereBidon, listOf(), listOf("cache"))
                }
            } else {
                currentScript += scriptModifieElement("td_mult_interm_vide_n4${c1}", opMult.caractereBidon, listOf("cache"), listOf())
                currentScript += scriptModifieElement("td_mult_interm_n4${c1}", opMult.caractereBidon, listOf(), listOf("cache"))
            }
            if (maxNBI >= 3) {
                if (c1+3-1 <= nbReponse) {
                    currentScript += scriptModifieElement("td_mult_interm_vide_n3${c1}", opMult.caractereBidon, listOf(), listOf("cache"))
                    currentScript += scriptModifieElement("td_mult_interm_n3${c1}", opMult.caractereBidon, listOf("cache"), listOf())
                } else {
                    currentScript += scriptModifieElement("td_mult_interm_vide_n3${c1}", opMult.caractereBidon, listOf("cache"), listOf())
                    currentScript += scriptModifieElement("td_mult_interm_n3${c1}", opMult.caractereBidon, listOf(), listOf("cache"))
                }
            } else {
                currentScript += scriptModifieElement("td_mult_interm_vide_n3${c1}", opMult.caractereBidon, listOf("cache"), listOf())
                currentScript += scriptModifieElement("td_mult_interm_n3${c1}", opMult.caractereBidon, listOf(), listOf("cache"))
            }

        }

        // Result columns 5 to 7 are shown only up to the product's digit count. For 14664 (5
        // digits), column 5 is shown, and columns 6 and 7 are hidden and replaced by their
        // placeholders.
        for (chi in 5..7) {
            if (nbReponse < chi) {
                currentScript += scriptModifieElementsParClasse("${chi}chiffres_resultat_cache", listOf(), listOf("cache"))
                currentScript += scriptModifieElementsParClasse("${chi}chiffres_resultat_vide_cache", listOf("cache"), listOf())
            } else {
                currentScript += scriptModifieElementsParClasse("${chi}chiffres_resultat_cache", listOf("cache"), listOf())
                currentScript += scriptModifieElementsParClasse("${chi}chiffres_resultat_vide_cache", listOf(), listOf("cache"))
            }
        }
        // Hides the computed solution table while the learner fills in the form.
        currentScript += scriptModifieElement("tableauCalcule", caractereBidon, listOf("tableauFlex"),listOf("cache"))
        // Returns raw script without fonctionScript, unlike nettoieFormulaire and
        // afficheNombresSolution.
        return currentScript
    }

    /**
     * Makes the same show/hide decisions as adapteFormulaire, but edits the HTML text before
     * loading instead of running script on the page. Each case adds or removes a " cache" token by
     * plain string replacement.
     */
    fun adapteFormulaireString(txtHtml: String) : String {
        var currentHtml = txtHtml
        val nbc1 = recupereNombreCasesFormulaire1()
        val nbc2 = recupereNombreCasesFormulaire2()
        val maxNBI = recupereMaxNombresListesIntermediaires()
        val nbReponse = recupereNombreCasesFormulaireReponse()
        val nbc = listOf(nbc1, nbc2)

        for (indice in 1..2) {
            if (nbc[indice-1] == 2) {
                // Works only if the markup holds these class names literally.
                // "3chiffres_vide_cache1" does not contain "3chiffres_cache1", so the two
                // replacements do not touch each other's elements.
                currentHtml = currentHtml.replace("3chiffres_cache${indice}","3chiffres_cache${indice} cache")
                currentHtml = currentHtml.replace("3chiffres_vide_cache${indice} cache","3chiffres_vide_cache${indice}")
            } else {
                currentHtml = currentHtml.replace("3chiffres_cache${indice} cache","3chiffres_cache${indice}")
                currentHtml = currentHtml.replace("3chiffres_vide_cache${indice}","3chiffres_vide_cache${indice} cache")
            }
        }

        for (c1 in 1..3){
            if (maxNBI >= 4) {
                if (c1+4-1 <= nbReponse) {
                    // Hidden cells must be written exactly as id="…" class="cache". Including the
                    // quoted id keeps td_mult_interm_n4x from matching td_mult_interm_vide_n4x.
                    currentHtml = currentHtml.replace("id=\"td_mult_interm_vide_n4${c1}\"","id=\"td_mult_interm_vide_n4${c1}\" class=\"cache\"")
                    currentHtml = currentHtml.replace("id=\"td_mult_interm_n4${c1}\" class=\"cache\"","id=\"td_mult_interm_n4${c1}\"")
                } else {
                    currentHtml = currentHtml.replace("id=\"td_mult_interm_vide_n4${c1}\" class=\"cache\"","id=\"td_mult_interm_vide_n4${c1}\"")
                    currentHtml = currentHtml.replace("id=\"td_mult_interm_n4${c1}\"","id=\"td_mult_interm_n4${c1}\" class=\"cache\"")
                }
            } else {
                currentHtml = currentHtml.replace("id=\"td_mult_interm_vide_n4${c1}\" class=\"cache\"","id=\"td_mult_interm_vide_n4${c1}\"")
                currentHtml = currentHtml.replace("id=\"td_mult_interm_n4${c1}\"","id=\"td_mult_interm_n4${c1}\" class=\"cache\"")
            }
            if (maxNBI >= 3) {
                if (c1+3-1 <= nbReponse) {
                    currentHtml = currentHtml.replace("id=\"td_mult_interm_vide_n3${c1}\"","id=\"td_mult_interm_vide_n3${c1}\" class=\"cache\"")
                    currentHtml = currentHtml.replace("id=\"td_mult_interm_n3${c1}\" class=\"cache\"","id=\"td_mult_interm_n3${c1}\"")
                } else {
                    currentHtml = currentHtml.replace("id=\"td_mult_interm_vide_n3${c1}\" class=\"cache\"","id=\"td_mult_interm_vide_n3${c1}\"")
                    currentHtml = currentHtml.replace("id=\"td_mult_interm_n3${c1}\"","id=\"td_mult_interm_n3${c1}\" class=\"cache\"")
                }
            } else {
                currentHtml = currentHtml.replace("id=\"td_mult_interm_vide_n3${c1}\" class=\"cache\"","id=\"td_mult_interm_vide_n3${c1}\"")
                currentHtml = currentHtml.replace("id=\"td_mult_interm_n3${c1}\"","id=\"td_mult_interm_n3${c1}\" class=\"cache\"")
            }

        }
        // 4+1..7 is the same range 5..7 used in adapteFormulaire.
        for (chi in 4+1..7) {
            if (nbReponse < chi) {
                currentHtml = currentHtml.replace("${chi}chiffres_resultat_cache","${chi}chiffres_resultat_cache cache")
                currentHtml = currentHtml.replace("${chi}chiffres_resultat_vide_cache cache","${chi}chiffres_resultat_vide_cache")
            } else {
                currentHtml = currentHtml.replace("${chi}chiffres_resultat_cache cache","${chi}chiffres_resultat_cache")
                currentHtml = currentHtml.replace("${chi}chiffres_resultat_vide_cache","${chi}chiffres_resultat_vide_cache cache")
            }
        }
        return currentHtml
    }

    private fun adapteTableCalcule(): String {
        // Passes the shorter and longer factor widths and the product width to opMult, which
        // builds the script that lays out the solution table.
        val nbc1 = recupereNombreCasesFormulaire1()
        val nbc2 = recupereNombreCasesFormulaire2()
        val nbReponse = recupereNombreCasesFormulaireReponse()
        return opMult.adapteTableCalcule(nbc1, nbc2, nbReponse)
    }

}
