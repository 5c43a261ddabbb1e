package com.sylebex.dcad.mathoperations

import android.app.Activity

/* Partie Android Studio pour charger un fichier depuis le dossier Assets
 */
class GestionFichiers(activity: Activity) {
    val m_activity = activity

    fun chargeFichierAssets(nomDossier : String, nomFichier : String):String {
        var contenuFichier = ""

        var path_fichier = nomFichier
        // An empty folder keeps the bare name, giving "a.html" rather than "/a.html".
        if (nomDossier != "")
            path_fichier = "$nomDossier/$nomFichier"
        // utilisation de la fonction pour charger tout contenu de Assets dans la variable
        val assetsManager = m_activity.applicationContext.assets
        try {
            var inputStream = assetsManager.open(path_fichier)
            // The buffer is sized by available(), and the asset is read in a single call.
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            contenuFichier = String(buffer)
        } catch (e: Error) {
            System.out.println("erreur : $e")
        }

        return contenuFichier
    }
}
