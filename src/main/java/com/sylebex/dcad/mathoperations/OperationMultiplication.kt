/*
 * Works out a multiplication of two integers column by column, as done by hand, and turns each
 * step into display scripts. setNombresMultiplication splits both operands into digit lists, units
 * first. effectueCalculs then builds each partial-product row and a column-by-column addition of
 * those rows. Each row holds its kept digits, raw products, products with incoming carry and
 * carries, and the addition keeps its own carries and comment texts. The sous_etape methods only
 * read these shared lists, so prepareScript, or setNombresMultiplication followed by
 * effectueCalculs, must run before any of them.
 */
package com.sylebex.dcad.mathoperations

import android.content.res.Resources
import android.util.Log
import com.sylebex.dcad.R

/**
 * Each partial-product row is numbered by the digit of nombre1 that produced it (1 = units) and
 * holds its digits units first. For 23 × 45, row 1 is [5, 3, 1] (135) and row 2 is [0, 9] (90,
 * placed one column further left).
 */
class OperationMultiplication(resources : Resources) : OperationBase(resources) {
    /**
     * Log tag for the messages written when a column index is too large for the grid.
     */
    val TAG : String="OP_MULT"

    var nombre1: Int=0
    var nombre2: Int=0
    var resultat: Int=0

    /**
     * Digits of nombre1 and nombre2, units first, filled by setNombresMultiplication; an operand
     * of 0 gives an empty list.
     */
    var liste_valeurs1 = mutableListOf<Int>()
    var liste_valeurs2 = mutableListOf<Int>()

    /**
     * Per row: the raw product of each column ("orig"), before any incoming carry.
     */
    var listeResOriginalIntermediaire1 = mutableListOf<Int>()
    var listeResOriginalIntermediaire2 = mutableListOf<Int>()
    var listeResOriginalIntermediaire3 = mutableListOf<Int>()
    var listeResOriginalIntermediaire4 = mutableListOf<Int>()

    /**
     * Per row: raw product plus the carry coming from the previous column ("orig_ret").
     */
    var listeResOriginalIntermediaireAvecRetenue1 = mutableListOf<Int>()
    var listeResOriginalIntermediaireAvecRetenue2 = mutableListOf<Int>()
    var listeResOriginalIntermediaireAvecRetenue3 = mutableListOf<Int>()
    var listeResOriginalIntermediaireAvecRetenue4 = mutableListOf<Int>()

    /**
     * Per row: the digit kept in each column; a final carry adds one more entry as the row's
     * leading digit.
     */
    var listeResIntermediaire1 = mutableListOf<Int>()
    var listeResIntermediaire2 = mutableListOf<Int>()
    var listeResIntermediaire3 = mutableListOf<Int>()
    var listeResIntermediaire4 = mutableListOf<Int>()

    /**
     * Per row: the carry produced by each column. All four per-row lists get one entry per
     * ajouteResultat_Retenue_Intermediaire call, so they stay the same length.
     */
    var listeRetenuesIntermediaire1 = mutableListOf<Int>()
    var listeRetenuesIntermediaire2 = mutableListOf<Int>()
    var listeRetenuesIntermediaire3 = mutableListOf<Int>()
    var listeRetenuesIntermediaire4 = mutableListOf<Int>()

    /**
     * One entry per addition column: the carry it produces, read back by the next column at index
     * colonne - 2.
     */
    var listeRetenues_addition = mutableListOf<Int>()
    /**
     * Column sums of the addition, without and with the incoming carry.
     */
    var listeResultatsAdditionOriginal = mutableListOf<Int>()
    var listeResultatsAdditionOriginalAvecRetenue = mutableListOf<Int>()

    /**
     * Digits of the final product, units first.
     */
    var listeResultats = mutableListOf<Int>()

    /**
     * One comment per multipIntermediaire call, in the nested-loop order of effectueCalculs; the
     * extra carry entry adds no comment.
     */
    var listeCommentairesMultiplication = mutableListOf<String>()
    var listeCommentairesAddition = mutableListOf<String>()

