/*
 * Sets up the written column subtraction nombre2 − nombre1 as a step-by-step lesson.
 * setNombresSoustraction splits both numbers into digit lists, units first. effectueCalculs then
 * walks those columns and fills parallel lists of result digits, borrows and HTML comments.
 * prepareScript runs these in that order and then builds the script that fills and shapes the
 * four-column table. Each sous_etape function returns the script for one animation step of column
 * i and reads the lists at index i − 1, so effectueCalculs must have run for the current numbers
 * first.
 */
package com.sylebex.dcad.mathoperations

import android.content.res.Resources

class OperationSoustraction(resources: Resources) : OperationBase(resources) {
    var nombre1 = 0
    var nombre2 = 0
    var resultat = 0
    var etapeSoustraction = 0
    /**
     * Per-column lists filled by effectueCalculs, one entry per digit of nombre2, with the units
     * column at index 0.
     */
    var listeResultats = mutableListOf<Int>()
    var listeRetenues = mutableListOf<Int>()
    var listeCommentaires=mutableListOf<String>()
    /**
     * Set by effectueCalculs to the number of columns, which is the digit count of nombre2.
     */
    var etapeFin=0
    var pasApas=false
    val nomIstance = "op_soustraction"

    /**
     * Digits of nombre1 and nombre2, least significant first, as built by setNombresSoustraction.
     */
    var liste_valeurs1 = mutableListOf<Int>()
    var liste_valeurs2 = mutableListOf<Int>()

    fun effectueCalculs() {
        listeResultats.clear()
        listeRetenues.clear()
        listeCommentaires.clear()

        // Only the whole difference is kept here; the columns below are computed on their own from
        // the digit lists.
        resultat = nombre2 - nombre1

        var retenue = 0
        // Columns come from nombre2's digits only; a column with no matching digit of nombre1 uses
        // 0.
        for (i in 1..liste_valeurs2.size) {
            val valAdiminuer = if (liste_valeurs1.size > (i - 1)) liste_valeurs1[i - 1] else 0
            val valDiminuante=if(liste_valeurs2.size>(i-1)) liste_valeurs2[i-1] else 0
            // The borrow that the previous column recorded, which is 0 for the units column.
            val retenuePrec = if (i > 1) (if (listeRetenues.size > (i - 2)) listeRetenues[i - 2] else 0) else 0
            var resultatPartiel = valDiminuante - valAdiminuer- retenuePrec
            //Commentaires

            var comment: String = ""
            // Worked example 52 − 17: the units column gives 2 − 7 − 0 = −5, which becomes 5 with
            // borrow 1. The tens column then gives 5 − 1 − 1 = 3 with borrow 0, so listeResultats
            // is [5, 3] and reads 35.
            if (resultatPartiel < 0) {
                resultatPartiel += 10
                retenue = 1
                listeRetenues.add(retenue)

                comment =
                    mResources.getString(R.string.op_soustraction_comment1,valAdiminuer,valDiminuante) + "<BR>" +
                            mResources.getString(
                                R.string.op_soustraction_comment2, valDiminuante,valDiminuante+10,
                                valAdiminuer,resultatPartiel
                            )
                // When a borrow also came in, this text replaces the whole comment1/comment2 text;
                // comment5 is then appended in both cases.
                if (retenuePrec > 0) {
                    comment=mResources.getString(R.string.op_soustraction_comment3, valAdiminuer,
                        retenuePrec,valAdiminuer+retenuePrec,valDiminuante)+
                            mResources.getString(R.string.op_soustraction_comment4,valDiminuante,
                            valDiminuante+10,valAdiminuer+retenuePrec, resultatPartiel)
                }
                comment += mResources.getString(R.string.op_soustraction_comment5, resultatPartiel,retenue)

            } else {
                comment=mResources.getString(R.string.op_soustraction_comment6,valDiminuante, valAdiminuer, resultatPartiel)
                // As above, comment7 replaces comment6 when the previous column borrowed, before
                // comment8 is appended.
                if (retenuePrec > 0) {
                    comment=mResources.getString(R.string.op_soustraction_comment7,valAdiminuer,
                        retenuePrec,valAdiminuer+retenuePrec,valDiminuante, resultatPartiel)
                }
                retenue = 0
                listeRetenues.add(retenue)
                comment += mResources.getString(R.string.op_soustraction_comment8,
                    resultatPartiel)

            }

            listeResultats.add(resultatPartiel)
            listeCommentaires.add(comment)
        }
        etapeFin=liste_valeurs2.size
    }

