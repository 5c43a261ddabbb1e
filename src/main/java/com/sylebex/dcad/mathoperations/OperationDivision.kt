/*
 * Works an integer long division digit by digit and turns each step into script strings that fill
 * a grid of cells showing the dividend, the quotient, the partial products and the remainders.
 * prepareScript stores the operands. effectueCalculs then precomputes parallel per-step lists of
 * partial dividends, quotient digits, products, remainders and localized comments, and the
 * sous_etape methods replay one step at a time by index. The ligneCourante counter is shared:
 * effectueCalculs uses it to count non-zero steps and then resets it to 0, and sous_etape5
 * advances it as the display moves down a row. For one step i, the calls run from sous_etape1 to
 * sous_etape5, since methods 4 and 5 both draw on row ligneCourante+1 and only 5 increments it.
 */
package com.sylebex.dcad.mathoperations

import android.content.res.Resources
import android.util.Log
import com.sylebex.dcad.R

public class OperationDivision : OperationBase{

    public val TAG: String= "OPDIV"

    public var pasApas: Boolean = false
    public var etapeDivision: Int = 0
    public var colonneCourante: Int = 0
    /**
     * Number of integer steps, one per dividend digit; steps at or beyond this count bring down a
     * 0 for decimals.
     */
    public var etapeFinDivision: Int = 0
    public var nombreDecimales: Int = 0
    /**
     * Total step count including decimal steps; it stays at 0 when no decimal step was run.
     */
    public var etapeFinDivisionDecimales: Int = 0

    public var dividende: Int = 0
    public var diviseur: Int = 1
    public var resultatQuotient: Int = 0
    public var resultatReste: Int = 0
    /**
     * During effectueCalculs this counts the steps whose quotient digit was non-zero; afterwards
     * it is the display row that sous_etape5 advances.
     */
    public var ligneCourante: Int = 0
    /**
     * This list, the two after it, listeCommentaires and listeResultatsMultiplicationsPartiels
     * each get one entry per step, so index i-1 describes step i.
     */
    public var listeDividencesPartiels: MutableList<Int> = mutableListOf<Int>()
    public var liste_restes: MutableList<Int> = mutableListOf<Int>()
    public var listeResultatsPartiels: MutableList<Int> = mutableListOf<Int>()
    public var listeCommentaires: MutableList<String> = mutableListOf<String>()

    public var listeNombresDividende: MutableList<Int> = mutableListOf()
    public var listeNombresDiviseur: MutableList<Int> = mutableListOf()

    public var listeResultatsMultiplicationsPartiels: MutableList<Int> = mutableListOf()

    constructor(resources: Resources) : super(resources) {
    }

    public fun clearAllEtAfficheNombres(): String {
        return fonctionScript(this.clearAll_divScript() + this.afficheTexteDivisionScript())
    }

    public fun preparePasApasScript(nombre_n1: Int, nombre_n2: Int): String {
        pasApas = true

        return prepareScript(nombre_n1, nombre_n2)
    }

    public fun prepareCalculScript(nombre_n1: Int, nombre_n2: Int): String {
        return prepareScript(nombre_n1, nombre_n2)
    }

    /**
     * Resets the step counters before setNombresDivision and effectueCalculs, so the returned
     * script redraws the grid from freshly computed lists.
     */
    private fun prepareScript(nombre_n1: Int, nombre_n2: Int): String {
        var action = ""

        dividende = 0
        diviseur = 1
        etapeDivision = 1
        etapeFinDivision = 0
        etapeFinDivisionDecimales = 0
        ligneCourante = 0

        setNombresDivision(nombre_n1,nombre_n2)
        effectueCalculs()

        action = this.clearAll_divScript() + this.afficheTexteDivisionScript()

        return fonctionScript(action)
    }

    /**
     * Empties the operands and most step lists, then clears the grid and appends
     * cacheTableauCalculeScript; a prepare call is needed before stepping again.
     */
    public fun nouveauCalculScript(): String {
        var action = ""

        listeNombresDividende.clear()
        listeDividencesPartiels.clear()

        dividende = 0
        diviseur = 1
        etapeDivision = 1
        ligneCourante = 0

        liste_restes.clear()
        listeResultatsPartiels.clear()
        listeCommentaires.clear()

        action = this.clearAllScript() + this.cacheTableauCalculeScript()

        return fonctionScript(action)
    }

