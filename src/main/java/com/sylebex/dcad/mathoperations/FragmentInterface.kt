/*
 * Default methods that fragments gain by implementing this interface. They load a text asset in
 * the app's language and hide or show the soft keyboard. chargeFichierAssets compares the langue
 * string with langue_fr to choose a folder and hands the read to GestionFichiers. The keyboard
 * helpers work through InputMethodManager and the window token of the focused view.
 */
package com.sylebex.dcad.mathoperations

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

interface FragmentInterface {

    fun chargeFichierAssets(activity: Activity, nomDossier: String, nomFichier: String): String {
        var valeur_retour = ""

        var locale_lang = activity.resources.getString(R.string.langue)
        Log.d("InterfaceFRAG", "langue : " + locale_lang)

        // If langue equals langue_fr, file "a.html" is read from "FR/a.html". Otherwise the folder
        // is empty and GestionFichiers reads "a.html" at the root of the assets.
        val dossier_langue = if (locale_lang == activity.resources.getString(R.string.langue_fr)) "FR" else ""
        // le dossier de langue choisi remplace nomDossier
        val gestionFichier = GestionFichiers(activity)
        valeur_retour = gestionFichier.chargeFichierAssets(dossier_langue, nomFichier)
        return valeur_retour
    }

    fun enleveClavier(activity: Activity) {
        // Check if no view has focus:
        val view = activity.getCurrentFocus()
        // Hiding needs the window token of a focused view; when nothing has focus, the method does
        // nothing.
        if (view != null) {
            val inputManager =
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputManager?.hideSoftInputFromWindow(activity.getCurrentFocus()!!.windowToken, 0)
        }
    }

    fun hideSoftKeyboard(activity: Activity, view: View) {
        if (activity.getCurrentFocus() != null) {
            val imm =
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(activity.getCurrentFocus()!!.windowToken, 0)
        }
    }

    fun showSoftKeyboard(view: View) {
        // The keyboard is requested only after the view actually gains focus, and it is shown for
        // the focused view within it.
        if (view.requestFocus()) {
            val imm =
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(view.findFocus(), InputMethodManager.SHOW_FORCED)
        }
    }

}