    var etapeMultiplication=0
    var etapeMultiplication1=0
    var etapeMultiplication2=0
    /**
     * etapeFinMultiplication1 counts partial-product rows (digits of nombre1),
     * etapeFinMultiplication2 counts columns per row (digits of nombre2), and etapeFinAddition
     * counts characters of the product.
     */
    var etapeFinMultiplication1=0
    var etapeFinMultiplication2=0
    var etapeAddition=0
    var etapeFinAddition=0
    var dernierTemps=0
    /**
     * Set to true by preparePasApasScript.
     */
    var pasApas=false

    fun effectueCalculs(){

        etapeMultiplication=0;etapeMultiplication1=1;etapeMultiplication2=1;etapeFinMultiplication1=5
        etapeFinMultiplication2=5; etapeFinAddition=0;dernierTemps=0
        // résultats Multiplication
        resultat = nombre1 * nombre2
        // Every list is only appended to afterwards, so results from an earlier calculation must
        // be removed first.
        clearListes()
        // The number of addition columns is the length of the product's decimal string: 23 × 45 =
        // 1035 gives 4.
        val charlist=(nombre1*nombre2).toString().toList()
        etapeFinAddition=charlist.size

        etapeFinMultiplication1 = liste_valeurs1.size
        etapeFinMultiplication2 = liste_valeurs2.size

        // The outer loop makes one row per digit of nombre1. The inner loop walks nombre2 from the
        // units upward, so each column's carry is stored before the next column reads it.
        for (rang1 in 1..etapeFinMultiplication1) {
            val valeur1 = liste_valeurs1[rang1 - 1]
            for (rang2 in 1..etapeFinMultiplication2) {
                val valeur2 = liste_valeurs2[rang2 - 1]
                multipIntermediaire(valeur1, valeur2, rang2, rang1)
            }
        }
        // resultats addition
        for (rang2 in 1..etapeFinAddition) {
            val indice = rang2
            additionIntermediaire(indice)
        }
    }

    // calcule un produit intermédiaire chiffre par chiffre, avec sa retenue et son commentaire
    fun multipIntermediaire(valeur1: Int, valeur2: Int, rang2 : Int, rang1: Int) {
        val indice = rang1
        var chiffre=0
        // The carry comes from the previous column of the same row. It sits at entry rang2 - 2
        // because each earlier column appended exactly one entry.
        val retenue = if (rang2>1) getListeRetenuesIntermediaire(indice)[rang2 - 2] else 0
        val produit = valeur1 * valeur2
        var total = if (retenue>0) produit+retenue else produit

        var texte = mResources.getString(R.string.op_multiplication_comment1,valeur1, valeur2)
        if (retenue > 0) {
            texte = texte + mResources.getString(R.string.op_multiplication_comment2,retenue, total)
            chiffre=total
        }else{
            texte = texte + mResources.getString(R.string.op_multiplication_comment3, produit)
            chiffre=produit
        }
        var retenue_eventuelle = 0
        // Splits into digit and carry: 4 × 5 + 1 = 21 gives digit 1 and carry 2. chiffre / 10 is
        // already integer division, so floor leaves it unchanged.
        if (chiffre >= 10) {
            retenue_eventuelle = kotlin.math.floor((chiffre / 10).toDouble()).toInt()
            val resultat = (chiffre - (retenue_eventuelle * 10))
            texte = texte + mResources.getString(R.string.op_multiplication_comment4, resultat, retenue_eventuelle)
            chiffre=resultat
        }else{
            texte = texte + mResources.getString(R.string.op_multiplication_comment5,chiffre)
        }
        // Records the kept digit, the outgoing carry, the raw product and the product with carry
        // for row indice.
        ajouteResultat_Retenue_Intermediaire(indice, chiffre, retenue_eventuelle, produit, total)
        listeCommentairesMultiplication.add(texte)
        //si on est au bout de la première passe, on ajoute la retenue s'il y en avait une
        //mais seulement s'il y en avait une
        if (rang2 == etapeFinMultiplication2) {
            if (retenue_eventuelle != 0)
                // The carry goes into all four lists so they stay aligned. For 8 × 7, row 1
                // becomes [6, 5], read as 56.
                ajouteResultat_Retenue_Intermediaire(indice, retenue_eventuelle, retenue_eventuelle, retenue_eventuelle, retenue_eventuelle)
        }

    }
    // peut être "" ; "orig" ; "orig_ret"
    fun getListeResIntermediaire(indice : Int, type : String): List<Int> {
        // Rows outside 1 to 4, or a type other than the three listed, fall through to an empty
        // list.
        if (indice==1){
            if (type=="") return listeResIntermediaire1
            if (type=="orig") return listeResOriginalIntermediaire1
            if (type=="orig_ret") return listeResOriginalIntermediaireAvecRetenue1
        }
        if (indice==2){
            if (type=="") return listeResIntermediaire2
            if (type=="orig") return listeResOriginalIntermediaire2
            if (type=="orig_ret") return listeResOriginalIntermediaireAvecRetenue2
        }
        if (indice==3){
            if (type=="") return listeResIntermediaire3
            if (type=="orig") return listeResOriginalIntermediaire3
            if (type=="orig_ret") return listeResOriginalIntermediaireAvecRetenue3
        }
        if (indice==4){
            if (type=="") return listeResIntermediaire4
            if (type=="orig") return listeResOriginalIntermediaire4
            if (type=="orig_ret") return listeResOriginalIntermediaireAvecRetenue4
        }
        return emptyList()
    }

