package com.sylebex.dcad.mathoperations

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Button
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.delay

// contient le web view
class FragmentExerciceAddition : FragmentExercice(), InterfaceAnimationAddition {

    override val TAG: String = "EX_ADD"
    lateinit var exercice_add : ExerciceAddition


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mainView = super.onCreateView(inflater, container, savedInstanceState)

        exercice_add = ExerciceAddition(resources)

        // charge le HTML
        var htmlString = chargeFichierAssets(requireActivity(), "", "exerciceAddition.html")

        var formulaireString = exercice_add.formeTexte()
        var caseReponseStr = exercice_add.pbAdd.recupereTexteCaseSolution()

        // charge le premier probleme
        htmlString = chargePremierProbleme(htmlString,formulaireString,caseReponseStr)

        // formatte le formulaire du premier probleme
        htmlString = adapteFormulaireString(htmlString)

        //bridge entre JS et kotlin
        webVue.addJavascriptInterface(JVInterface_addition(),"javascript_bridge")

        chargeWebVue(htmlString)

        return mainView
    }

    /* fonctions utiles pour sortir de la class liee a la webView */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.bouton_montre_explications).setOnClickListener {
            findNavController().navigate(R.id.revientFragmentAddition)
        }

        // Set OnClickListener for the button to navigate back to the menu fragment
        view.findViewById<Button>(R.id.bouton_revient_menu).setOnClickListener {
            findNavController().navigate(R.id.exerciceAddition_revient_menu)
        }

    }





    /* fonctions de manipulation de l'objet WebView */

    // charge le html = adapte parce qu'il y a des trucs specifiques aux exercices d'addition
    fun chargeWebVue(
        htmlString: String
    ) {
        val style = StyleHtml()
        // The style goes in front of the literal "<body>" tag. A body tag with attributes would
        // not match, and no style would be added.
        var strHTML = htmlString.replace("<body>", style.styleExerciceAddition(taillePolice, largeurFenetre) + "<body>")

        webVue.loadDataWithBaseURL(null, strHTML, "text/html", "utf-8", null)


    }

    override fun actionVerifie() {

        val scriptAct = scriptGetNombres()

        webVue.evaluateJavascript(scriptAct, null)


    }

    override fun actionNouvelExercice() {

        // clear pour clearer le formulaire - c'est une action JS
        val scriptAct = exercice_add.nettoieFormulaire()
        // Clears the previous entries before the new problem and answer box replace the page
        // content.
        webVue.evaluateJavascript(scriptAct, null)


        // affiche l'enonce du probleme et la case de la reponse
        val pbT = exercice_add.formeTexte()
        afficheProbleme(pbT, exercice_add.pbAdd.recupereTexteCaseSolution())

    }


    // methodes pour gerer les reponses construites par l'utilisateur et pour traiter ce qu'on recoit du JS


    fun afficheProbleme(txt1 : String, txt2 : String ) {


        var fonctScript = ""
        // place le probleme dans le paragraphe p texte exercice
        val _id = "texteExercice"
        // text2 pour la case reponse
        fonctScript = exercice_base.scriptModifieElement(_id, txt1, emptyList(), emptyList())
        // place la case reponse
        fonctScript += exercice_base.scriptModifieElement("caseReponse", txt2, emptyList(), emptyList())

        // script qui fait tout
        fonctScript = exercice_base.fonctionScript(fonctScript)

        // The three scripts are sent in this order so the form formatting applies to the form just
        // inserted, and the solution is hidden afterwards.
        webVue.evaluateJavascript(fonctScript,null)

        // formattage du formulaire du nouveau probleme
        val scriptFormulaire = adapteFormulaire()
        // execute le script
        val scriptF = exercice_base.fonctionScript(scriptFormulaire)
        webVue.evaluateJavascript(scriptF,null)

        // cache la solution dans le tableau et clear la zone texte reponse
        val scriptIni = cacheSolution() + effaceReponse()
        val scriptIniGlob = exercice_base.fonctionScript(scriptIni)
        webVue.evaluateJavascript(scriptIniGlob,null)

    }

    fun chargePremierProbleme(
        txtHtml : String,
        txtProbleme: String,
        txtCaseSolution: String
    ): String {


        // place le probleme dans le paragraphe p texte exercice
        val toStrings = txtHtml.replace(
            "<p id=\"texteExercice\">",
            "<p id=\"texteExercice\">" + txtProbleme
        )
        // case reponse
        val finaleHTML = toStrings.replace(
            "<div id=\"caseReponse\">",
            "<div id=\"caseReponse\">" + txtCaseSolution
        )
        return finaleHTML
    }

    private fun cacheSolution(): String {
        var fonctScript = ""
        fonctScript += exercice_base.scriptModifieElement("tableauCalcule",exercice_base.caractereBidon,
            listOf("tableauFlex"), listOf("cache") )
        fonctScript += exercice_base.scriptModifieElement("commentaire", "", emptyList(), emptyList())
        return fonctScript
    }


    private fun effaceReponse(): String {

        // efface le texte de la reponse
        val script = exercice_base.scriptModifieElement("texteReponse", "", emptyList(), emptyList())
        return script
    }

    fun affiche_Bonne_Mauvaise_Reponse(txt : String) {

        val _id = "texteReponse"
        var fonctScript = exercice_base.scriptModifieElement(_id, txt, emptyList(), emptyList())
        // script qui fait tout
        fonctScript = exercice_base.fonctionScript(fonctScript)

        webVue.evaluateJavascript(fonctScript,null)

    }


    fun scriptGetNombres(): String {

        var fonctionScript = ""

        fonctionScript += "var listeN1 = '';"
        fonctionScript += "var listeN2 = '';"
        fonctionScript += "var listeRes = '';"
        fonctionScript += "var listeRet = '';"
        fonctionScript += "var resultat = '';"
        // remplis les trois lignes
        fonctionScript += "for (i = 1; i <= 3; i++) {"
        fonctionScript += "var v1 = document.getElementById('addition_n' + i + '1').value;"
        fonctionScript += "listeN1 += v1 + ',';"
        fonctionScript += "var v2 = document.getElementById('addition_n' + i + '2').value;"
        fonctionScript += "listeN2 += v2 + ',';"
        fonctionScript += "}"

        fonctionScript += "var resultat = document.getElementById('addition_boite_resultat_n').value;"

        // remplis les chiffres du resultat
        fonctionScript += "for (i = 1; i <= 4; i++) {"
        fonctionScript += "var res_i = document.getElementById('addition_resultat_n' + i).value;"
        fonctionScript += "listeRes += res_i + ',';"

        // les retenues ...
        fonctionScript += "if (i > 1) {"     // il n'y a pas de retenue pour le premier chiffre
        fonctionScript += "var ret_i = document.getElementById('addition_retenue_n' + i).value;"
        fonctionScript += "listeRet += ret_i + ',';"
        fonctionScript += "}"
        fonctionScript += "}"

        // The object name and the five-argument order must match the addJavascriptInterface
        // registration and recupereNombresDuFormulaire. Each list ends with a trailing comma, e.g.
        // "3,4,,", so empty fields stay as empty entries.
        fonctionScript += "javascript_bridge.recupereNombresDuFormulaire(listeN1,listeN2,resultat,listeRes,listeRet);"

        // script qui fait tout
        var script = exercice_add.fonctionScript(fonctionScript)

        return  script
    }


    // methodes pour faire les animations d'addition

    fun afficheSolution(anim : Boolean = false) {

        // Switches to the short timing before any script or job is started, so the whole animation
        // uses it.
        if(anim) exercice_add.opAdd.tempsAnimation = exercice_add.opAdd.tempsAnimationCourt

        var faire = false

        // While a previous animation job is still active, the request is ignored and only logged,
        // so two animations never draw into the table at once.
        if(animeJob != null) {
            if (animeJob!!.isActive) {
                Log.d(TAG, "occupe ...")
            } else faire = true
        }
        else faire = true

        if (faire) {

            // remplit le tableau avec les nombres de la solution
            var script = exercice_add.afficheNombresSolution()
            webVue.evaluateJavascript(script,null)

            script = exercice_add.opAdd.prepareCalculScript(exercice_add.opAdd.nombre1,exercice_add.opAdd.nombre2 )
            webVue.evaluateJavascript(script,null)


            if(anim) {
                initAnimeJob()
            }
            else afficheCalcul()


        }
    }


    private fun adapteFormulaire(): String {
        return exercice_add.adapteFormulaire()
    }
    private fun adapteFormulaireString(txtHtml : String): String {
        return exercice_add.adapteFormulaireString(txtHtml)
    }

    override suspend fun animeCoroutine() {

        val t = exercice_add.opAdd.tempsAnimationCourt
        // Stops as soon as the job is cancelled or the step passes etapeFin. The step advances
        // after the delay, so each step stays visible for t.
        while(animeJob!!.isActive && exercice_add.opAdd.etapeAddition <= exercice_add.opAdd.etapeFin ) {
            anime_i_coroutine(webVue,exercice_add.opAdd,TYPE_ANIM.EXERCICE)
            delay(t)
            exercice_add.opAdd.etapeAddition += 1
        }

    }

    override fun clearAll() {

        val script = exercice_add.opAdd.clearAllScript()
        webVue.evaluateJavascript(script, null)

    }

    fun afficheCalcul() {

        // Runs etapeFin steps with no delay, advancing etapeAddition exactly as the animated loop
        // does.
        for (i in 1..exercice_add.opAdd.etapeFin) {
            anime_i_sans_anime(webVue,exercice_add.opAdd, TYPE_ANIM.EXERCICE)
            exercice_add.opAdd.etapeAddition++
        }
    }



    // ---------------------------------------------------------------------------------------------------------------------
    //  javascript_bridge pour recuperer et traiter les informations envoyees par le javascript

    inner class JVInterface_addition {


        /**
         * The WebView calls bridge methods on its own background thread, not the UI thread, so all
         * WebView and view updates below go through runOnUiThread.
         */
        @JavascriptInterface
        // methode pour recuperer les valeurs entrees par l'utilisateur et lancer la verification
        fun recupereNombresDuFormulaire(
            nombre1: String,
            nombre2: String,
            resultat: String,
            nombresResultat: String,
            retenues: String)
        {

            // Each list is cleared first, so it holds only this submission and never values from
            // an earlier check.
            exercice_add.liste_valeurs_formulaireN1.clear()
            exercice_add.liste_valeurs_formulaireN1.addAll(traiteListeString(nombre1)  )

            exercice_add.liste_valeurs_formulaireN2.clear()
            exercice_add.liste_valeurs_formulaireN2.addAll(traiteListeString(nombre2) )

            exercice_add.liste_valeurs_formulaireResultat.clear()
            exercice_add.liste_valeurs_formulaireResultat.addAll(traiteListeString(nombresResultat) )

            exercice_add.liste_valeurs_formulaireRetenues.clear()
            exercice_add.liste_valeurs_formulaireRetenues.addAll(traiteListeString(retenues) )

            // Keeps the single result box as a raw string; it is not split like the digit lists.
            exercice_add.resultatBoite = resultat

            val resPb = exercice_add.verifieReponse()

            // -- la reponse est bonne !
            if(resPb == 0) {
                var txtRepBien = resources.getString(R.string.pb_reponse_exacte)
                activity?.runOnUiThread(Runnable {
                    affiche_Bonne_Mauvaise_Reponse(txtRepBien)
                    afficheSolution()
                })
            }
            else {
                var txtRepMalBien = ""
                if  (resPb != -1 ) txtRepMalBien += resources.getString(R.string.pb_reponse_inexacte1)
                txtRepMalBien += resources.getString(R.string.pb_reponse_inexacte2, exercice_add.opAdd.resultat)
                activity?.runOnUiThread(Runnable {
                    affiche_Bonne_Mauvaise_Reponse(txtRepMalBien)
                    afficheSolution(true) // true pour animer
                })
            }

        }

        @JavascriptInterface
        fun debug(message: String) {
            Log.d(TAG, "javascript erreur : $message")
        }

    }



}