    public fun setNombresDivision(nombre_n1: Int, nombre_n2: Int) {
        listeNombresDividende.clear()

        dividende=nombre_n1
        diviseur=nombre_n2

        // A zero divisor is replaced by 1, so the divisions that follow never divide by zero.
        if (diviseur == 0)
            diviseur = 1

        // digits of the dividend, most significant first
        var temp: Int = nombre_n1
        // Example: 157 yields [7,5,1] before reversing to [1,5,7]; a dividend of 0 leaves the list
        // empty.
        while (temp != 0) {
            listeNombresDividende.add(temp % 10)
            temp = temp / 10
        }
        listeNombresDividende.reverse()

        Log.d("OP_DIV", "nombres : "+nombre_n1 + " / " + nombre_n2)

    }

    public fun effectueCalculs() {

        listeResultatsMultiplicationsPartiels.clear()
        listeDividencesPartiels.clear()
        liste_restes.clear()
        listeResultatsPartiels.clear()
        listeCommentaires.clear()

        etapeFinDivision = 0
        etapeFinDivisionDecimales = 0
        ligneCourante=0
        resultatQuotient = 0
        resultatReste = 0

        if (!testeDivisionValide()) return

        // A dividend of 0 produces no steps, and the quotient and remainder stay 0.
        if (dividende == 0) return

        var compte1: Int=0
        var nombreTemp: Int = 0
        var dividendePartiel: Int = 0

        // Example: 157 / 12 gives quotient 13 and remainder 1; the step loop below reaches the
        // same digits on its own.
        resultatQuotient = Math.floor(dividende.toDouble() / diviseur).toInt()
        resultatReste = dividende % diviseur

        val listeDividende = ArrayList(listeNombresDividende)
        etapeFinDivision = listeNombresDividende.size

        // Each pass takes the leading digit and carries the previous remainder forward. For 157 /
        // 12 the partial dividends are 1, 15 and 37, the quotient digits 0, 1 and 3, and the
        // remainders 1, 3 and 1.
        while(listeDividende.size >0) {

            nombreTemp=listeDividende.get(0)
            listeDividende.removeAt(0)

            dividendePartiel=traiteNombreDividendeTemp(nombreTemp,dividendePartiel,compte1)
            compte1++

        }

        if (nombreDecimales > 0) {
            // liste_restes holds at least one entry here, because a non-zero dividend has at least
            // one digit. Decimal steps run only when the integer remainder is non-zero.
            if (liste_restes.get(liste_restes.size - 1) != 0) {

                val taille_liste=liste_restes.size

                // Each call appends exactly one remainder, so this loop runs nombreDecimales extra
                // steps, each bringing down a 0.
                while(liste_restes.size < taille_liste+nombreDecimales) {

                    dividendePartiel=traiteNombreDividendeTemp(0,dividendePartiel,compte1)
                    compte1++
                }
                etapeFinDivisionDecimales=compte1
            }
        }

        // Reset so that the display steps start drawing from row 0.
        ligneCourante=0

        Log.d(TAG, "eff calc : " + listeResultatsPartiels)

    }

    /**
     * Performs one long-division step. The running remainder times ten plus the brought-down digit
     * forms the partial dividend, and the quotient digit, product and remainder are appended to
     * the shared lists. It returns the remainder to carry into the next step.
     */
    private fun traiteNombreDividendeTemp(nombreTemp:Int, dividendeTemp:Int, compte1:Int): Int {
        var dividendePartiel: Int
        var commentaire_calcul_partiel: String
        var dividendePartielRetour: Int

            dividendePartiel = 10 * dividendeTemp + nombreTemp
            listeDividencesPartiels.add(dividendePartiel)

            commentaire_calcul_partiel = mResources.getString(R.string.op_division_comment1, nombreTemp)

            // Later checks overwrite earlier ones. The decimal-step text therefore wins over the
            // first-step text, which wins over the text used after a non-zero digit.
            if (ligneCourante > 0)
                commentaire_calcul_partiel = mResources.getString(R.string.op_division_comment2, nombreTemp)

            if (compte1 == 0)
                commentaire_calcul_partiel = mResources.getString(R.string.op_division_comment3, nombreTemp)

            if (compte1 >= etapeFinDivision)
                commentaire_calcul_partiel = mResources.getString(R.string.op_division_comment4)

            // Example: a partial dividend of 37 with divisor 12 gives digit 3, product 36 and
            // remainder 1, which becomes the next carry.
            if (dividendePartiel >= diviseur) {
                val chiffreQuotient = Math.floor(dividendePartiel.toDouble() / diviseur).toInt()
                val resteTemp: Int = dividendePartiel % diviseur
                val nombreMultip = diviseur * chiffreQuotient

                listeResultatsMultiplicationsPartiels.add(nombreMultip)

                commentaire_calcul_partiel +=
                    mResources.getString(R.string.op_division_comment5, dividendePartiel,chiffreQuotient,diviseur,nombreMultip)

                commentaire_calcul_partiel +=
                    mResources.getString(R.string.op_division_comment6, chiffreQuotient)

                commentaire_calcul_partiel +=
                    mResources.getString(R.string.op_division_comment7, dividendePartiel,nombreMultip,resteTemp)

                liste_restes.add(resteTemp)
                listeResultatsPartiels.add(chiffreQuotient)

                ligneCourante +=1

                dividendePartielRetour = resteTemp
            } else {

                // When the divisor does not fit, the quotient digit and the product are 0 and the
                // whole partial dividend is carried forward unchanged.
                commentaire_calcul_partiel +=
                    mResources.getString(R.string.op_division_comment8, dividendePartiel,diviseur)

                if (ligneCourante > 0)
                    commentaire_calcul_partiel += mResources.getString(R.string.op_division_comment9)

                listeResultatsPartiels.add(0)
                listeResultatsMultiplicationsPartiels.add(0)
                liste_restes.add(dividendePartiel)

                dividendePartielRetour = dividendePartiel
            }

        listeCommentaires.add(commentaire_calcul_partiel)

        return dividendePartielRetour
    }