    /**
     * Carry list of row indice; rows outside 1 to 4 give an empty list.
     */
    fun getListeRetenuesIntermediaire(indice : Int):List<Int>{
        if (indice==1) return listeRetenuesIntermediaire1
        if (indice==2) return listeRetenuesIntermediaire2
        if (indice==3) return listeRetenuesIntermediaire3
        if (indice==4) return listeRetenuesIntermediaire4
        return emptyList()
    }

    /**
     * Adds column colonne of all rows, with row k shifted k - 1 columns left: row k contributes
     * its entry colonne - k + 1 if it exists. For 23 × 45, column 3 sums 1 from row 1 and 9 from
     * row 2, giving 10, so digit 0 and carry 1. Column 4 has no digits left and holds only that
     * carry.
     */
    fun additionIntermediaire(colonne: Int){
        var texte=""
        var chiffre1=0
        var total=0
        var chiffre=0
        var retenue=0
        // Only the first column opens with the end-of-multiplication text.
        if (colonne==1) {
           texte = mResources.getString(R.string.op_multiplication_comment_fin_multipl_interm)
        }
        for (index in 1..etapeFinMultiplication1) {
            if (index==1) {
                val lis = getListeResIntermediaire(1, "")
                if (lis.size >= colonne) {
                    val chiffre2 = lis[colonne - 1]
                    total = total + chiffre2
                    if (colonne==1) {
                        texte = texte + mResources.getString(R.string.op_multiplication_addition1, chiffre2)
                    }else{
                        texte = texte + mResources.getString(R.string.op_multiplication_addition2, chiffre2)
                    }
                }
            }
            if (index==2) {
                val lis = getListeResIntermediaire(2, "")
                // Row 2 starts one column left, so it is read only from colonne 2 on and only
                // while it has colonne - 1 digits.
                if (colonne > 1 && lis.size >= colonne - 1) {
                    val chiffre2 = lis[colonne - 2]
                    total = total + chiffre2
                    texte = texte + mResources.getString(R.string.op_multiplication_addition2, chiffre2)
                }
            }
            if (index==3) {
                val lis = getListeResIntermediaire(3, "")
                if (colonne>2 && lis.size>=colonne-2) {
                    val chiffre2 = lis[colonne - 3]
                    total = total + chiffre2
                    texte = texte + mResources.getString(R.string.op_multiplication_addition2, chiffre2)
                }
            }
            if (index==4) {
                val lis = getListeResIntermediaire(4, "")
                if (colonne>3 && lis.size>=colonne-3) {
                    val chiffre2 = lis[colonne - 4]
                    total = total + chiffre2
                    texte = texte + mResources.getString(R.string.op_multiplication_addition2, chiffre2)
                }

            }
        }

        val fin=mResources.getString(R.string.op_multiplication_test_commment_addition)
        // When the text ends with op_multiplication_test_commment_addition, its last five
        // characters are cut off.
        if (texte.endsWith(fin)){
            texte=texte.substring(0,texte.length-5)
        }
        //sujet retenue
        if (colonne>1) {
            retenue =  listeRetenues_addition[colonne-2]
        }else{
            retenue=0
        }
        // Keeps the sum before the carry for listeResultatsAdditionOriginal.
        val totalOriginal = total
        total = total + retenue
        // The incoming carry is placed at the front of the comment.
        if (retenue>0) texte = mResources.getString(R.string.op_multiplication_addition2, retenue) + texte

        if (colonne==1) texte = texte +  mResources.getString(R.string.op_multiplication_addition3, total)
        else texte = texte +  mResources.getString(R.string.op_multiplication_addition4, total)
        // A two-digit sum is split the same way as in multipIntermediaire, e.g. 10 gives digit 0
        // and carry 1.
        if (total >= 10) {
            retenue = kotlin.math.floor((total / 10).toDouble()).toInt()
            chiffre1 = (total - (retenue * 10))
            listeRetenues_addition.add(retenue)
            texte = texte + mResources.getString(R.string.op_multiplication_addition5, chiffre1, retenue)
            chiffre = chiffre1
        }else{
            // A zero carry is still stored so that index colonne - 2 keeps pointing at the right
            // column.
            listeRetenues_addition.add(0)
            texte = texte +  mResources.getString(R.string.op_multiplication_addition6, total)
            chiffre=total
        }
        // Each call appends one entry to each of these lists, so entry colonne - 1 belongs to
        // column colonne.
        listeResultatsAdditionOriginalAvecRetenue.add(total)
        listeResultatsAdditionOriginal.add(totalOriginal)
        listeResultats.add(chiffre)
        listeCommentairesAddition.add(texte)
    }

