/*
 * Models a column-by-column addition of two integers and produces script text that drives its
 * step-by-step display. setNombresAddition splits each operand into digits, units first, and
 * effectueCalculs walks five columns to fill parallel lists of result digits, carries and
 * per-column comments. prepareScript runs those two in that order and then builds the initial
 * display script. Each sous_etape method returns a fragment for one column, numbered from 1 at the
 * units, and reads the lists at etape - 1. Every fragment is made by concatenating strings from
 * the inherited script helpers and wrapping them with fonctionScript.
 */
package com.sylebex.dcad.mathoperations

import android.content.res.Resources
import android.util.Log
import kotlin.math.floor

class OperationAddition(resources: Resources) : OperationBase(resources) {
    val TAG = "OPADD"
    /**
     * Digits of nombre1, units first: 305 becomes [5, 0, 3], and 0 gives an empty list.
     */
    var liste_valeurs1: MutableList<Int> = ArrayList()
    var liste_valeurs2: MutableList<Int> = ArrayList()
    /**
     * Index k holds the carry out of column k + 1, or 0 when there is none; effectueCalculs reads
     * it back as the incoming carry of the next column.
     */
    var listeRetenues: MutableList<Int> = ArrayList()
    /**
     * Result digit of each column after its carry is removed, indexed like listeRetenues.
     */
    var listeResultats: MutableList<Int> = ArrayList()
    /**
     * One localized explanation per column, which scriptAjouteCommentaire shows.
     */
    var listeCommentaires: MutableList<String> = ArrayList()
    var nombre1 = 0
    var nombre2 = 0
    var resultat = 0
    var etapeAddition // etape en cours
            = 0
    /**
     * effectueCalculs sets this to the digit count of the sum, e.g. 3 for 47 + 85 = 132.
     */
    var etapeFin // nombre max d'étape
            = 0
    /**
     * Set by preparePasApasScript; prepareCalculScript leaves it as it is.
     */
    var pasApas = false
    /**
     * Computes exactly five columns, so digits beyond the fifth are not handled, and a digit
     * missing from the shorter operand counts as 0. Trace for 47 + 85: column 1 gives 7 + 5 = 12,
     * so result 2 and carry 1; column 2 gives 4 + 8 + 1 = 13, so result 3 and carry 1; column 3
     * gives 0 + 0 + 1 = 1 with no new carry; columns 4 and 5 give 0. setNombresAddition must run
     * first.
     */
    fun effectueCalculs() {
        var tempadd: String
        var tempadd2: String
        var chiffre2: Int
        var retenuePrec: Int
        var nouvelleRetenue: Int
        var somme: Int
        var chiffre1: Int
        listeCommentaires.clear()
        listeResultats.clear()
        listeRetenues.clear()
        resultat = nombre1 + nombre2
        for (curseur in 1..5) {
            chiffre1 = 0
            chiffre2 = 0
            retenuePrec = 0
            if (liste_valeurs1.size > curseur - 1) {
                chiffre1 = liste_valeurs1[curseur - 1]
            }
            if (liste_valeurs2.size > curseur - 1) {
                chiffre2 = liste_valeurs2[curseur - 1]
            }
            // Column 1 has no incoming carry; each later column reads the carry appended by the
            // previous pass of this loop.
            if (curseur > 1) {
                if (listeRetenues.size > curseur - 2) {
                    retenuePrec = listeRetenues[curseur - 2]
                }
            }
            somme = chiffre1 + chiffre2 + retenuePrec
            // The sum passed here already includes the incoming carry.
            tempadd = mResources.getString(R.string.op_addition_comment1, chiffre2, chiffre1, somme)
            if (retenuePrec > 0) {
                tempadd = mResources.getString(R.string.op_addition_comment2, retenuePrec) + tempadd
            }
            if (somme >= 10) {
                // With digits from 0 to 9 and an incoming carry of at most 1, the sum is at most
                // 19, so this carry is 1 and the kept digit is somme - 10.
                nouvelleRetenue = floor(somme.toDouble() / 10).toInt()
                tempadd2 = mResources.getString(R.string.op_addition_comment3, somme - nouvelleRetenue * 10, nouvelleRetenue)
                tempadd = tempadd + tempadd2
                listeRetenues.add(nouvelleRetenue)
                somme = somme - nouvelleRetenue * 10
            } else {
                tempadd2 = mResources.getString(R.string.op_addition_comment4, somme)
                tempadd = tempadd + tempadd2
                listeRetenues.add(0)
            }
            // A column made only of a carry, such as column 3 of 47 + 85, replaces the whole
            // comment built above with a single carry message. This also applies to an inner
            // column where both digits are 0.
            if (chiffre1 == 0 && chiffre2 == 0 && retenuePrec > 0) {
                tempadd = mResources.getString(R.string.op_addition_comment5, retenuePrec)
            }
            listeResultats.add(somme)
            listeCommentaires.add(tempadd)
        }
        // etapeFin counts the characters of the whole sum (3 for 132), not the five computed
        // columns.
        tempadd = (nombre1 + nombre2).toString()
        etapeFin = tempadd.toList().size
        Log.d(TAG, "tempadd : $tempadd")
    }