    /**
     * Splits by repeated % 10 and / 10, so 305 gives [5, 0, 3]; 0 gives an empty list and so no
     * columns.
     */
    fun setNombresSoustraction(nombre_n1: Int, nombre_n2: Int) {
        nombre1 = nombre_n1
        nombre2 = nombre_n2
        liste_valeurs1.clear()
        liste_valeurs2.clear()
        var nombre_a_diminuer = this.nombre1
        while (nombre_a_diminuer != 0) {
            liste_valeurs1.add(nombre_a_diminuer % 10)
            nombre_a_diminuer /= 10
        }
        var nombre_diminuant = this.nombre2
        while (nombre_diminuant != 0) {
            liste_valeurs2.add(nombre_diminuant % 10)
            nombre_diminuant /= 10
        }
    }
    /**
     * Empties the computed and digit lists and returns a script that clears every cell and then
     * applies cacheTableauCalculeScript.
     */
    fun nouveauCalculScript():String{
       listeResultats.clear()
        listeRetenues.clear()
        liste_valeurs1.clear()
        liste_valeurs2.clear()
        val scriptFin=clearAllScript()+cacheTableauCalculeScript()
        return fonctionScript(scriptFin)
    }
    fun prepareCalculScript(nombre_n1: Int, nombre_n2: Int): String {
        var scriptFin = prepareScript(nombre_n1, nombre_n2)
         return scriptFin
    }
    /**
     * Turns on step mode and sets tempsAnimation before building the same start-up script as
     * prepareCalculScript.
     */
    fun preparePasApasScript(nombre_n1:Int,nombre_n2: Int) :String{
        pasApas=true
        etapeFin=0
        tempsAnimation = 500
        var scriptFin= prepareScript(nombre_n1, nombre_n2)
        return scriptFin
    }

    /**
     * The order matters: the digit lists must be built before effectueCalculs reads them, and both
     * before afficheTexteSoustractionScript writes the digits into the table.
     */
    private fun prepareScript(nombre_n1: Int, nombre_n2: Int): String{
        nombre1 = nombre_n1
        nombre2 = nombre_n2
        etapeSoustraction = 1
        var scriptFin = ""
        setNombresSoustraction(nombre_n1, nombre_n2)
        effectueCalculs()
        var nombreChiffres1 = nombre1.toString().toList().size
        val nbCasesCalculees = nombreChiffres1.coerceAtLeast(nombre2.toString().toList().size)
        // Counts the characters of the difference, so 35 gives 2.
        val nombreCasesSolution=((nombre2-nombre1).toString().toList().size)
        scriptFin += afficheTexteSoustractionScript()+adapteTableCalcule(nbCasesCalculees,nombreCasesSolution)

        scriptFin += clearAll_sousScript()

        val fonctionScript = fonctionScript(scriptFin)
        return fonctionScript
    }
    /**
     * Column i runs from units to the left; suffix 1 is the cell of nombre1's digit and suffix 2
     * the cell of nombre2's digit.
     */
    fun sous_etape1_i_selectChiffres(i: Int): String {
        var scriptFin = scriptModifieElement("soustraction_text" + i + "1",
            caractereBidon, listOf(), listOf<String>("selectMultipl"))
        scriptFin += scriptModifieElement("soustraction_text" + i + "2",
            caractereBidon, listOf(), listOf<String>("selectMultipl"))
        return fonctionScript(scriptFin)
    }
    /**
     * etape is 1-based and must lie between 1 and etapeFin, because it indexes listeCommentaires
     * directly.
     */
    fun scriptAjouteCommentaire(etape:Int):String{
        var scriptFin=scriptAjouteInnerHTML("commentaire",
            "<BR/>"+listeCommentaires[etape-1])
        return fonctionScript(scriptFin)
    }
    /**
     * Writes column i's borrow (0 or 1) into that column's soustraction_decimale_retenue cell.
     */
    fun sous_etape3_i_retenue1(i: Int): String {
        var scriptFin = ""
        val valeur = listeRetenues[i - 1]
        scriptFin = scriptModifieElement("soustraction_decimale_retenue" + i,
                            valeur.toString(), listOf("cache"),
                            listOf("selectMultipl", "retenue")
                        )
        return fonctionScript(scriptFin)
    }