    fun ajouteResultat_Retenue_Intermediaire(indice: Int,
                                                     resultat: Int,

                                                     retenue : Int, resultatOriginal : Int,
                                                     resultatOriginalAvecRetenue: Int) {
        // Appends one entry to each of the four parallel lists of row indice; values outside 1 to
        // 4 match no branch and are dropped.
        if (indice==1) {
            listeRetenuesIntermediaire1.add(retenue)
            listeResIntermediaire1.add(resultat)
            listeResOriginalIntermediaire1.add(resultatOriginal)
            listeResOriginalIntermediaireAvecRetenue1.add(resultatOriginalAvecRetenue)
        }
        if (indice==2) {
            listeRetenuesIntermediaire2.add(retenue)
            listeResIntermediaire2.add(resultat)
            listeResOriginalIntermediaire2.add(resultatOriginal)
            listeResOriginalIntermediaireAvecRetenue2.add(resultatOriginalAvecRetenue)
        }
        if (indice==3) {
            listeRetenuesIntermediaire3.add(retenue)
            listeResIntermediaire3.add(resultat)
            listeResOriginalIntermediaire3.add(resultatOriginal)
            listeResOriginalIntermediaireAvecRetenue3.add(resultatOriginalAvecRetenue)
        }
        if (indice==4) {
            listeRetenuesIntermediaire4.add(retenue)
            listeResIntermediaire4.add(resultat)
            listeResOriginalIntermediaire4.add(resultatOriginal)
            listeResOriginalIntermediaireAvecRetenue4.add(resultatOriginalAvecRetenue)
        }

    }

    fun setNombresMultiplication(nombre_n1 :Int, nombre_n2 :Int) {
        nombre1=nombre_n1;nombre2= nombre_n2
        Log.d("OPPMULT","?? $nombre1 X $nombre2")
        liste_valeurs1.clear()
        liste_valeurs2.clear()
        // Peels digits with % 10 and / 10, units first: 305 gives [5, 0, 3] and 0 gives an empty
        // list. No calculation happens here; effectueCalculs must follow.
        var c = nombre1
        while (c != 0) {
            val mod = c % 10
            liste_valeurs1.add(mod)
            c/=10
        }

        c = nombre2
        while (c != 0) {
            val mod = c % 10
            liste_valeurs2.add(mod)
            c/=10
        }
    }

