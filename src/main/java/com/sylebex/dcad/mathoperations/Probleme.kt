/*
 * Picks word problems at random without repeats until every index has been used, then refills the
 * pool. formeTexteProbleme takes an index from listeIndices and asks donneConditions, which
 * subclasses override, for its text and number ranges. It then draws numbers that pass the check
 * for the operation type and substitutes them into the text. nbTotal must be set and
 * initListeProblemes called before the first formeTexteProbleme, because Random.nextInt throws on
 * an empty pool.
 */
package com.sylebex.dcad.mathoperations

import android.content.res.Resources
import android.util.Log
import kotlin.random.Random

open class Probleme(resources: Resources) {
    val TAG="PROBLEME"
    val mResources: Resources =resources
    private var texteProbleme=""
    private var texteCaseSolution=""
    var nombre1=0
    var nombre2=0
    var listeIndices=mutableListOf<Int>()
    var nbTotal=0
     open fun donneConditions(indiceProbleme:Int):TexteConditions{
         val conditions=TexteConditions()

         return conditions
     }
     class TexteConditions(){
         var typeDivision=0
         var typeOperation=0
         var texteBase=""
         var texteCaseSolution=""
         var minNb1=10
         var maxNb1=999
         var minNb2=10
         var maxNb2=999
     }

    /**
     * By default the two numbers must differ. Type 2 instead needs nb2 − nb1 > 10, and type 4
     * needs an integer quotient nb2 / nb1 above 10.
     */
    private fun testeNombres(nb1:Int,nb2:Int,typeOperation:Int):Boolean{
        var ok= nb1!=nb2
        if(typeOperation==2) ok=(nb2-nb1)>10
        if(typeOperation==4) ok=(nb2/nb1)>10
        return ok
    }
    open fun genereValeurs(condProb: TexteConditions){
        // Starting at 1 and 1 fails every check, so the loop always draws at least once. The upper
        // bounds are exclusive, so the defaults give 10 to 998.
        nombre1=1
        nombre2=1
        while (!testeNombres(nombre1,nombre2,condProb.typeOperation)){
            nombre1=Random.nextInt(condProb.minNb1,condProb.maxNb1)
            nombre2=Random.nextInt(condProb.minNb2,condProb.maxNb2)
        }

    }
    private fun completeTexte(condProb: TexteConditions){
        // Both the <NOMBRE1> and <NOMBRE1/> placeholder forms are replaced, and likewise for
        // NOMBRE2.
        texteProbleme=condProb.texteBase.replace("<NOMBRE1>",nombre1.toString())
            .replace("<NOMBRE2>",nombre2.toString())
            .replace("<NOMBRE1/>",nombre1.toString())
            .replace("<NOMBRE2/>",nombre2.toString())
        Log.d(TAG,"pb : "+texteProbleme)
    }
    fun initListeProblemes(){
        for (i in 0..nbTotal-1) {
            listeIndices.add(i)
        }
    }
    fun formeTexteProbleme(){
        // The chosen index is removed so it cannot repeat; once the pool is empty it is refilled
        // with 0 to nbTotal − 1.
        val indiceElement=Random.nextInt(listeIndices.size)
        val indiceProbleme=listeIndices[indiceElement]
        listeIndices.removeAt(indiceElement)
        if(listeIndices.size==0){
            initListeProblemes()
        }
        val conditions=donneConditions(indiceProbleme)
        genereValeurs(conditions)
        completeTexte(conditions)
        texteCaseSolution=conditions.texteCaseSolution
    }

    fun recupereTexteProbleme():String{
        return texteProbleme
    }
    fun recupereTexteCaseSolution():String{
        return texteCaseSolution
    }
}
