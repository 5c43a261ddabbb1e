/*
 * Generates a division exercise and checks a pupil's worked answer to it. choisitValeurs draws a
 * three-digit dividend and a divisor that give a quotient from 2 to 99. formeTexte then builds the
 * problem text and runs opDiv's calculations, and setNombresText splits both numbers into digit
 * lists held by opDiv. The cleaning and display methods build script strings from element ids, and
 * fonctionScript wraps the result. verifieReponse compares the form value lists and the two answer
 * boxes with opDiv and returns an error code.
 */
package com.sylebex.dcad.mathoperations

import android.content.res.Resources
import kotlin.math.floor

class ExerciceDivision(resources: Resources): ExerciceBase(resources) {
    val TAG = "EXDIV"

    val opDiv = OperationDivision(mResources)
    val pbDiv = ProblemeDivision(mResources)
    /**
     * Form entries filled from outside this class and read only by verifieReponse; index i holds
     * the entry for position i+1, so the first dividend digit sits at index 0.
     */
    val liste_valeurs_formulaireDividende: MutableList<String> = mutableListOf()
    val liste_valeurs_formulaireDiviseur: MutableList<String> = mutableListOf()
    val liste_valeurs_formulaireResultat: MutableList<String> = mutableListOf()
    val liste_valeurs_formulaireDernierReste: MutableList<String> = mutableListOf()
    /**
     * Quotient and remainder typed into the answer boxes; an empty string means the box was left
     * blank, which verifieReponse handles separately.
     */
    var resultatBoite: String = ""
    var resteBoite: String = ""

    fun choisitValeurs() {
        // Starting at 100 forces at least one draw.
        var quotientTemp = 100
        opDiv.diviseur = 1

        // Redraws until the quotient is from 2 to 99: 500 by 7 gives 71 and is kept, while 500 by
        // 2 gives 250 and is drawn again. The divisor range starts at 1, so it is never 0.
        while (quotientTemp > 99 || quotientTemp < 2) {
            opDiv.dividende = (100..999).random()
            opDiv.diviseur = (1..98).random()
            quotientTemp = (opDiv.dividende / opDiv.diviseur).toInt()
        }
    }

    fun formeTexte(): String {
        choisitValeurs()
        pbDiv.formeTexteProbleme()
        val texteProbleme = pbDiv.recupereTexteProbleme()
        // The values are chosen, the problem text is formed, then the numbers pbDiv holds are
        // passed to opDiv and calculated, so opDiv's state matches the returned text.
        opDiv.setNombresDivision(pbDiv.nombre1, pbDiv.nombre2)
        opDiv.effectueCalculs()
        return texteProbleme
    }

    fun setNombresText() {
        // Clearing first stops repeated calls from appending a second copy of the digits; dividend
        // 347 gives [3, 4, 7] and divisor 12 gives [1, 2].
        opDiv.listeNombresDividende.clear()
        opDiv.listeNombresDiviseur.clear()
        val listeDividende = opDiv.dividende.toString().toList()
        val listeDiviseur = opDiv.diviseur.toString().toList()

        for (i in 1..listeDividende.size) {
            val valNombre1 = listeDividende[i - 1].toString().toInt()
            opDiv.listeNombresDividende.add(valNombre1)
        }

        for (i in 1..listeDiviseur.size) {
            val valNombre2 = listeDiviseur[i - 1].toString().toInt()
            opDiv.listeNombresDiviseur.add(valNombre2)
        }
    }

    fun effectueCalculs() {
        opDiv.effectueCalculs()
    }

    fun nettoieFormulaire(): String {
        var scriptRetour = ""
        scriptRetour += scriptModifieInputElement("addition_boite_resultat_n", "")
        scriptRetour += scriptModifieInputElement("addition_boite_reste_n", "")

        for (n_pos_dividende in 1..4) {
            scriptRetour += scriptModifieInputElement("division_dividende_n$n_pos_dividende", "")
        }

        for (n_pos_diviseur in 1..2) {
            scriptRetour += scriptModifieInputElement("division_diviseur_n$n_pos_diviseur", "")
        }

        for (n_pos_quotient in 1..2) {
            scriptRetour += scriptModifieInputElement("division_quotient_n$n_pos_quotient", "")
        }

        for (n_ligne in 1..4) {
            for (n_cheveche in 1..4) {
                // Ids join row and column, so row 2 column 3 gives "division_moins_n23"; together
                // the loops blank a 4 by 4 grid of subtraction and remainder inputs.
                scriptRetour += scriptModifieInputElement("division_moins_n$n_ligne$n_cheveche", "")
                scriptRetour += scriptModifieInputElement("division_reste_n$n_ligne$n_cheveche", "")
            }
        }

        return fonctionScript(scriptRetour)
    }