    fun clearListes(){
        // Empties every computed list; the operand digits and step counters keep their values.
        listeResIntermediaire1.clear()
        listeResIntermediaire2.clear()
        listeResIntermediaire3.clear()
        listeResIntermediaire4.clear()

        listeRetenuesIntermediaire1.clear()
        listeRetenuesIntermediaire2.clear()
        listeRetenuesIntermediaire3.clear()
        listeRetenuesIntermediaire4.clear()

        listeResOriginalIntermediaire1.clear()
        listeResOriginalIntermediaireAvecRetenue1.clear()

        listeResOriginalIntermediaire2.clear()
        listeResOriginalIntermediaireAvecRetenue2.clear()

        listeResOriginalIntermediaire3.clear()
        listeResOriginalIntermediaireAvecRetenue3.clear()

        listeResOriginalIntermediaire4.clear()
        listeResOriginalIntermediaireAvecRetenue4.clear()

        listeRetenues_addition.clear()

        listeResultatsAdditionOriginal.clear()
        listeResultatsAdditionOriginalAvecRetenue.clear()

        listeResultats.clear()

        listeCommentairesMultiplication.clear()
        listeCommentairesAddition.clear()
    }


    /////////////////////////
    //  ACCES AUX DIFFERENTS SCRIPTS
    ////////////////////////////

    fun montre_l_intermediaire_retenue(): String {
        // Builds one script for the intermediate carry line element, with "cache" in the first
        // class list.
        return fonctionScript(scriptModifieElement("tableauText_multiplication_l_intermediaire_retenue", caractereBidon,listOf("cache"), emptyList()))
    }

    fun sous_etape1_multiplication_i_selectChiffres(rang1: Int, rang2: Int): String {
        var res = ""
        // Highlights the digits multiplied at this step. The nombre1 digit (ids ending in 1)
        // changes only when a row starts, and the nombre2 digit of column rang2 (ids ending in 2)
        // changes every time.
        if (rang2==1) res += scriptModifieElement("multiplication_text" + rang1 + "1", caractereBidon,listOf("bleu"),listOf("rouge"))
        res += scriptModifieElement("multiplication_text$rang2" + "2", caractereBidon,listOf("bleu"),listOf("rouge"))
        return fonctionScript(res)
    }

    fun sous_etape2_multiplication_i_AjouteCommentaire(rang1 : Int, rang2: Int): String {
        val indice=rang1
        // The comment index follows the loop order of effectueCalculs. With a two-digit nombre2,
        // rang1 = 2 and rang2 = 1 give (2 - 1) × 2 + 1 - 1 = 2.
        var res = scriptAjouteInnerHTML("commentaire", "<BR/>" + listeCommentairesMultiplication[(rang1 - 1) * etapeFinMultiplication2 + rang2 - 1])
        val temp = getListeResIntermediaire(indice, "orig")
        val clef=rang2 - 1
        val res1=temp[clef]
        // Cell ids are column then row, so column 2 of row 1 is
        // multiplication_text_intermediaire21. The grid has five cells per row, so rang2 of 6 or
        // more only logs.
        if (rang2<6)  res += scriptModifieElement("multiplication_text_intermediaire" + rang2 + indice, res1.toString(),emptyList(), emptyList())
        else Log.d(TAG,"sous etape2 - rang2 = $rang2")

        return fonctionScript(res)
    }