    /**
     * Fills the same cell as sous_etape3_i_resultat, but passes "cache" in the first class list,
     * which that function leaves empty.
     */
    fun sous_etape3_i_retenue_resultat(i: Int): String {
        var scriptFin = ""
        val valeur = listeResultats[i - 1]
        scriptFin = scriptModifieElement("soustraction_resultat" + i,
                            valeur.toString(), listOf("cache"), listOf()
                        )
        return fonctionScript(scriptFin)
    }
    /**
     * Shows column i's borrow with a plus sign, for example "+1", in the soustraction_retenue
     * cell.
     */
    fun sous_etape3_i_montre_retenue(i: Int): String {
        var scriptFin = ""
        val valeur = listeRetenues[i - 1]
        scriptFin = scriptModifieElement("soustraction_retenue" + i,
                            "+" + valeur.toString(), listOf("cache"),
                            listOf("retenue", "selectMultipl")
                        )
        return fonctionScript(scriptFin)
    }

    fun sous_etape3_i_resultat(i: Int): String {
        var scriptFin = ""
        val uneValeur = listeResultats[i - 1]


        scriptFin = scriptModifieElement("soustraction_resultat" + i,
                            uneValeur.toString(), listOf(), listOf()
                        )

        return fonctionScript(scriptFin)
    }

    fun sous_etape4_i_deselectChiffres(i: Int): String {
        var scriptFin = ""
        // The table has only four digit columns, so cells past column 4 are skipped. From column 2
        // on, the borrow cell of the previous column is also deselected.
        if (i < 5) {
            scriptFin = scriptModifieElement("soustraction_text" + i + "1",
                caractereBidon, listOf("selectMultipl"), listOf())
            scriptFin += scriptModifieElement("soustraction_text" + i + "2",
                caractereBidon, listOf("selectMultipl"), listOf())
            scriptFin += scriptModifieElement("soustraction_decimale_retenue" + i,
                caractereBidon, listOf("selectMultipl"), listOf())
        }
        if (i > 1) {
            scriptFin += scriptModifieElement("soustraction_retenue" + (i - 1),
                caractereBidon, listOf("selectMultipl"), listOf())
        }
        return fonctionScript(scriptFin)
    }

    public fun clearAllScript(): String {
        var scriptFin = clearAll_sousScript()


        val fonctionScript = fonctionScript(scriptFin)
        return fonctionScript

    }

