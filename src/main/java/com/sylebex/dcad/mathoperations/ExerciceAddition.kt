package com.sylebex.dcad.mathoperations

import android.content.res.Resources

// ExerciceBase pour le mResources
class ExerciceAddition(resources: Resources) : ExerciceBase(resources) {

    val TAG: String = "EX_ADD"

    /**
     * Gets its numbers from pbAdd in formeTexte, so formeTexte must run before the layout or
     * checking methods.
     */
    var opAdd = OperationAddition(mResources)

    val pbAdd = ProblemeAddition(mResources)

    /**
     * Digits typed by the pupil, one string per box; index 0 is compared with the units digit, and
     * each list needs an entry for every digit compared.
     */
    val liste_valeurs_formulaireN1: MutableList<String> = mutableListOf()
    val liste_valeurs_formulaireN2: MutableList<String> = mutableListOf()

    val liste_valeurs_formulaireResultat: MutableList<String> = mutableListOf()
    val liste_valeurs_formulaireRetenues: MutableList<String> = mutableListOf()
    /**
     * Whole sum typed in the top box; an empty string makes verifieReponse return -1.
     */
    var resultatBoite = ""


    /**
     * Draws a new problem; the numbers copied into opAdd are the ones verifieReponse later checks
     * against.
     */
    fun formeTexte(): String {
        pbAdd.formeTexteProbleme()
        // resultats pr tester reponse
        var texte = pbAdd.recupereTexteProbleme()
        opAdd.nombre1 = pbAdd.nombre1
        opAdd.nombre2 = pbAdd.nombre2
        return (texte)
    }

    fun recupereNombreCasesFormulaire():Int {
        // on met a jour le nbre de cases en fonction nombres sous format texte
        var l1 = pbAdd.nombre1.toString().toList().size
        var l2 = pbAdd.nombre2.toString().toList().size
        var casesFormulaire = 2
        if (l1> 2 || l2 > 2) {
            // 3 cases si l'un des nombres a plus de 2 chiffres
            casesFormulaire = 3
        }
        return casesFormulaire
    }

    fun recupereNombreCasesFormulaireReponse():Int {
        // on met a jour le nbre de cases en fonction nombres sous format texte
        // on est oblige de le faire dans le cas de formulaire avec 3 chiffres pour calculer si le resultats est sur 3 ou 4 chiffres
        var leResultat = pbAdd.nombre1 + pbAdd.nombre2
        var l3 = leResultat.toString().toList().size
        var casesFormulaireReponse = l3
        return casesFormulaireReponse
    }



    fun setNombresText() {
        // chiffres des deux nombres, qui serviront ensuite a faire les calculs
        opAdd.liste_valeurs1.clear()
        opAdd.liste_valeurs2.clear()

        // inverser les listes horizontalement, objet: observer les cases en partant de la droite
        var l1 = opAdd.nombre1.toString().toList().reversed()
        var l2 = opAdd.nombre2.toString().toList().reversed()
        // Only the two lowest digits are kept; both numbers need at least two digits or get
        // throws.
        for (i in 1..2) {
            var in1 = l1.get(i - 1).toString().toInt()
            var in2 = l2.get(i - 1).toString().toInt()

            opAdd.liste_valeurs1.add(in1)
            opAdd.liste_valeurs2.add(in2)

        }
    }

    fun effectueCalculs() {
        // a faire pour creer le tableau de calculs ET pour verifier la reponse
        // 1 on utilise la methode de OperationAddition
        opAdd.effectueCalculs()
    }

    /**
     * Resets the input boxes: the top sum box to "" and the digit, result and carry boxes to "0".
     */
    fun nettoieFormulaire() : String
    {
        /**
         * Remise a zero valeurs boîtes du formulaire
         */
        var s = ""

        s += scriptModifieInputElement("addition_boite_resultat_n","")
        // Example: i = 2 resets addition_n21 and addition_n22.
        for (i in 1..3) {
            s += scriptModifieInputElement(
                "addition_n" + i + "1",
                "0"
            )
            s += scriptModifieInputElement(
                "addition_n" + i + "2",
                "0"
            )
        }

        for (i in 1..4) {
            s += scriptModifieInputElement("addition_resultat_n"+i,"0")

            // Carry boxes are reset from index 2 on; no addition_retenue_n1 is touched.
            if (i > 1) {
                // utile ? vu que c'est l'eleve qui le renseigne de toutes facons ?
                s += scriptModifieInputElement("addition_retenue_n"+i,"0")
            }
        }

        return (fonctionScript(s))
    }