    /**
     * Returns the unwrapped script so afficheNombresSolution can append to it before wrapping it
     * once.
     */
    private fun nettoieSolution(): String {
        var scriptRetour = ""

        for (i in 1..8) {
            scriptRetour += scriptModifieElement("division_text_dividende$i", "", listOf("selectMultipl"), listOf())
        }
        scriptRetour += scriptModifieElement("division_text_diviseur", "", listOf(), listOf())
        scriptRetour += scriptModifieElement("division_text_quotient", "", listOf(), listOf())
        for (i_ligne in 1..8) {
            for (i_cheveche in 1..8) {
                scriptRetour += scriptModifieElement("division_text_reste$i_ligne$i_cheveche", "", listOf(), listOf())
            }
        }
        // Columns start at 0 here, and an extra "00" id is blanked for each row as well.
        for (i_ligne in 1..8) {
            for (i_cheveche in 0..8) {
                scriptRetour += scriptModifieElement("division_text_moins$i_ligne$i_cheveche", "", listOf(), listOf())
            }
            scriptRetour += scriptModifieElement(
                "division_text_moins${i_ligne}00",
                "",
                listOf(),
                listOf()
            )
        }

        return scriptRetour
    }

    fun afficheNombresSolution(): String {
        // The digit list must already be filled by setNombresText; otherwise no digits, or the
        // digits of an earlier dividend, are shown.
        var scriptRetour = nettoieSolution()
        for (i_pos_dividende in 1..opDiv.listeNombresDividende.size) {
            scriptRetour += scriptModifieElement(
                "division_text_dividende$i_pos_dividende",
                opDiv.listeNombresDividende[i_pos_dividende - 1].toString(), listOf(), listOf(), "affiche"
            )
        }
        scriptRetour += scriptModifieElement("division_text_diviseur", "${opDiv.diviseur}", listOf(), listOf(), "affiche")
        scriptRetour += scriptModifieElement("tableauCalcule", caractereBidon, listOf("cache"), listOf("tableauFlex"))
        return fonctionScript(scriptRetour)
    }

    fun verifieReponse(): Int {
        // Refreshes the digit lists and opDiv's results from the current dividend and divisor
        // before comparing.
        setNombresText()
        effectueCalculs()

        // Codes are 0 correct, 1 dividend digit, 2 divisor digit, 3 quotient or partial results, 4
        // remainder and -1 nothing entered. Each later failing check overwrites the earlier code.
        var valeurRetour = 0

        // The form list needs at least as many entries as the dividend has digits, or indexing
        // throws.
        for (i in 1..opDiv.listeNombresDividende.size) {
            if (liste_valeurs_formulaireDividende[i - 1] != opDiv.listeNombresDividende[i - 1].toString()) {
                valeurRetour = 1
            }
        }

        val listeDiviseur = opDiv.diviseur.toString().toList()
        // Both divisor entries are read, so the form list needs two of them; the second is
        // compared only when the divisor has two digits.
        for (iDiviseur in 1..2) {
            val diviseur = liste_valeurs_formulaireDiviseur[iDiviseur - 1]
            if (listeDiviseur.size > iDiviseur - 1) {
                if (diviseur != listeDiviseur[iDiviseur - 1].toString()) {
                    valeurRetour = 2
                }
            }
        }

        if (opDiv.listeResultatsPartiels.size != liste_valeurs_formulaireResultat.size) {
            valeurRetour = 3
        } else {
            for (i in 1..opDiv.listeResultatsPartiels.size) {
                if (liste_valeurs_formulaireResultat[i - 1] != opDiv.listeResultatsPartiels[i - 1].toString()) {
                    valeurRetour = 3
                }
            }
        }

        opDiv.listeResultatsPartiels.size
        var cumulReste = ""
        // The last remainder entries are joined, so ["1", "1"] gives "11", which is then compared
        // with dividend % divisor.
        for (i in 1..liste_valeurs_formulaireDernierReste.size) {
            cumulReste += liste_valeurs_formulaireDernierReste[i - 1]
        }
        if (cumulReste != (opDiv.dividende % opDiv.diviseur).toString()) {
            valeurRetour = 4
        }

        // For 347 by 12 this gives quotient 28 and remainder 11.
        val quotient = floor(opDiv.dividende.toDouble() / opDiv.diviseur).toInt()
        val reste = opDiv.dividende % opDiv.diviseur

        // un quotient correct dans la boîte de résultat efface les erreurs précédentes
        if (quotient.toString() == resultatBoite) {
            valeurRetour = 0
        }
        if (resultatBoite != "" && (resultatBoite != quotient.toString())) {
            valeurRetour = 3
        }

        // A blank remainder box passes only when the remainder is 0, so 347 by 12 with "28" in the
        // quotient box and a blank remainder box returns 4.
        if (resteBoite != "") {
            if (resteBoite != reste.toString()) {
                valeurRetour = 4
            }
        } else if (reste != 0) {
            valeurRetour = 4
        }

        // -1 retourné si rien n'a été encodé
        if (resultatBoite == "" && resteBoite == "") {
            valeurRetour = -1
        }

        return valeurRetour
    }

}
