/*
 * Runs a division exercise inside a WebView: the problem text is spliced into an HTML asset, the
 * learner types digits into form fields, and checking sends those values back through a JavaScript
 * bridge for grading. State lives in exercice_div, created in onCreateView, whose opDiv object
 * also holds the step counters and timings that drive the solution display. Kotlin builds
 * JavaScript strings and runs them with evaluateJavascript, and the page answers by calling
 * recupereNombresDuFormulaire on the bridge named javascript_bridge. After grading, the solution
 * is drawn either all at once or step by step in a coroutine, depending on whether the answer was
 * right.
 */
package com.sylebex.dcad.mathoperations

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.Button
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.delay

/**
 * Exercise screen that also takes the division drawing helpers anime_divis_i_coroutine and
 * anime_divis_i_sans_anime from InterfaceAnimationDivision.
 */
class FragmentExerciceDivision() : FragmentExercice(), InterfaceAnimationDivision {

        override val TAG = "EX_DIV"
        /**
         * Built in onCreateView, so any method that reads it before the view exists throws because
         * the property is lateinit.
         */
        lateinit var exercice_div: ExerciceDivision

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
        }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            val view = super.onCreateView(inflater, container, savedInstanceState)
            // The exercise must exist before the page is built, since its text and solution box
            // content are injected into the HTML and the bridge reads it later.
            exercice_div = ExerciceDivision(resources)
            var pb_html = chargeFichierAssets(requireActivity(), "", "exerciceDivision.html")
            pb_html = chargePremierProbleme(
                pb_html, exercice_div.formeTexte(),
                exercice_div.pbDiv.recupereTexteCaseSolution()
            )
            // Registered before the page loads so that javascript_bridge is defined when the
            // page's scripts run.
            webVue.addJavascriptInterface(JVInterface_division(), "javascript_bridge")
            chargeWebVue(pb_html)
            return view!!
        }

        /**
         * Inserts the problem text just after the opening tag of the paragraph with id
         * texteExercice, and the solution box content just after the opening div with id
         * caseReponse. The match is exact and case-sensitive, every occurrence is filled, and a
         * missing tag leaves that part of the HTML unchanged.
         */
        fun chargePremierProbleme(txtHtml:String,
                                  txtProbleme:String,txtCaseSolution:String):String{
            return txtHtml.replace("<p id=\"texteExercice\">",
                "<p id=\"texteExercice\">"+txtProbleme,false)
                .replace("<div id=\"caseReponse\">",
                    "<div id=\"caseReponse\">"+txtCaseSolution,false)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.bouton_montre_explications)
            .setOnClickListener {
                findNavController()
                    .navigate(R.id.revientFragmentDivision)
            }
        view.findViewById<Button>(R.id.bouton_revient_menu)
            .setOnClickListener {
                findNavController().navigate(R.id.exerciceDivision_revient_menu)
            }
    }

        /**
         * Puts the generated style block before the body tag, built from the current font size and
         * window width. The markup is then loaded with no base URL.
         */
        fun chargeWebVue(text: String) {
            var texteCorrige = text
            texteCorrige = texteCorrige.replace(
                "<body>",
                StyleHtml().styleExerciceDivision(taillePolice, largeurFenetre) + "<body>", false
            )
            webVue.loadDataWithBaseURL(null, texteCorrige, "text/html", "utf-8", null)
        }

        /**
         * Checking is asynchronous: the script reads the form and calls the bridge, and grading
         * continues in recupereNombresDuFormulaire. The number of partial results picks which row
         * of remainder fields is read.
         */
        override fun actionVerifie() {
            val scriptNombres = scriptGetNombres(exercice_div.opDiv.listeResultatsPartiels.size)
            webVue.evaluateJavascript(scriptNombres, null)
        }

        /**
         * Clears the form first, then pushes a fresh problem text and solution box content into
         * the page already loaded, without reloading it.
         */
        override fun actionNouvelExercice() {
            val scriptEfface = exercice_div.nettoieFormulaire()
            webVue.evaluateJavascript(scriptEfface, null)
            exercice_div.formeTexte()
            val texteProbleme = exercice_div.formeTexte()
            afficheProbleme(texteProbleme, exercice_div.pbDiv.recupereTexteCaseSolution())
        }

        /**
         * Replaces the statement and answer box contents, then wraps and runs a second script that
         * also hides the solution table, empties the comment and clears the answer message.
         */
        fun afficheProbleme(txt1: String, txt2: String) {
            var scri3 = exercice_base.scriptModifieElement(
                "texteExercice", txt1, emptyList<String>(), emptyList<String>()
            )
            scri3 += exercice_base.scriptModifieElement(
                "caseReponse", txt2, emptyList<String>(), emptyList<String>()
            )
            scri3 = exercice_base.fonctionScript(scri3)
            webVue.evaluateJavascript(scri3, null)
            scri3 += cacheSolution()
            scri3 += effaceReponse()
            scri3 = exercice_base.fonctionScript(scri3)
            webVue.evaluateJavascript(scri3, null)
        }

        /**
         * Gives tableauCalcule a placeholder character with tableauFlex and cache as its two class
         * lists, and empties the comment element.
         */
        private fun cacheSolution(): String {
            var scriptCache = ""
            scriptCache += exercice_base.scriptModifieElement(
                "tableauCalcule", exercice_base.caractereBidon,
                listOf("tableauFlex"), listOf("cache")
            )
            scriptCache += exercice_base.scriptModifieElement("commentaire", "", listOf<String>(), listOf<String>())
            return scriptCache
        }

        private fun effaceReponse(): String {
            return exercice_base.scriptModifieElement(
                "texteReponse",
                "", listOf<String>(), listOf<String>()
            )
        }

        /**
         * Writes the grading message into texteReponse; it is reached from the bridge through
         * runOnUiThread.
         */
        fun affiche_Bonne_Mauvaise_Reponse(txt: String) {
            var scriptBonne_Mauvaise = ""
            scriptBonne_Mauvaise = exercice_base.scriptModifieElement(
                "texteReponse",
                txt, listOf<String>(), listOf<String>()
            )
            scriptBonne_Mauvaise = exercice_base.fonctionScript(scriptBonne_Mauvaise)
            webVue.evaluateJavascript(scriptBonne_Mauvaise, null)
        }

        /**
         * Gathers the form as comma-terminated strings: dividend fields n1 to n4 give for example
         * "1,2,3,4,", and divisor and quotient fields n1 to n2 give two entries each. Remainder
         * ids join indiceReste and the loop index, so indiceReste 3 reads division_reste_n31 to
         * division_reste_n34. The single result and remainder boxes are read by id.
         */
        fun scriptGetNombres(indiceReste:Int): String {
            var getNombres = ""
            getNombres += "var listeN1 = '';"
            getNombres += "var listeN2 = '';"
            getNombres+="var listeRes = '';"
            getNombres+="var listeReste = '';"
            getNombres += "for (i = 1; i < 5; i++) {"
            getNombres += "var v1 = document.getElementById('division_dividende_n' + i).value;"
            getNombres += "listeN1 += v1 + ',';"
            getNombres += "}"
            getNombres += "for (i = 1; i <= 2; i++) {"
            getNombres += "var ret_i = document.getElementById('division_diviseur_n' + i).value;"
            getNombres += "listeN2 += ret_i + ',';"
            getNombres += "}"
            getNombres += "for (i = 1; i <= 2; i++) {"
            getNombres += "var ret_i = document.getElementById('division_quotient_n' + i).value;"
            getNombres += "listeRes += ret_i + ',';"
            getNombres += "}"
            getNombres += "var resultat = document.getElementById('addition_boite_resultat_n').value;"
            getNombres += "var reste = document.getElementById('addition_boite_reste_n').value;"
            getNombres += "for (i = 1; i <= 4; i++) {"
            getNombres += "var res_i = document.getElementById('division_reste_n"+indiceReste+"' + i).value;"
            getNombres += "listeReste += res_i + ',';"
            getNombres += "}"
            getNombres +="javascript_bridge.recupereNombresDuFormulaire(listeN1,listeN2,resultat,reste,listeRes);"
            getNombres = exercice_div.fonctionScript(getNombres)
            return getNombres
        }

        /**
         * With anim true the short animation time is chosen and the animation job plays the steps;
         * otherwise afficheCalcul draws the integer steps at once. While an animation job is still
         * active nothing is redrawn and only a log line is written, though the timing change above
         * has already been applied.
         */
        fun afficheSolution(anim:Boolean=false){
            if (anim){
                exercice_div.opDiv.tempsAnimation =
                    exercice_div.opDiv.tempsAnimationCourt
            }
            if (animeJob==null||!animeJob!!.isActive){
                val txt = exercice_div.afficheNombresSolution()
                webVue.evaluateJavascript(txt, null)
                // The layout script for the current dividend and divisor runs before any step is
                // drawn, so the steps have cells to fill.
                var scrip = exercice_div.opDiv.prepareCalculScript(
                    exercice_div.opDiv.dividende,exercice_div.opDiv.diviseur)
                webVue.evaluateJavascript(scrip, null)
                if(anim) {
                    initAnimeJob()
                } else {
                    afficheCalcul()
                }
            } else {
                Log.d(TAG,"occupe ...")
            }
        }

    /**
     * Writes the decimal point into the quotient for the given step.
     */
    fun ajouteVirguleQuotient(etape:Int){
        val scrip = exercice_div.opDiv.scriptAjouteVirguleQuotient(etape)
        webVue.evaluateJavascript(scrip, null)
    }

    /**
     * The delay is read once, so changing tempsAnimation mid-run has no effect. Each step advances
     * opDiv.etapeDivision, so the second loop continues where the first stopped, and cancelling
     * animeJob ends either loop after the current step.
     */
    override suspend fun animeCoroutine() {
        // adaptation html des animations tutoriel
        val temps = exercice_div.opDiv.tempsAnimation
        while(animeJob!!.isActive&& exercice_div.opDiv.etapeDivision
            <= exercice_div.opDiv.etapeFinDivision){
            anime_divis_i_coroutine(webVue,
                exercice_div.opDiv, TYPE_ANIM.EXERCICE)
            exercice_div.opDiv.etapeDivision++
            delay(temps)
        }
        // Returns when decimals are expected but no decimal end step was set, leaving only the
        // integer part drawn.
        if (exercice_div.opDiv.nombreDecimales>0
            && exercice_div.opDiv.etapeFinDivisionDecimales==0){
            // division euclidienne : fin animation
            return
        }
        while(exercice_div.opDiv.nombreDecimales!=0 && animeJob!!.isActive
            && exercice_div.opDiv.etapeDivision
            <= exercice_div.opDiv.etapeFinDivisionDecimales){
            // The point goes in on the first step past the integer part: with etapeFinDivision 3
            // and etapeFinDivisionDecimales 5, steps 1 to 3 are whole-number steps, step 4 adds
            // the point and then draws, and step 5 follows.
            if (exercice_div.opDiv.etapeDivision
                == exercice_div.opDiv.etapeFinDivision+1) {
                ajouteVirguleQuotient(exercice_div.opDiv.etapeDivision)
            }
            anime_divis_i_coroutine(webVue,
                exercice_div.opDiv, TYPE_ANIM.EXERCICE)
            exercice_div.opDiv.etapeDivision++
            delay(temps)
        }
    }
    /**
     * Resets the drawing and shows the operands again through one script from opDiv.
     */
    override fun clearAll(){
        val scrip = exercice_div.opDiv.clearAllEtAfficheNombres()
        webVue.evaluateJavascript(scrip, null)
    }
    // anime_divis_i_sans_anime est une fonction de l'interface InterfaceAnimationDivision
    fun afficheCalcul(){
        // Runs etapeFinDivision steps without delay, starting from whatever etapeDivision holds;
        // decimal steps are not drawn here.
        for (i in 1..exercice_div.opDiv.etapeFinDivision){
            anime_divis_i_sans_anime(webVue,
                exercice_div.opDiv, TYPE_ANIM.EXERCICE)
            exercice_div.opDiv.etapeDivision++
        }
    }
    /**
     * Methods marked JavascriptInterface are callable from the page; WebView calls them on a
     * background thread rather than the UI thread, so every view change below is posted with
     * runOnUiThread.
     */
    inner class JVInterface_division {
            @JavascriptInterface
            fun recupereNombresDuFormulaire(
                nombre1: String,
                nombre2: String,
                resultat: String,
                reste:String,
                listeRes:String
            ) {
                // Each list is cleared before refilling so values from an earlier check do not
                // remain; the inputs are the comma-terminated strings built by scriptGetNombres.
                exercice_div.liste_valeurs_formulaireDividende.clear()
                exercice_div.liste_valeurs_formulaireDividende
                    .addAll(traiteListeString(nombre1))
                exercice_div.liste_valeurs_formulaireDiviseur.clear()
                exercice_div.liste_valeurs_formulaireDiviseur
                    .addAll(traiteListeString(nombre2))
                exercice_div.liste_valeurs_formulaireResultat.clear()
                exercice_div.liste_valeurs_formulaireResultat
                    .addAll(traiteListeString(resultat))
                exercice_div.resultatBoite = resultat
                exercice_div.resteBoite = reste
                // A result of 0 counts as correct, -1 drops the first sentence of the wrong-answer
                // message, and any other value gets the full message.
                var reponse = exercice_div.verifieReponse()
                Log.d(TAG,"reponse ?? : "+reponse)
                if (reponse == 0){
                    val texte = resources.getString(R.string.pb_reponse_exacte)
                    // activity is null once the fragment is detached, and then nothing is shown. A
                    // correct answer shows the solution at once, without animation.
                    activity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            affiche_Bonne_Mauvaise_Reponse(texte)
                            afficheSolution()
                        } } )

                } else {
                    var reptxt = ""
                    if (reponse != -1) {
                        reptxt = resources.getString(R.string.pb_division_reponse_inexacte1)
                    }
                    // Names the expected quotient, adds the remainder only when it is above zero,
                    // then appends a closing sentence.
                    reptxt += resources.getString(R.string.pb_division_reponse_inexacte2,
                        exercice_div.opDiv.resultatQuotient)
                    if (exercice_div.opDiv.resultatReste>0){
                        reptxt+=resources.getString(R.string.pb_division_reponse_inexacte3,
                        exercice_div.opDiv.resultatReste)
                        }
                    reptxt+=resources.getString(R.string.pb_division_reponse_inexacte4)
                    // A wrong answer plays the solution step by step at the short animation speed.
                    activity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            affiche_Bonne_Mauvaise_Reponse(reptxt)
                            afficheSolution(true)
                        } } )
                }

            }
            @JavascriptInterface
            fun debug(message: String) {
                Log.d(TAG, "javascript erreur : " + message)
            }
        }
}