    /**
     * Blanks the comment, the four borrow cell pairs and the five result cells. It then resets the
     * digit cells of the four columns, giving each its nomRangparEtape class, and resets their
     * borrow cells.
     */
    private fun clearAll_sousScript(): String {
        var scriptFin = ""

        //Le commentaire, les résultats et les retenues
        scriptFin+=scriptModifieElement("commentaire",
            "", listOf(), listOf()
        )

        for (i in 1..5) {
            if (i < 5) {
                scriptFin += scriptModifieElement("soustraction_retenue" + (i),
                    "", listOf("bleu", "retenue"), listOf("cache")
                )
                scriptFin += scriptModifieElement("soustraction_decimale_retenue" + (i),
                    "", listOf("bleu", "retenue"), listOf("cache")
                )
            }
            val idElementBas = "soustraction_resultat" + i
            scriptFin += scriptModifieElement(idElementBas, "", listOf(), listOf()
            )
        }
        //Les textes avec zones de saisie grisées
        for (i in 1..4) {
            var nomRang = nomRangparEtape(i)
            scriptFin += scriptModifieElement("soustraction_text" + i + "1",
                caractereBidon, listOf("selectMultipl"), listOf(nomRang), "deselect")
            scriptFin += scriptModifieElement("soustraction_text" + i + "2",
                caractereBidon, listOf("selectMultipl"), listOf(nomRang), "deselect")
            scriptFin += scriptModifieElement("soustraction_decimale_retenue" + i,
                caractereBidon, listOf("selectMultipl"), listOf(), "deselect")
            if (i > 1) {
                scriptFin += scriptModifieElement("soustraction_retenue" + (i - 1),
                    caractereBidon, listOf("selectMultipl"), listOf(), "deselect")
            }
        }
        return scriptFin

    }

    /**
     * Applies cellulevide to row l4 through the second class list when the difference has fewer
     * than 4 characters, and through the first list otherwise. Row l5 always receives it through
     * the second list.
     */
    fun adapteTableCalcule(nombreCases:Int,nombreCasesSolution:Int):String{
        var scriptFin=""
        val nClasseLigne="l4"
      scriptFin =
            if (nombreCasesSolution < 4) scriptModifieElementsParClasse(nClasseLigne, listOf(),
                listOf(
                    "cellulevide")) else scriptModifieElementsParClasse(
                nClasseLigne, listOf(
                    "cellulevide"), listOf())

        scriptFin += scriptModifieElementsParClasse("l5", listOf(), listOf(
            "cellulevide"))

        return scriptFin

    }
    /**
     * Walks the four columns from the left so that leading zeros stay blank. afficheZero turns 1
     * at the first non-zero digit, and every later zero is then shown as "0". For 305, column 4 is
     * blank, then come 3, "0" and 5; the number 0 leaves every cell blank.
     */
    private fun afficheTexteSoustractionScript():String{
        var scriptFin =
            scriptModifieElement("tableauCalcule", caractereBidon,
                listOf<String>("cache"), listOf("tableauFlex"))
        var afficheZero=0
        for (i in 4 downTo 1) {
            val idElementHaut: String = "soustraction_text" + i + "1"
            val tailleListe1 = liste_valeurs1.size
            var valeur1: String
            if (tailleListe1 > (i - 1)) {
                var uneValeur1 = liste_valeurs1[i - 1]
                if (uneValeur1 > 0) {
                    valeur1 = uneValeur1.toString()
                    afficheZero=1
                } else {
                    valeur1 = if (afficheZero==1) "0" else ""
                }
            } else {
                valeur1 = ""
            }
            scriptFin += scriptModifieElement(idElementHaut, valeur1, listOf(), listOf("bleu"))
        }
        afficheZero=0
        for (i in 4 downTo 1) {
            val idElementHaut: String = "soustraction_text" + i + "2"
            val tailleListe2 = liste_valeurs2.size
            var valeur2: String
            if (tailleListe2 > (i - 1)) {
                var uneValeur2 = liste_valeurs2[i - 1]
                if (uneValeur2 > 0) {
                    valeur2 = uneValeur2.toString()
                    afficheZero=1
                } else {
                    valeur2 = if (afficheZero==1) "0" else ""
                }
            } else {
                valeur2 = ""
            }
            scriptFin += scriptModifieElement(idElementHaut, valeur2, listOf(), listOf("bleu"))
        }
        return scriptFin

    }

}