    /**
     * Empties all four columns whatever the current size, so digits left from a wider previous
     * problem do not stay visible.
     */
    private fun nettoieSolution() : String
    {
        var s = ""
        // on vide les boites

        for(i in 1..4) {
            s += scriptModifieElement(
                "addition_text" + i + "1",
                "", listOf(),listOf()
            )
            s += scriptModifieElement(
                "addition_text" + i + "2",
                "", listOf(),listOf()
            )
        }

        for (i in 1..4) {
            s += scriptModifieElement(
                "addition_resultat" + i,
                "",
                listOf(),
                listOf()
            )
        }

        for(i in 1..4) {
            s += scriptModifieElement(
                "addition_retenue" + i,
                "",
                listOf(),
                listOf()
            )
        }
        s += scriptModifieElement(
            "addition_retenue_text4",
            "",
            listOf(),
            listOf()
        )

        return (s)
    }

    fun afficheNombresSolution() : String
    {
        /**
         * Pour afficher la solution.
         */

        // 1
        var s = nettoieSolution()

        // 2
        var ss = adapteTableCalcule()

        s += ss

        // 3
        s+= scriptModifieElement("tableauCalcule",caractereBidon,listOf("cache"),listOf("tableauFlex"))
        return(fonctionScript(s))
    }

    fun verifieReponse() : Int
    {
        // -1 si la boite resultat n'est pas renseignee,
        // 0 si le resultat saisi est juste, 3 sinon
        var bOK = 0

        // Order matters: setNombresText refills opAdd's digit lists from the numbers formeTexte
        // copied, then effectueCalculs is run.
        setNombresText()
        effectueCalculs()

        var nErr1 = 1
        var nErr2 = 1

        // premier nombre saisi : compare aux deux nombres de l'operation
        for (i in 1..3) {
            if(opAdd.liste_valeurs1.size > (i-1) && opAdd.liste_valeurs2.size > (i-1)) {
                var n1chbd = opAdd.liste_valeurs1.get(i-1)
                var n2chbd = opAdd.liste_valeurs2.get(i-1)

                var chrf1 = liste_valeurs_formulaireN1.get(i-1)

                if (chrf1!=n1chbd.toString()) {
                    nErr1 = 0
                }
                if (chrf1!=n2chbd.toString()) {
                    nErr2 = 0
                }
            }
        }
        if (nErr2 == 0 && nErr1 == 0) {
            // saisie non conforme!
            bOK = 1
        }

        // second nombre saisi : compare aux deux nombres de l'operation
        nErr1 = 1
        nErr2 = 1

        for (i in 1..3) {
            if(opAdd.liste_valeurs1.size > (i-1) && opAdd.liste_valeurs2.size > (i-1)) {

                var n1chbd = opAdd.liste_valeurs1.get(i - 1)
                var n2chbd = opAdd.liste_valeurs2.get(i - 1)

                var chrf2 = liste_valeurs_formulaireN2.get(i - 1)

                if (chrf2 != n1chbd.toString()) {
                    nErr1 = 0
                }
                if (chrf2 != n2chbd.toString()) {
                    nErr2 = 0
                }
            }
        }

        if (nErr1 == 0 && nErr2 == 0) {
            bOK = 2
        }

        // 4 cases resultats
        for (i in 1..4) {
             var s = ""
             var schf = ""

            if(liste_valeurs_formulaireResultat.size > i-1){
                schf = liste_valeurs_formulaireResultat.get(i-1)
            }

            if (opAdd.listeResultats.size > (i-1)){
                s = opAdd.listeResultats.get(i-1).toString()
                var sn = s.toInt()

                if (i<3) {
                    if (schf != sn.toString()) {
                        bOK = 3
                    }
                }else if (i==3) {
                    // si le 3eme chiffre du resultat est a 0 alors si c'est 0 (ou vide) ok
                    if (sn > 0) {

                        if (schf != sn.toString()) {
                            bOK = 3
                        }
                     } else {
                         if (schf != "" && schf!= "0") {
                             bOK = 3
                         }
                      }
                    }
             }

        }

        // boite resultat du haut
        val lebd = opAdd.nombre2 + opAdd.nombre1
        var sresbd = lebd.toString()
        if (sresbd == resultatBoite) {
            bOK = 0
        }

        if (resultatBoite != "") {
            if (sresbd != resultatBoite) {
                bOK = 3
            }
        } else {
            bOK = -1
        }

        return(bOK)
    }