    public fun scriptAjouteCommentaire(etape: Int): String {
        // etape is 1-based, so step 1 reads the first comment.
        val commentaire=listeCommentaires.get(etape-1)

        val action=this.scriptAjouteInnerHTML("commentaire","<BR/>"+commentaire)

        return fonctionScript(action)
    }

    public fun testeDivisionValide(): Boolean {
        return diviseur != 0
    }

    public fun clearAllScript() : String {
        return fonctionScript(clearAll_divScript())
    }

    public fun clearAll_divScript(): String {
        var action = ""

        action += this.scriptModifieElement("commentaire", "", listOf(), listOf())

        action += this.scriptModifieElement("division_text_quotient", "", listOf(), listOf())

        // Clears an 8 by 8 grid of remainder cells and dividend cells 1 to 8, passing
        // selectMultipl for each.
        for (ligne in 1..8) {
            action += this.scriptModifieElement("division_text_dividende"+ligne, "", listOf("selectMultipl"), listOf())

            for (col in 1..8)
                action += this.scriptModifieElement("division_text_reste"+ligne+col, "&nbsp;", listOf("selectMultipl"), listOf())
        }
        for (lign in 1..8) {
            for (col in 0..8)
                action += this.scriptModifieElement("division_text_moins"+lign+col, "&nbsp;", listOf("bordbasmoins","bleu"), listOf())

            // The "00" cell holds the minus sign when a partial product starts in column 0.
            action += this.scriptModifieElement("division_text_moins"+lign+"00", "&nbsp;", listOf("bordbasmoins"), listOf())
        }

        // Rows 4 to 8 get cache here; sous_etape5 passes cache in the opposite list once the
        // division goes past three rows.
        for (cpt in 4..8) {
            action +=this.scriptModifieElement("lignemoins"+cpt, this.caractereBidon,listOf(),listOf("cache"))
            action +=this.scriptModifieElement("lignereste"+cpt, this.caractereBidon,listOf(),listOf("cache"))
        }
        return action
    }

    public fun sous_etape1_i_selectChiffres(i: Int) : String {

        val action = this.scriptModifieElement("division_text_dividende"+ i,this.caractereBidon,listOf(),listOf("selectMultipl"))

        return fonctionScript(action)
    }

    public fun sous_etape2_i_ajouteChiffreDividende(i: Int) : String {
        // Indexes past the dividend digits are decimal steps, which bring down a 0.
        var chiffreDividende: Int = if(i-1 < listeNombresDividende.size) {
                listeNombresDividende[i-1] } else { 0 }

        // The digit goes into row ligneCourante, column i, next to the remainder that the previous
        // sous_etape5 drew in column i-1 of that row.
        var action = this.scriptModifieElement("division_text_reste"+ligneCourante+i,chiffreDividende.toString(),listOf(),listOf("selectMultipl"))

        return fonctionScript(action)
    }

    public fun scriptAjouteVirguleQuotient(etape: Int) : String {

        var action = ""

            action =this.scriptAjouteInnerHTML("division_text_quotient",",")

        return fonctionScript(action)
    }

