/*
 * Supplies the eight division word problems and draws their numbers. donneConditions maps an index
 * from 0 to 7 to operation code 4, a dividend range (minNb1..maxNb1), a divisor range
 * (minNb2..maxNb2), a typeDivision flag and the problem and solution texts from string resources.
 * genereValeurs takes such a TexteConditions and keeps drawing random pairs into nombre1 and
 * nombre2 until the pair suits the flag.
 */
package com.sylebex.dcad.mathoperations

import android.content.res.Resources
import kotlin.random.Random

class ProblemeDivision(resources: Resources) : Probleme(resources) {

    init {
        // Set before initListeProblemes runs, so that call sees eight problems, indices 0 to 7.
        this.nbTotal = 8

        this.initListeProblemes()
    }

    override fun donneConditions(indiceProbleme : Int) : TexteConditions {
        val conditions = TexteConditions()
        conditions.typeOperation = 4 // division

        var strOperation = ""
        var strSolution = ""

        // Indices 0, 2, 3, 4 and 6 use typeDivision 0, and indices 1, 5 and 7 use 1.
        if (indiceProbleme == 0) {
            conditions.minNb1 = 500
            conditions.maxNb1 = 999
            conditions.minNb2 = 15
            conditions.maxNb2 = 40
            conditions.typeDivision = 0

            strOperation = mResources.getString(R.string.pb_division0)
            strSolution = mResources.getString(R.string.pb_division0_solution)
        }

        if (indiceProbleme == 1) {
            conditions.minNb1 = 241
            conditions.maxNb1 = 399
            conditions.minNb2 = 15
            conditions.maxNb2 = 40
            conditions.typeDivision = 1

            strOperation = mResources.getString(R.string.pb_division1)
            strSolution = mResources.getString(R.string.pb_division1_solution)
        }

        if (indiceProbleme == 2) {
            conditions.minNb1 = 401
            conditions.maxNb1 = 900
            conditions.minNb2 = 31
            conditions.maxNb2 = 70
            conditions.typeDivision = 0

            strOperation = mResources.getString(R.string.pb_division2)
            strSolution = mResources.getString(R.string.pb_division2_solution)
        }

        if (indiceProbleme == 3) {
            conditions.minNb1 = 401
            conditions.maxNb1 = 1000
            conditions.minNb2 = 21
            conditions.maxNb2 = 60
            conditions.typeDivision = 0

            strOperation = mResources.getString(R.string.pb_division3)
            strSolution = mResources.getString(R.string.pb_division3_solution)
        }

        if (indiceProbleme == 4) {
            conditions.minNb1 = 400
            conditions.maxNb1 = 1000
            conditions.minNb2 = 40
            conditions.maxNb2 = 49
            conditions.typeDivision = 0

            strOperation = mResources.getString(R.string.pb_division4)
            strSolution = mResources.getString(R.string.pb_division4_solution)
        }

        if (indiceProbleme == 5) {
            conditions.minNb1 = 199
            conditions.maxNb1 = 399
            conditions.minNb2 = 11
            conditions.maxNb2 = 40
            conditions.typeDivision = 1

            strOperation = mResources.getString(R.string.pb_division5)
            strSolution = mResources.getString(R.string.pb_division5_solution)
        }

        if (indiceProbleme == 6) {
            conditions.minNb1 = 701
            conditions.maxNb1 = 999
            conditions.minNb2 = 21
            conditions.maxNb2 = 50
            conditions.typeDivision = 0

            strOperation = mResources.getString(R.string.pb_division6)
            strSolution = mResources.getString(R.string.pb_division6_solution)
        }

        if (indiceProbleme == 7) {
            conditions.minNb1 = 501
            conditions.maxNb1 = 999
            conditions.minNb2 = 41
            conditions.maxNb2 = 80
            conditions.typeDivision = 1

            strOperation = mResources.getString(R.string.pb_division7)
            strSolution = mResources.getString(R.string.pb_division7_solution)
        }


        conditions.texteBase = strOperation
        conditions.texteCaseSolution = strSolution

        return conditions
    }

    /**
     * This is rejection sampling: each loop stops only when a drawn pair fits. The number of draws
     * therefore depends on how rare fitting pairs are within the ranges.
     */
    override fun genereValeurs(condProb: TexteConditions) {
        // typeDivision 0: exact division with a dividend not ending in 0; otherwise a division with a remainder
        if (condProb.typeDivision == 0) {
            // Seeds 3 and 2 leave a remainder of 1, so at least one draw always happens before the
            // test can pass.
            this.nombre1 = 3
            this.nombre2 = 2

            // Continues while the divisor leaves a remainder or the dividend is a multiple of 10.
            // For example, with index 0's ranges the pair 782 and 23 stops it, since 782 = 23 × 34
            // and 782 ends in 2.
            while (this.nombre1 % this.nombre2 > 0 || this.nombre1 % 10 == 0) {
                // nextInt excludes its upper bound, so for index 0 the dividend comes from 500 to
                // 998 and the divisor from 15 to 39.
                this.nombre1 = Random.Default.nextInt(condProb.minNb1, condProb.maxNb1)
                this.nombre2 = Random.Default.nextInt(condProb.minNb2, condProb.maxNb2)
            }
        } else {
            // 1 % 1 is 0, so these seeds also force at least one draw.
            this.nombre1 = 1
            this.nombre2 = 1

            // Stops at the first pair that leaves a nonzero remainder. For example, 250 and 20
            // under index 1's ranges give 250 = 20 × 12 + 10.
            while (this.nombre1 % this.nombre2 == 0) {
                this.nombre1 = Random.Default.nextInt(condProb.minNb1, condProb.maxNb1)
                this.nombre2 = Random.Default.nextInt(condProb.minNb2, condProb.maxNb2)
            }
        }
    }
}