    /**
     * Stores both operands and rebuilds both digit lists with repeated % 10 and / 10, so an
     * operand of 0 leaves its list empty.
     */
    fun setNombresAddition(nombre_n1: Int, nombre_n2: Int) {
        // on sépare nos valeurs pour chaque chiffre
        var nombre_n1 = nombre_n1
        var nombre_n2 = nombre_n2
        nombre1 = nombre_n1
        nombre2 = nombre_n2
        liste_valeurs1.clear()
        liste_valeurs2.clear()
        while (nombre_n1 != 0) {
            val unite = nombre_n1 % 10
            nombre_n1 /= 10
            liste_valeurs1.add(unite)
        }
        while (nombre_n2 != 0) {
            val unite = nombre_n2 % 10
            nombre_n2 /= 10
            liste_valeurs2.add(unite)
        }
    }

    /**
     * Empties results, carries and digit lists, but not listeCommentaires or nombre1 and nombre2.
     * It then puts the already wrapped clearing script and the unwrapped table-hiding fragment
     * inside one outer fonctionScript call.
     */
    fun nouveauCalculScript(): String {
        var script: String
        listeResultats.clear()
        listeRetenues.clear()
        liste_valeurs1.clear()
        liste_valeurs2.clear()
        script = ""
        script += clearAllScript()
        script += cacheTableauCalculeScript()
        script = fonctionScript(script)
        return script
    }

    fun prepareCalculScript(
            nombre_n1: Int,
            nombre_n2: Int): String {

        return prepareScript(nombre_n1, nombre_n2)

    }

    fun preparePasApasScript(
            nombre_n1: Int,
            nombre_n2: Int): String {

        // The etapeFin reset below is overwritten when prepareScript calls effectueCalculs.
        pasApas = true
        etapeFin = 0
        return prepareScript(nombre_n1, nombre_n2)
    }

    private fun prepareScript(
            nombre_n1: Int,
            nombre_n2: Int): String {

        var script = ""
        nombre1 = nombre_n1
        nombre2 = nombre_n2
        // The step counter restarts at the units column.
        etapeAddition = 1
        // The digit lists must be filled before effectueCalculs and afficheTexteAdditionScript,
        // because both read them.
        setNombresAddition(nombre_n1, nombre_n2)
        effectueCalculs()
        script += afficheTexteAdditionScript()
        // Width of the wider operand in characters, e.g. 3 for 47 and 185.
        val maxi : Int = if(nombre_n1.toString().toList().size>nombre_n2.toString().toList().size){
            nombre_n1.toString().toList().size
        } else{
            nombre_n2.toString().toList().size
        }
        script += adapteTableCalcule(maxi,
                (nombre_n1 + nombre_n2).toString().toList().size)
        // Added after the digits are written: it empties the comment, result and carry cells and
        // gives every digit cell its rank class again.
        script += clearAll_addScript()
        script = fonctionScript(script)
        return script
    }

    fun clearAllScript(): String {
        var script = ""
        script += clearAll_addScript()
        script = fonctionScript(script)
        return script
    }

