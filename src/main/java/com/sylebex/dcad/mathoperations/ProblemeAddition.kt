/*
 * Supplies the eight addition word problems: for an index from 0 to 7, donneConditions fills a
 * TexteConditions with operation code 1, a range for each operand and the problem and solution
 * texts read from string resources. The constructor fixes the count before calling
 * initListeProblemes. The ranges and texts are returned together, and nothing in this class picks
 * the numbers themselves.
 */
package com.sylebex.dcad.mathoperations

import android.content.res.Resources

class ProblemeAddition(resources: Resources) : Probleme(resources) {

    init {
        // Set before initListeProblemes on the next line, so that call already runs with this
        // count of eight, which matches the indices 0 to 7 handled below.
        this.nbTotal = 8

        this.initListeProblemes()
    }

    /**
     * Each index is tested by its own if, and at most one matches. An index outside 0..7 matches
     * none, so the returned texts stay empty and the four bounds keep whatever values
     * TexteConditions starts with.
     */
    override fun donneConditions(indiceProbleme : Int) : TexteConditions {
        val conditions = TexteConditions()
        conditions.typeOperation = 1 // addition

        var strOperation = ""
        var strSolution = ""

        if (indiceProbleme == 0) {
            conditions.minNb1 = 21
            conditions.maxNb1 = 40
            conditions.minNb2 = 21
            conditions.maxNb2 = 40

            strOperation = mResources.getString(R.string.pb_addition0)
            strSolution = mResources.getString(R.string.pb_addition0_solution)
        }

        if (indiceProbleme == 1) {
            conditions.minNb1 = 21
            conditions.maxNb1 = 99
            conditions.minNb2 = 21
            conditions.maxNb2 = 99

            strOperation = mResources.getString(R.string.pb_addition1)
            strSolution = mResources.getString(R.string.pb_addition1_solution)
        }

        if (indiceProbleme == 2) {
            conditions.minNb1 = 11
            conditions.maxNb1 = 50
            conditions.minNb2 = 11
            conditions.maxNb2 = 50

            strOperation = mResources.getString(R.string.pb_addition2)
            strSolution = mResources.getString(R.string.pb_addition2_solution)

        }

        if (indiceProbleme == 3) {
            conditions.minNb1 = 21
            conditions.maxNb1 = 60
            conditions.minNb2 = 21
            conditions.maxNb2 = 60

            strOperation = mResources.getString(R.string.pb_addition3)
            strSolution = mResources.getString(R.string.pb_addition3_solution)

        }

        // Same ranges as index 3, 21 to 60 for both operands; only the texts differ.
        if (indiceProbleme == 4) {
            conditions.minNb1 = 21
            conditions.maxNb1 = 60
            conditions.minNb2 = 21
            conditions.maxNb2 = 60

            strOperation = mResources.getString(R.string.pb_addition4)
            strSolution = mResources.getString(R.string.pb_addition4_solution)
        }

        if (indiceProbleme == 5) {
            conditions.minNb1 = 201
            conditions.maxNb1 = 399
            conditions.minNb2 = 201
            conditions.maxNb2 = 399

            strOperation = mResources.getString(R.string.pb_addition5)
            strSolution = mResources.getString(R.string.pb_addition5_solution)
        }

        // The only addition problem whose operands get different ranges: the first runs from 61 to
        // 99 and the second from 129 to 299.
        if (indiceProbleme == 6) {
            conditions.minNb1 = 61
            conditions.maxNb1 = 99
            conditions.minNb2 = 129
            conditions.maxNb2 = 299

            strOperation = mResources.getString(R.string.pb_addition6)
            strSolution = mResources.getString(R.string.pb_addition6_solution)
        }

        if (indiceProbleme == 7) {
            conditions.minNb1 = 201
            conditions.maxNb1 = 599
            conditions.minNb2 = 201
            conditions.maxNb2 = 599

            strOperation = mResources.getString(R.string.pb_addition7)
            strSolution = mResources.getString(R.string.pb_addition7_solution)
        }

        conditions.texteBase = strOperation
        conditions.texteCaseSolution = strSolution

        return conditions
    }
}