    private fun adapteTableCalcule() : String {
        var casesFormulaire = recupereNombreCasesFormulaire()

        var casesFormulaireReponse = recupereNombreCasesFormulaireReponse()

        var s = opAdd.adapteTableCalcule(casesFormulaire,casesFormulaireReponse)
        return(s)
    }

    /**
     * Each class is shown or hidden from the column counts; unlike nettoieFormulaire, the script
     * is returned without fonctionScript.
     */
    fun adapteFormulaire() : String
    {
        // masque ou affiche les boites de saisie selon le nombre de chiffres

        var casesFormulaire = recupereNombreCasesFormulaire()
        var casesFormulaireReponse = recupereNombreCasesFormulaireReponse()

        var s = ""
        //si seulement 2 cases; on cache la 3eme case nombre et l'eventuelle case resultat
         if (casesFormulaire == 2) {

             s += scriptModifieElementsParClasse("3chiffres_cache", listOf(), listOf("cache"))
             s += scriptModifieElementsParClasse("4chiffres_resultat_cache",
                listOf(),
                listOf("cache")
             )
             if (casesFormulaireReponse == 3) {
                s += scriptModifieElementsParClasse("3chiffres_resultat_cache",
                    listOf("cache"),
                    listOf()
                )
                s += scriptModifieElementsParClasse("3chiffres_vide_cache",
                    listOf("cache"),
                    listOf()
                )
             }else {
                s += scriptModifieElementsParClasse("3chiffres_resultat_cache",
                    listOf(),
                    listOf("cache")
                )
                s += scriptModifieElementsParClasse("3chiffres_vide_cache",
                    listOf(),
                    listOf("cache")
                )
            }
        }

        if (casesFormulaire == 3) {
            // si 3 cases nombres :
            s += scriptModifieElementsParClasse("3chiffres_cache",
                listOf("cache"),
                listOf()
            )
            s += scriptModifieElementsParClasse("3chiffres_resultat_cache",
                listOf("cache"),
                listOf()
            )
            s += scriptModifieElementsParClasse("3chiffres_vide_cache",
                listOf(),
                listOf("cache")
            )
            if (casesFormulaireReponse == 4) {
                s += scriptModifieElementsParClasse("4chiffres_resultat_cache",
                    listOf("cache"),
                    listOf()
                )
            }else {
                s += scriptModifieElementsParClasse("4chiffres_resultat_cache",
                    listOf(),
                    listOf("cache")
                )
            }
        }

        s += scriptModifieElement("tableauCalcule",caractereBidon,listOf("tableauFlex"),listOf("cache"))

        return(s)
    }

    /**
     * Hiding appends " cache" after a class name and showing removes it: "3chiffres_cache" becomes
     * "3chiffres_cache cache". replace changes every occurrence in the page.
     */
    fun adapteFormulaireString(txtHtml : String) : String
    {
        // meme adaptation que adapteFormulaire, directement sur le texte html
        var casesFormulaire = recupereNombreCasesFormulaire()
        var casesFormulaireReponse = recupereNombreCasesFormulaireReponse()

        var ss = txtHtml

        //si seulement 2 cases; on cache la 3eme case nombre et l'eventuelle case resultat
         if (casesFormulaire == 2) {

             ss= ss.replace("3chiffres_cache","3chiffres_cache cache")
             ss= ss.replace("4chiffres_resultat_cache","4chiffres_resultat_cache cache")
             if (casesFormulaireReponse == 3) {
                 // sommes a trois chiffres : on affiche les boites vertes
                 ss= ss.replace("3chiffres_resultat_cache cache","3chiffres_resultat_cache")
                 ss= ss.replace("3chiffres_vide_cache cache","3chiffres_vide_cache")
             }
            // on cache les boites vertes
             else {
                 ss= ss.replace("3chiffres_resultat_cache","3chiffres_resultat_cache cache")
                 ss= ss.replace("3chiffres_vide_cache","3chiffres_vide_cache cache")
             }
        }

        if (casesFormulaire == 3) {
            // si 3 cases nombres :
            ss= ss.replace("3chiffres_cache cache","3chiffres_cache")
            ss= ss.replace("3chiffres_resultat_cache cache","3chiffres_resultat_cache")
            // With three number columns the vide boxes are always hidden.
            ss= ss.replace("3chiffres_vide_cache","3chiffres_vide_cache cache")
            if (casesFormulaireReponse == 4) {
                ss= ss.replace("4chiffres_resultat_cache cache","4chiffres_resultat_cache")
            }
            else{
                ss= ss.replace("4chiffres_resultat_cache","4chiffres_resultat_cache cache")
            }
        }

         return (ss)
     }

}