    public fun sous_etape3_i_ajouteChiffreQuotient(i: Int): String {

        var action = ""
        var quotient = listeResultatsPartiels[i-1]

        // Leading zero quotient digits are skipped until a row has been drawn or a non-zero digit
        // appears; for 157 / 12 the first digit 0 is not shown.
        if(ligneCourante > 0 || quotient > 0) {
            action =this.scriptAjouteInnerHTML("division_text_quotient",quotient.toString())
        }

        return fonctionScript(action)
    }

    public fun sous_etape4_i_ajouteMultiplicationPartielle(i: Int): String {
        var multiplication = listeResultatsMultiplicationsPartiels[i-1]

        // The product is drawn one row below the current one, with its last digit in column i.
        var action =this.decoupeNombreMultiplicationPartielleScript(multiplication, ligneCourante+1, i)

        return fonctionScript(action)
    }

    public fun sous_etape5_i_ajouteReste(i: Int): String {

        // The remainder goes on the same row as the product, with its last digit in column i; the
        // increment then moves later steps down.
        var action =
            this.decoupeNombreDividencePartielScript(liste_restes[i-1], ligneCourante+1, i)

        ligneCourante+=1

        if(ligneCourante>3) {
            action +=this.scriptModifieElement("lignemoins"+ligneCourante,this.caractereBidon ,listOf("cache"),listOf())
            action +=this.scriptModifieElement("lignereste"+ligneCourante,this.caractereBidon,listOf("cache"),listOf())
        }
        return fonctionScript(action)
    }

    public fun decoupeNombreMultiplicationPartielleScript(nombre: Int, ligne: Int, colonne: Int): String {
        var action: String = ""
        if (ligne==0)  return action

        val chaineNbre = nombre.toString().toList()

        // the last digit lands in column "colonne"
        for (i in 0..chaineNbre.size-1) {
            var nom_element = "division_text_moins"+ligne+(colonne-(chaineNbre.size-1)+i)

            var valeur = chaineNbre[i].toString()

            if(i==0) {
                var nom_element_signe: String = ""

                if((colonne-(chaineNbre.size-1)+i) == 0) {
                    nom_element_signe = "division_text_moins"+ligne+"00"
                }

                if((colonne-(chaineNbre.size-1)+i) > 0) {
                    nom_element_signe = "division_text_moins"+ligne+(colonne-(chaineNbre.size-1)+i-1)
                }
                action +=this.scriptModifieElement(nom_element_signe,"-", listOf(),listOf())
            }

            action +=this.scriptModifieElement(nom_element,valeur, listOf(),listOf("bordbasmoins","bleu"))
         }
        return action
    }

    public fun decoupeNombreDividencePartielScript(nombre:Int, ligne:Int, colonne:Int): String {
        var action: String = ""

        // A row of 0 yields an empty script, as in the product method above.
        if (ligne == 0) return action

        val chaineNbre = nombre.toString().toList()

        // the last digit lands in column "colonne"
        for (i in 0..chaineNbre.size-1) {
            var nom_element = "division_text_reste" + ligne + (colonne - (chaineNbre.size - 1) + i)
            var valeur = chaineNbre[i].toString()

            action += this.scriptModifieElement(nom_element, valeur, listOf(), listOf())
        }
        return action
    }

    private fun afficheTexteDivisionScript() :String {
        var action = ""

        // Passes the table's cache and tableauFlex classes, then writes the whole dividend, its
        // single digits and the divisor into their cells.
        action += this.scriptModifieElement("tableauCalcule", this.caractereBidon, listOf("cache"), listOf("tableauFlex"))

        action += this.scriptModifieElement("division_text_dividende_nombres_restant", dividende.toString(), listOf(), listOf(),"affiche")

        action += decoupeNombreDsTexteInitScript()

        action += this.scriptModifieElement("division_text_dividende", dividende.toString(), listOf(), listOf())

        action += this.scriptModifieElement("division_text_diviseur", diviseur.toString(), listOf(), listOf())

        return action
    }

    private fun decoupeNombreDsTexteInitScript() : String {
        var action :String = ""
        val taille= this.listeNombresDividende.size-1
        for (i in 0..taille) {
            val nombre: Int = this.listeNombresDividende[i]

            // Entries equal to -1 are skipped, leaving their cell untouched.
            if (nombre != -1) {
                action += this.scriptModifieElement("division_text_dividende" + (i + 1), nombre.toString(), listOf(), listOf(), "decoupe")
            }
        }

        return action
    }

}