    fun sous_etape3_multiplication_i_AjouteRetenue(rang1: Int, rang2: Int): String {
        // Replaces the raw product with the product plus incoming carry and changes the classes of
        // this column's carry cell. It writes the carry this column produces into the carry cell
        // of column rang2 + 1.
        val liste = getListeResIntermediaire(rang1,"orig_ret")
        val res1 = liste[rang2-1]
        val retenue = getListeRetenuesIntermediaire(rang1)[rang2-1]
        var res =""
        if (rang2<6) {
            res += scriptModifieElement("multiplication_text_intermediaire" + rang2 + rang1, res1.toString(), emptyList(), emptyList())
            res += scriptModifieElement("multiplication_retenue" + rang2 + rang1, caractereBidon, listOf("rouge"), listOf("cache"))
            res+=scriptModifieElement("multiplication_retenue" + (rang2 + 1) + rang1, retenue.toString(), emptyList(), listOf("cache"))
        }
        else Log.d(TAG,"sous etape3 - rang2 : $rang2")
        return fonctionScript(res)
    }

    fun sous_etape4_multiplication_i_renvoieRetenue(rang1: Int, rang2: Int):String{
        var res : String=""
        val liste = getListeResIntermediaire(rang1,"")
        val res1 = liste[rang2 - 1]
        val retenue = getListeRetenuesIntermediaire(rang1)[rang2-1]
        if (rang2<6) {
            // Shows "+" and the outgoing carry in the next column's carry cell, then reduces this
            // column's cell to its kept digit.
            res += scriptModifieElement("multiplication_retenue" + (rang2 + 1) + rang1, "+"+retenue.toString(), listOf("cache"), listOf("rouge"))
            res += scriptModifieElement("multiplication_text_intermediaire" + rang2 + rang1, res1.toString(), emptyList(), emptyList())
        }else{
            Log.d(TAG,"sous etape4 - rang2 : $rang2")
        }
        return fonctionScript(res)
    }

    fun sous_etape5_multiplication_i_renvoieRetenue_dernColonne(rang1: Int, rang2: Int):String {
        // In the last column, the outgoing carry becomes the row's leading digit in cell rang2 +
        // 1, matching the extra entry stored by multipIntermediaire.
        val retenue = getListeRetenuesIntermediaire(rang1)[rang2-1]
        var res =""
        if (rang2<6) {
            res+=scriptModifieElement("multiplication_retenue" + (rang2 + 1) + rang1, caractereBidon, listOf("rouge"),listOf("cache"))
            res+=scriptModifieElement("multiplication_text_intermediaire" + (rang2 + 1) + rang1, retenue.toString(), emptyList(), emptyList())
        }else{
            Log.d(TAG,"sous etape5 - rang2 : $rang2")
        }
        return fonctionScript(res)
    }

    fun sous_etape6_multiplication_i_deselectChiffres(rang1: Int, rang2: Int):String{
        var res = ""
        // Uses the class lists of sous_etape1 in reverse order; the nombre1 digit is released only
        // after the row's last column.
        if (rang2==etapeFinMultiplication2) res += scriptModifieElement("multiplication_text" + rang1 + "1", caractereBidon, listOf("rouge"),listOf("bleu"))
        res += scriptModifieElement("multiplication_text$rang2" + "2", caractereBidon, listOf("rouge"),listOf("bleu"))
        return fonctionScript(res)
    }

    fun sous_etape1_addition_i_finCommentaire(i: Int):String {
        var res = listeCommentairesAddition[i-1]
        res = mResources.getString(R.string.op_multiplication_comment_resultat, resultat)
        // Appends the comment built from resultat to the commentaire element.
        res = scriptAjouteInnerHTML("commentaire", "<BR/>"+res)
        return fonctionScript(res)
    }

    fun sous_etape1_addition_i_selectChiffres(i:Int):String {
        var res=""
        // Uses the same shift as additionIntermediaire: row index reads cell i - index + 1, and
        // cells at 0 or below or past 5 are skipped. For i = 3 with two rows, cell 3 of row 1 and
        // cell 2 of row 2 are marked.
        for (index in 1..etapeFinMultiplication1) {
            var indice = i
            if (index==2) indice = i - 1
            if (index==3) indice = i - 2
            if (index==4) indice = i - 3
            if (indice > 0) {
                if (indice<6) res += scriptModifieElement("multiplication_text_intermediaire" + indice + index, caractereBidon, emptyList(), listOf("rouge"))
            }
        }

        return fonctionScript(res)
    }

