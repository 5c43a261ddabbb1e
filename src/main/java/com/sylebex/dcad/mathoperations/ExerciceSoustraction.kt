package com.sylebex.dcad.mathoperations

import android.content.res.Resources

/**
 * Gère un exercice de soustraction.
 * Permet de vérifier la réponse
 * formate le texte
 * récupère les éléments utiles au remplissage d'un formulaire de saisie et d'un tableau de calcul
 */
class ExerciceSoustraction(resources: Resources) : ExerciceBase(resources) {
    val opSous: OperationSoustraction = OperationSoustraction(super.mResources)
    val pbSous: ProblemeSoustraction = ProblemeSoustraction(super.mResources)
    val liste_valeurs_formulaireN1: MutableList<String> = ArrayList()
    val liste_valeurs_formulaireN2: MutableList<String> = ArrayList()
    val liste_valeurs_formulaireResultat: MutableList<String> = ArrayList()
    val liste_valeurs_formulaireRetenues: MutableList<String> = ArrayList()
    val liste_valeurs_formulaireRetenuesDecimales: MutableList<String> = ArrayList()
    var resultatBoite: String = ""

    /**
     * Génère le texte du problème et transmet ses deux nombres à opSous
     * @return texte décrivant le problème
     */
    fun formeTexte(): String {
        pbSous.formeTexteProbleme()
        val s = pbSous.recupereTexteProbleme()
        opSous.nombre1 = pbSous.nombre1
        opSous.nombre2 = pbSous.nombre2
        return s
    }

    /**
     * Met à jour les valeurs au sein de l'objet opSous
     */
    fun setNombresText() {
        // Cleared first so that repeated checks do not append a second set of digits.
        opSous.liste_valeurs1.clear()
        opSous.liste_valeurs2.clear()
        // Digits are reversed so index 0 holds the units and index 1 the tens, e.g. 47 gives [7,
        // 4].
        val list = opSous.nombre1.toString().toList().reversed()
        val list1 = opSous.nombre2.toString().toList().reversed()
        // Every digit is copied, up to the three columns of the form.
        for (i in 1..3) {
            if (list.size > i - 1) opSous.liste_valeurs1.add(Integer.parseInt(list[i - 1].toString()))
            if (list1.size > i - 1) opSous.liste_valeurs2.add(Integer.parseInt(list1[i - 1].toString()))
        }
    }

    /**
     * Effectue les calculs de la soustraction dans opSous
     */
    fun effectueCalculs() {
        opSous.effectueCalculs()
    }

    fun recupereNombreCasesFormulaire(): Int {
        val i = pbSous.nombre1.toString().toList().size
        val i1 = pbSous.nombre2.toString().toList().size

        // Either number having more than two digits needs a third column, e.g. 125 and 40 give 3.
        val nombreCases = if (i > 2 || i1 > 2){
            3
        } else{
            2
        }
        return nombreCases
    }

    /**
     * retourne le script pour mettre à zero tous les éléments du formulaire de saisie
     */
    fun nettoieFormulaire(): String {
        var script = ""
        // The result box is reset to empty rather than "0", so an untouched form is checked as -1.
        script = script + scriptModifieInputElement("addition_boite_resultat_n", "")
        for (i in 1..3) {
            script = script + scriptModifieInputElement("soustraction_n" + i + "1", "0")
            script = script + scriptModifieInputElement("soustraction_n" + i + "2", "0")
        }
        for (i in 1..3) {
            script = script + scriptModifieInputElement("soustraction_retenue_decimale_n" + i, "0")
            script = script + scriptModifieInputElement("soustraction_retenue_n" + i, "0")
        }
        var i = 1
        while (i <= 3) {
            script = script + scriptModifieInputElement("soustraction_resultat_n" + i, "0")
            ++i
        }
        return fonctionScript(script)
    }

    /**
     * Encodage script nettoie la solution
     * @return chaine contenant le script
     */
    private fun nettoieSolution(): String {
        var script: String = ""
        for (i in 1..3) {
            script += scriptModifieElement("soustraction_text" + i + "1", "",
                    emptyList(), emptyList()
            )
            script += scriptModifieElement("soustraction_text" + i + "2", "",
                    emptyList(), emptyList()
            )
        }
        for (i in 1..3) {
            script += scriptModifieElement("soustraction_decimale_retenue$i", "",
                    emptyList(), emptyList()
            )
            script += scriptModifieElement("soustraction_retenue$i", "",
                    emptyList(), emptyList()
            )
        }
        var i = 1
        while (i <= 3) {
            script += scriptModifieElement("soustraction_resultat" + i, "",
                    emptyList(), emptyList()
            )
            ++i
        }
        return script
    }

    /**
     * Encodage script Affiche la solution dans le tableau de calcul
     * @return chaine contenant le script
     */
    fun afficheNombresSolution(): String {
        // Cells are cleared before the table is shown, so no previous solution stays visible.
        return fonctionScript(nettoieSolution() + scriptModifieElement("tableauCalcule", caractereBidon,
                listOf("cache"), listOf("tableauFlex")))
    }

    /**
     * Compare les differentes valeurs entrées par l'utilisateur aux valeurs calculées
     * @return -1 si la boîte de résultat est vide, 0 si elle est correcte, 3 sinon
     */
    fun verifieReponse(): Int {
        // Recomputes from the current numbers, so formeTexte must have run before.
        this.setNombresText()
        this.effectueCalculs()

        var correctN1 = true
        // The N1 and N2 form lists must hold at least as many entries as opSous produced, or get()
        // throws.
        for (k in 1..3) {
            if (opSous.liste_valeurs1.size > k - 1
                    && liste_valeurs_formulaireN1.get(k - 1) != opSous.liste_valeurs1.get(k - 1).toString()) {
                correctN1 = false
            }
        }
        var reponse = if (correctN1) 0 else 1
        var correctN2 = true
        var j = 1
        while (j <= 3) {
            if (opSous.liste_valeurs2.size > j - 1
                    && liste_valeurs_formulaireN2.get(j - 1) != opSous.liste_valeurs2.get(j - 1).toString()) {
                correctN2 = false
            }
            ++j
        }
        if (!correctN2) {
            reponse = 2
        }

        // Each result column is checked only when the form sent a value for it. Later failures
        // overwrite earlier codes, so a wrong result (3) hides a wrong N1 (1) or N2 (2).
        var k = 1
        while (k <= 3) {
            if (liste_valeurs_formulaireResultat.size > k - 1) {
                val s = liste_valeurs_formulaireResultat.get(k - 1)
                val resultat_formulaire = opSous.listeResultats.get(k - 1).toInt()
                if (k < 3 && s != resultat_formulaire.toString()) {
                    reponse = 3
                }
                // The third column may be left blank or "0" when the computed digit there is zero
                // or less.
                if (k == 3 && (if (resultat_formulaire > 0) s != resultat_formulaire.toString()
                                else s != "" && s != "0")) {
                    reponse = 3
                }
            }
            ++k
        }
        // The box is compared with nombre2 - nombre1, e.g. nombre1 = 25 and nombre2 = 73 give
        // "48".
        val valeur = (opSous.nombre2 - opSous.nombre1).toString()

        // A matching box returns 0 whatever the digit checks found.
        var reponseTmp = if (valeur != this.resultatBoite) reponse else 0

        if (this.resultatBoite != "" && this.resultatBoite != valeur) {
            reponseTmp = 3
        }

        // An empty box returns -1 in every case, so this check must stay last.
        if (this.resultatBoite == "") {
            reponseTmp = -1
        }

        return reponseTmp
    }
}
