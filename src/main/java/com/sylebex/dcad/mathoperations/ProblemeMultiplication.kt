/*
 * Supplies the seven multiplication word problems: donneConditions turns an index from 0 to 6 into
 * a TexteConditions with operation code 3, a range for each factor and the problem and solution
 * texts from string resources. The constructor fixes the count at seven before calling
 * initListeProblemes.
 */
package com.sylebex.dcad.mathoperations

import android.content.res.Resources

class ProblemeMultiplication(resources: Resources) : Probleme(resources) {
    init {
        // Seven rather than the eight used by the other operations, matching the branches for
        // indices 0 to 6. It is set before initListeProblemes so that call sees it.
        this.nbTotal = 7

        this.initListeProblemes()
    }

    /**
     * An index outside 0..6, including 7, matches no branch. Both texts then stay empty and the
     * bounds keep TexteConditions' initial values.
     */
    override fun donneConditions(indiceProbleme : Int) : TexteConditions {
        val conditions = TexteConditions()
        conditions.typeOperation = 3 // multiplication

        var strOperation = ""
        var strSolution = ""

        if (indiceProbleme == 0) {
            conditions.minNb1 = 21
            conditions.maxNb1 = 50
            conditions.minNb2 = 11
            conditions.maxNb2 = 20

            strOperation = mResources.getString(R.string.pb_multiplication0)
            strSolution = mResources.getString(R.string.pb_multiplication0_solution)
        }

        if (indiceProbleme == 1) {
            conditions.minNb1 = 41
            conditions.maxNb1 = 99
            conditions.minNb2 = 21
            conditions.maxNb2 = 49

            strOperation = mResources.getString(R.string.pb_multiplication1)
            strSolution = mResources.getString(R.string.pb_multiplication1_solution)
        }

        // From index 2 on, the second factor's range reaches into the hundreds (345 to 456 here).
        // Every first-factor range in this method stays between 21 and 99.
        if (indiceProbleme == 2) {
            conditions.minNb1 = 45
            conditions.maxNb1 = 89
            conditions.minNb2 = 345
            conditions.maxNb2 = 456

            strOperation = mResources.getString(R.string.pb_multiplication2)
            strSolution = mResources.getString(R.string.pb_multiplication2_solution)

        }

        if (indiceProbleme == 3) {
            conditions.minNb1 = 41
            conditions.maxNb1 = 80
            conditions.minNb2 = 201
            conditions.maxNb2 = 400

            strOperation = mResources.getString(R.string.pb_multiplication3)
            strSolution = mResources.getString(R.string.pb_multiplication3_solution)

        }

        if (indiceProbleme == 4) {
            conditions.minNb1 = 21
            conditions.maxNb1 = 60
            conditions.minNb2 = 121
            conditions.maxNb2 = 300

            strOperation = mResources.getString(R.string.pb_multiplication4)
            strSolution = mResources.getString(R.string.pb_multiplication4_solution)
        }

        if (indiceProbleme == 5) {
            conditions.minNb1 = 21
            conditions.maxNb1 = 60
            conditions.minNb2 = 199
            conditions.maxNb2 = 699

            strOperation = mResources.getString(R.string.pb_multiplication5)
            strSolution = mResources.getString(R.string.pb_multiplication5_solution)
        }

        // The second factor spans 51 to 300, so it can have two or three digits.
        if (indiceProbleme == 6) {
            conditions.minNb1 = 21
            conditions.maxNb1 = 50
            conditions.minNb2 = 51
            conditions.maxNb2 = 300

            strOperation = mResources.getString(R.string.pb_multiplication6)
            strSolution = mResources.getString(R.string.pb_multiplication6_solution)
        }

        conditions.texteBase = strOperation
        conditions.texteCaseSolution = strSolution

        return conditions
    }
}