    fun sous_etape2_addition_i_resultat_original_et_commentaire(i: Int):String {
        // Shows the column's comment, then the column sum including the incoming carry in result
        // cell i.
        var res = scriptAjouteInnerHTML("commentaire", "<BR/>"+listeCommentairesAddition[i-1])
        res += scriptModifieElement("multiplication_resultat" + i, listeResultatsAdditionOriginalAvecRetenue[i - 1].toString(), emptyList(), emptyList())
        return fonctionScript(res)
    }

    fun sous_etape3_addition_i_retenue(i: Int):String {
        // Shows the carry produced by column i in carry cell i and reduces result cell i to its
        // kept digit.
        var res=scriptModifieElement("multiplication_text_intermediaire_retenue" + i, "+ "+listeRetenues_addition[i - 1].toString(), listOf("cache"), listOf("rouge","retenue"))
        res += scriptModifieElement("multiplication_resultat" + i, listeResultats[i - 1].toString(), emptyList(), emptyList())

        return fonctionScript(res)
    }



    fun sous_etape4_addition_i_deselectChiffres(i: Int):String {
        var res=""
        // Applies the same column shift as the selection step, for row indices up to
        // etapeMultiplication1.
        for (index in 1..etapeMultiplication1) {
            var indice = i
            if (index==2) indice = i - 1
            if (index==3) indice = i - 2
            if (index==4) indice = i - 3
            if (indice > 0) {
                res += scriptModifieElement("multiplication_text_intermediaire" + indice + index, caractereBidon, listOf("rouge"), emptyList())
            }
        }
        return fonctionScript(res)
    }

    //////FONCTIONS D'INITIALISATION
    private fun clearAll_multScript() : String{
        // Resets the comment, the four digit cells of each operand, the 4 × 5 partial-product and
        // carry cells, and the eight addition carry and result cells. It returns the unwrapped
        // pieces so prepareScript can combine them.
        var res= "" + scriptModifieElement("commentaire", "", emptyList(), emptyList())
        for (index1 in 1..4) {
            res += scriptModifieElement("multiplication_text" + index1 + "1", caractereBidon, listOf("rouge"), listOf("bleu"),"deselect")
            res += scriptModifieElement("multiplication_text" + index1 + "2", caractereBidon, listOf("rouge"), listOf("bleu"),"deselect")
        }

        for (index1 in 1..4) {
            for (index2 in 1..5) {
                res += scriptModifieElement("multiplication_text_intermediaire" + index2 + index1, "", emptyList(), emptyList())
                res += scriptModifieElement("multiplication_retenue" + index2 + index1, "", emptyList(), emptyList())
            }
        }
        //RAZ des lignes de retenue de l'addition
        for (indice in 1..8) {
            res +=scriptModifieElement("multiplication_text_intermediaire_retenue" + indice, "", emptyList(), listOf("cache"))
            res +=scriptModifieElement("multiplication_resultat" + indice, "", emptyList(), emptyList())
        }
        return res
    }

    fun clearAllScript(): String{
        return fonctionScript(clearAll_multScript())
    }

    fun nouveauCalculScript():String {
        // Empties the computed lists and returns the grid-clearing script combined with
        // cacheTableauCalculeScript.
        clearListes()
        return fonctionScript(clearAllScript() + cacheTableauCalculeScript())
    }

    fun prepareCalculScript(nombre_n1 :Int, nombre_n2: Int):String{
        // Zero here, and 1 in preparePasApasScript; both then share prepareScript.
        etapeAddition=0
        return prepareScript(nombre_n1,nombre_n2)
    }

    fun preparePasApasScript(nombre_n1 :Int, nombre_n2: Int):String{
        etapeAddition=1;pasApas=true
        return prepareScript(nombre_n1,nombre_n2)
    }

