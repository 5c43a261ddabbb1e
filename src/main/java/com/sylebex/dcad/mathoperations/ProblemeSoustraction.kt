/*
 * Supplies the eight subtraction word problems: for an index from 0 to 7, donneConditions returns
 * a TexteConditions with operation code 2, a range for each number and the problem and solution
 * texts from string resources. In every index except 5, the whole range of the first number lies
 * below that of the second. In index 5 both ranges are 199 to 399, so either number may be the
 * larger.
 */
package com.sylebex.dcad.mathoperations

import android.content.res.Resources

class ProblemeSoustraction(resources: Resources) : Probleme(resources) {

    init {
        // Set before initListeProblemes, so that call already sees the eight indices 0 to 7.
        this.nbTotal = 8

        this.initListeProblemes()
    }

    /**
     * Only the branch equal to the index runs. Any other index leaves both texts empty and the
     * bounds at TexteConditions' initial values.
     */
    override fun donneConditions(indiceProbleme : Int) : TexteConditions {
        val conditions = TexteConditions()
        conditions.typeOperation = 2 // soustraction

        var strOperation = ""
        var strSolution = ""

        if (indiceProbleme == 0) {
            conditions.minNb1 = 11
            conditions.maxNb1 = 30
            conditions.minNb2 = 31
            conditions.maxNb2 = 69

            strOperation = mResources.getString(R.string.pb_soustraction0)
            strSolution = mResources.getString(R.string.pb_soustraction0_solution)
        }

        // The narrowest ranges in this method: the first number runs from 11 to 19 and the second
        // from 41 to 49.
        if (indiceProbleme == 1) {
            conditions.minNb1 = 11
            conditions.maxNb1 = 19
            conditions.minNb2 = 41
            conditions.maxNb2 = 49

            strOperation = mResources.getString(R.string.pb_soustraction1)
            strSolution = mResources.getString(R.string.pb_soustraction1_solution)
        }

        if (indiceProbleme == 2) {
            conditions.minNb1 = 11
            conditions.maxNb1 = 50
            conditions.minNb2 = 101
            conditions.maxNb2 = 150

            strOperation = mResources.getString(R.string.pb_soustraction2)
            strSolution = mResources.getString(R.string.pb_soustraction2_solution)
        }

        if (indiceProbleme == 3) {
            conditions.minNb1 = 11
            conditions.maxNb1 = 36
            conditions.minNb2 = 41
            conditions.maxNb2 = 80

            strOperation = mResources.getString(R.string.pb_soustraction3)
            strSolution = mResources.getString(R.string.pb_soustraction3_solution)
        }

        if (indiceProbleme == 4) {
            conditions.minNb1 = 11
            conditions.maxNb1 = 20
            conditions.minNb2 = 31
            conditions.maxNb2 = 60

            strOperation = mResources.getString(R.string.pb_soustraction4)
            strSolution = mResources.getString(R.string.pb_soustraction4_solution)
        }

        // The one case where the ranges overlap, so these ranges alone do not fix which number is
        // larger.
        if (indiceProbleme == 5) {
            conditions.minNb1 = 199
            conditions.maxNb1 = 399
            conditions.minNb2 = 199
            conditions.maxNb2 = 399

            strOperation = mResources.getString(R.string.pb_soustraction5)
            strSolution = mResources.getString(R.string.pb_soustraction5_solution)
        }

        if (indiceProbleme == 6) {
            conditions.minNb1 = 21
            conditions.maxNb1 = 60
            conditions.minNb2 = 81
            conditions.maxNb2 = 100

            strOperation = mResources.getString(R.string.pb_soustraction6)
            strSolution = mResources.getString(R.string.pb_soustraction6_solution)
        }

        // The widest gap between the two ranges: the first number is at most 100 and the second at
        // least 201.
        if (indiceProbleme == 7) {
            conditions.minNb1 = 51
            conditions.maxNb1 = 100
            conditions.minNb2 = 201
            conditions.maxNb2 = 399

            strOperation = mResources.getString(R.string.pb_soustraction7)
            strSolution = mResources.getString(R.string.pb_soustraction7_solution)
        }

        conditions.texteBase = strOperation
        conditions.texteCaseSolution = strSolution

        return conditions
    }
}
