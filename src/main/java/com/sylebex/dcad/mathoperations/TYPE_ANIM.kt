/*
 * Names the two kinds of animated page: EXPLICATION and EXERCICE.
 */
package com.sylebex.dcad.mathoperations

enum class TYPE_ANIM {
    EXPLICATION,
    EXERCICE
}