    private fun prepareScript(nombre_n1: Int, nombre_n2: Int):String {
        liste_valeurs1.clear()
        liste_valeurs2.clear()
        // The computation must come first: ajouteLignesMultiplication reads
        // etapeFinMultiplication1. The grid is cleared and all four rows hidden before only the
        // needed rows are shown again.
        setNombresMultiplication(nombre_n1, nombre_n2)
        effectueCalculs()
        var res = afficheTexteMultiplicationScript()
        // Digit counts are taken from the decimal string lengths.
        res += adapteTableCalcule(nombre_n1.toString().toList().size,nombre_n2.toString().toList().size,(nombre_n1*nombre_n2).toString().toList().size)
        res += clearAll_multScript()
        res += enleveLignesMultiplication()
        res += ajouteLignesMultiplication()

        return fonctionScript(res)
    }


    // cache les 4 lignes d'intermédiaires de multiplication
    fun enleveLignesMultiplication():String{
        var res =""
        for (i in 1..4) res += scriptModifieElement("tableauText_multiplication_l_intermediaire" + i, caractereBidon,emptyList(), listOf("cache"),"enleve")
        return res
    }

    // montre les lignes d'intermédiaire de multiplication selon l'étape finale
    // s'il y a 2 étapes finales, cela montre 2 lignes, 3 étapes pour 3 lignes
    fun ajouteLignesMultiplication():String{
        var res = scriptModifieElement("tableauText_multiplication_petitbord", caractereBidon, listOf("cache"), emptyList())

        // Shows one row per digit of nombre1, e.g. two rows for 23 × 45.
        for (i in 1..etapeFinMultiplication1){
            res += scriptModifieElement("tableauText_multiplication_l_intermediaire" + i, caractereBidon,listOf("cache"), emptyList(),"ajoute")
        }
        return res
    }



    private fun afficheTexteMultiplicationScript(): String {
        val css = "tableauFlex"
        val table1="tableauCalcule"
        var res = scriptModifieElement(table1, caractereBidon, listOf("cache"),listOf(css))
        val color = "bleu"

        // Fills positions 4 down to 1. ecrit turns on at the first nonzero digit, so zeros before
        // it stay blank and later zeros show: 105 gives blank, 1, 0, 5. Digits past the fourth are
        // not shown.
        var ecrit=0
        for (i1 in 4 downTo 1) {
            val nomElement = "multiplication_text$i1" + "1"
            var chaineCaractere="";

            if (liste_valeurs1.size>i1-1) {
                val chiffre=liste_valeurs1[i1 - 1]
                if (chiffre>0){
                    ecrit=1;chaineCaractere=chiffre.toString()
                }
                else{
                    if (ecrit==1)  chaineCaractere= "0"
                }
            }
            res+=scriptModifieElement(nomElement, chaineCaractere,emptyList(), listOf(color))
        }
        ecrit=0
        for (i1 in 4 downTo 1) {
            val nomElement = "multiplication_text" + i1 + "2"
            var chaineCaractere="";

            if (liste_valeurs2.size>i1-1) {
                val chiffre=liste_valeurs2[i1 - 1]
                if (chiffre>0){
                    ecrit=1;chaineCaractere=chiffre.toString()
                }
                else{
                    if (ecrit==1)  chaineCaractere= "0"
                }
            }
            res+=scriptModifieElement(nomElement, chaineCaractere,emptyList(), listOf(color))
        }
        return res
    }

    fun adapteTableCalcule(nombreCases1:Int, nombreCases2:Int, nombreCasesSolution:Int) : String{
        var res=""
        // Only the product's length is used. Under six characters (123 × 456 = 56088),
        // "cellulevide" goes in the second class list for classes l4 and l5; with six or more (999
        // × 999 = 998001), it goes in the first.
        if (nombreCasesSolution<6) {
            res += scriptModifieElementsParClasse("l4", emptyList(), listOf("cellulevide"))
            res += scriptModifieElementsParClasse("l5", emptyList(), listOf("cellulevide"))
        }else {
            res += scriptModifieElementsParClasse("l4", listOf("cellulevide"), emptyList())
            res += scriptModifieElementsParClasse("l5", listOf("cellulevide"), emptyList())
        }

        return res
    }

}