    /**
     * Marks column etape with the selectMultipl class list: its two operand digits and, when etape
     * > 1, carry cell etape - 1, which sits above this column. sous_etape4_i_deselectChiffres
     * handles the same cells with the lists swapped.
     */
    fun sous_etape1_i_selectChiffres(etape: Int): String {
        var carac: String
        var script: String
        script = ""
        if (etape > 1 && listeRetenues.size >= etape - 1) {
            carac = "addition_retenue"
            carac += (etape - 1).toString()
            script += scriptModifieElement(carac, caractereBidon,
                    listOf(), listOf("selectMultipl"))
        }
        carac = "addition_text"
        carac += etape.toString()
        carac += "1"
        script += scriptModifieElement(carac, caractereBidon,
                listOf(), listOf("selectMultipl"))
        carac = "addition_text"
        carac += etape.toString()
        carac += "2"
        script += scriptModifieElement(carac, caractereBidon,
                listOf(), listOf("selectMultipl"))
        script = fonctionScript(script)
        return script
    }

    fun scriptAjouteCommentaire(etape: Int): String {
        var script: String
        // etape must be between 1 and 5 once effectueCalculs has run. The text is appended after a
        // line break, so earlier comments stay.
        script = scriptAjouteInnerHTML("commentaire", "<BR/>" + listeCommentaires[etape - 1])
        script = fonctionScript(script)
        return script
    }

    fun sous_etape3_i_retenue(etape: Int): String {
        var carac: String
        var script: String
        script = ""
        carac = "addition_resultat"
        carac += etape.toString()
        // Shows the column sum before the carry is split off, so a stored digit 2 appears as "12".
        // This equals the real sum only in columns that produced a carry.
        script += scriptModifieElement(carac, (listeResultats[etape - 1] + 10).toString(), listOf(), listOf())
        script = fonctionScript(script)
        return script
    }

    fun sous_etape3_i_resultatAvecRetenue(etape: Int): String {
        var carac: String
        var script: String
        script = ""
        carac = "addition_retenue"
        carac += etape.toString()
        // The carry out of column etape is written as "+ 1" into carry cell etape, which
        // clearAll_addScript ties to column etape + 1. The class lists here are swapped from the
        // ones clearAll_addScript uses for that cell.
        script += scriptModifieElement(carac, "+" + " " + listeRetenues[etape - 1].toString(), listOf("cache"), listOf("retenue"))
        carac = "addition_resultat"
        carac += etape.toString()
        script += scriptModifieElement(carac, listeResultats[etape - 1].toString(), listOf(""), listOf(""))
        script = fonctionScript(script)
        return script
    }

    fun sous_etape3_i_resultatSansRetenue(etape: Int): String {
        var carac: String
        var script: String
        script = ""
        carac = "addition_resultat"
        carac += etape.toString()
        script += scriptModifieElement(carac, listeResultats[etape - 1].toString(), listOf(), listOf())
        script = fonctionScript(script)
        return script
    }

    fun sous_etape4_i_deselectChiffres(etape: Int): String {
        var carac: String
        var script: String
        script = ""
        // Operand digit cells exist only for columns 1 to 4; column 5 holds only a carry and a
        // result.
        if (etape < 5) {
            carac = "addition_text"
            carac += etape.toString()
            carac += "1"
            script += scriptModifieElement(carac, caractereBidon,
                    listOf("selectMultipl"), listOf())
            carac = "addition_text"
            carac += etape.toString()
            carac += "2"
            script += scriptModifieElement(carac, caractereBidon,
                    listOf("selectMultipl"), listOf())
        }
        if (etape > 1) {
            carac = "addition_retenue"
            carac += (etape - 1).toString()
            script += scriptModifieElement(carac, caractereBidon,
                    listOf("selectMultipl"), listOf())
        }
        script = fonctionScript(script)
        return script
    }

