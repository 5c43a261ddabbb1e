package com.sylebex.dcad.mathoperations

import android.content.res.Resources

/**
 * Holds mResources, which subclasses hand to their operation and problem objects.
 */
open class ExerciceBase(resources: Resources) : ScriptsBase()
{
    // ici : les objets et methodes communs a tous les exercices dérivés d'operations

    var mResources =  resources

}