    /**
     * First gives tableauCalcule the class lists of cacheTableauCalculeScript, swapped, then fills
     * the operand cells. Not wrapped; prepareScript wraps it.
     */
    private fun afficheTexteAdditionScript(): String {
        var carac = ""
        var script: String
        var val1: Int
        var val2: Int
        var texte1: String
        var texte2: String
        // une fois un chiffre non nul affiché, les zéros suivants sont affichés
        var afficheVal1 = false
        var afficheVal2 = false
        script = ""
        carac += "tableauCalcule"
        script += scriptModifieElement(carac, caractereBidon, listOf("cache"), listOf("tableauFlex"))
        // Columns run from 4 down to the units so that the flags can blank leading zeros. For 105,
        // column 4 is empty, column 3 shows 1, column 2 shows 0 and column 1 shows 5.
        for (i in 4 downTo 1) {
            carac = "addition_text"
            carac += i.toString()
            carac += "1"
            texte1 = ""
            if (liste_valeurs1.size > i - 1) {
                val1 = liste_valeurs1[i - 1]
                if (val1 > 0) {
                    texte1 = val1.toString()
                    afficheVal1 = true
                } else if (afficheVal1) {
                    texte1 = "0"
                }
            }
            script += scriptModifieElement(carac, texte1, listOf(), listOf())
            carac = "addition_text"
            carac += i.toString()
            carac += "2"
            texte2 = ""
            if (liste_valeurs2.size > i - 1) {
                val2 = liste_valeurs2[i - 1]
                if (val2 > 0) {
                    texte2 = val2.toString()
                    afficheVal2 = true
                } else if (afficheVal2) {
                    texte2 = "0"
                }
            }
            script += scriptModifieElement(carac, texte2, listOf(), listOf())
        }
        return script
    }

    private fun clearAll_addScript(): String {
        var carac = ""
        var script = ""
        var rang: String
        carac += "commentaire"
        script += scriptModifieElement(carac, "", listOf(), listOf())
        // Five result cells but only four carry cells, since the carry out of column 5 has no
        // cell.
        for (i in 1..5) {
            if (i < 5) {
                carac = "addition_retenue"
                carac += i.toString()
                script += scriptModifieElement(carac, "", listOf("retenue"), listOf("cache"))
            }
            carac = "addition_resultat"
            carac += i.toString()
            script += scriptModifieElement(carac, "", listOf(), listOf())
        }
        for (i in 1..4) {
            // Carry cell i - 1 gets the rank class of column i, where that carry is added.
            rang = nomRangparEtape(i)
            carac = "addition_text"
            carac += i.toString()
            carac += "1"
            script += scriptModifieElement(carac, caractereBidon,
                    listOf("selectMultipl"), listOf(rang), "deselect")
            carac = "addition_text"
            carac += i.toString()
            carac += "2"
            script += scriptModifieElement(carac, caractereBidon,
                    listOf("selectMultipl"), listOf(rang), "deselect")
            if (i > 1) {
                carac = "addition_retenue"
                carac += (i - 1).toString()
                script += scriptModifieElement(carac, caractereBidon,
                        listOf("selectMultipl"), listOf(rang), "deselect")
            }
        }
        return script
    }

    /**
     * Sets cellulevide on the classes l3, l4 and l5 by the digit count of the sum. Below each
     * threshold the class goes in the second list, otherwise in the first. For 47 + 85 = 132, l3
     * gets the first form, and l4 and l5 get the second.
     */
    fun adapteTableCalcule(
            nombreCases: Int,
            nombreCasesSolution: Int
    ): String {
        var script: String
        var carac: String
        script = ""
        carac = ""
        if (nombreCasesSolution < 3) {
            carac += "l3"
            script += scriptModifieElementsParClasse(carac, listOf(), listOf("cellulevide"))
        } else {
            carac += "l3"
            script += scriptModifieElementsParClasse(carac, listOf("cellulevide"), listOf())
        }
        carac = ""
        if (nombreCasesSolution < 4) {
            carac += "l4"
            script += scriptModifieElementsParClasse(carac, listOf(), listOf("cellulevide"))
        } else {
            carac += "l4"
            script += scriptModifieElementsParClasse(carac, listOf("cellulevide"), listOf())
        }
        carac = ""
        if (nombreCasesSolution < 5) {
            carac += "l5"
            script += scriptModifieElementsParClasse(carac, listOf(), listOf("cellulevide"))
        } else {
            carac += "l5"
            script += scriptModifieElementsParClasse(carac, listOf("cellulevide"), listOf())
        }
        return script
    }

}
