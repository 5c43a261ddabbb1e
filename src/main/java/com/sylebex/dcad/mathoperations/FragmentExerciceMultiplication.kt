/*
 * Runs a multiplication exercise inside a WebView: the page is built once from an HTML asset with
 * the first problem text and answer box written in, and after that the fragment changes the page
 * only by injecting JavaScript strings. Checking an answer reads every form field through a
 * generated script, which calls back into the inner bridge class. The bridge fills the exercise's
 * value lists, asks it to verify, and then, on the UI thread, shows the verdict and the solution.
 * The solution is drawn either all at once or step by step by a coroutine. That coroutine walks
 * the multiplication counters and then the addition counter, all kept on exercice_mult.opMult.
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

class FragmentExerciceMultiplication : FragmentExercice(), InterfaceAnimationMultiplication {

    /**
     * Assigned in onCreateView, so any method that reaches it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var exercice_mult: ExerciceMultiplication

    override val TAG = "EX_MULT"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val view = super.onCreateView(
            inflater, container,
            savedInstanceState
        )

        // A fresh exercise object replaces the previous one every time the view is created, and
        // the page below is built from it.
        exercice_mult = ExerciceMultiplication(resources)

        // charge la page de l'exercice
        val contenuHtml =
            chargeFichierAssets(
                requireActivity(), "",
                "exerciceMultiplication.html"
            )
        // Both texts are taken before the HTML is assembled so that the first problem is part of
        // the page when it loads, with no script needed.
        val texteProbleme = exercice_mult.formeTexte()
        val texteCaseSolution = exercice_mult.pbMult.recupereTexteCaseSolution()

        // The problem texts are inserted first, and then the form is adapted by the exercise,
        // which works on the whole HTML string.
        val contenuHtmlProbleme =
            adapteFormulaireString(
                chargePremierProbleme(
                    contenuHtml,
                    texteProbleme, texteCaseSolution
                )
            )

        // The name "javascript_bridge" must match the object that scriptGetNombres calls. It is
        // registered before the page is loaded so the page can use it.
        webVue.addJavascriptInterface(
            JVInterface_multiplication(),
            "javascript_bridge"
        )
        chargeWebVue(contenuHtmlProbleme)

        return view
    }

    /**
     * Each text is placed right after the opening tag, so existing content stays after it. For
     * example, <p id="texteExercice"></p> with "3 x 4" becomes <p id="texteExercice">3 x 4</p>.
     * replace changes every exact match and leaves the HTML unchanged if the tag differs, even by
     * one attribute.
     */
    fun chargePremierProbleme(
        txtHtml: String,
        txtProbleme: String,
        txtCaseSolution: String
    ): String {
        var nouveauTxt = txtHtml.replace(
            "<p id=\"texteExercice\">",
            "<p id=\"texteExercice\">" + txtProbleme
        )
        nouveauTxt = nouveauTxt.replace(
            "<div id=\"caseReponse\">",
            "<div id=\"caseReponse\">" + txtCaseSolution
        )

        return nouveauTxt
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.bouton_montre_explications).setOnClickListener {
            findNavController()
                .navigate(R.id.revientFragmentMultiplication)
        }
        view.findViewById<Button>(R.id.bouton_revient_menu).setOnClickListener {
            findNavController()
                .navigate(R.id.exerciceMultiplication_revient_menu)
        }
    }

    fun chargeWebVue(text: String) {
        // The style depends on the current font size and window width, so it is built on each load
        // rather than stored in the asset.
        val styleString = StyleHtml().styleExerciceMultiplication(taillePolice, largeurFenetre)
        // The style block goes in front of every "<body>" tag; with no such tag the page loads
        // unstyled.
        val nouveauTxt = text.replace("<body>", styleString + "<body>")
        webVue.loadDataWithBaseURL(null, nouveauTxt, "text/html", "utf-8", null)
    }

    /**
     * The evaluateJavascript callback is null, because the form values come back asynchronously
     * through recupereNombresDuFormulaire, not as the script's return value.
     */
    override fun actionVerifie() {
        val scriptFunction = scriptGetNombres()

        webVue.evaluateJavascript(scriptFunction, null)
    }

    /**
     * The old form is cleared first, and then the problem is formed again by the exercise, which
     * supplies the new texts shown in place without reloading the page.
     */
    override fun actionNouvelExercice() {
        val newScript = exercice_mult.nettoieFormulaire()

        webVue.evaluateJavascript(newScript, null)

        val texteProbleme = exercice_mult.formeTexte()
        val texteCaseSolution = exercice_mult.pbMult.recupereTexteCaseSolution()
        afficheProbleme(texteProbleme, texteCaseSolution)
    }

    /**
     * Three scripts run in order: write the problem and answer box, adapt the form to the new
     * problem, then hide the old solution and erase the old verdict.
     */
    fun afficheProbleme(txt1: String, txt2: String) {
        var script = exercice_base.scriptModifieElement(
            "texteExercice",
            txt1,
            listOf(),
            listOf()
        )
        script += exercice_base.scriptModifieElement(
            "caseReponse",
            txt2,
            listOf(),
            listOf()
        )
        val fonctionCourte = exercice_base.fonctionScript(script)
        webVue.evaluateJavascript(fonctionCourte, null)

        val newScript = adapteFormulaire()
        val fonctionCourte2 = exercice_base.fonctionScript(newScript)
        webVue.evaluateJavascript(fonctionCourte2, null)

        val script2 = cacheSolution() + effaceReponse()
        val fonctionCourte3 = exercice_base.fonctionScript(script2)
        webVue.evaluateJavascript(fonctionCourte3, null)
    }

    /**
     * Rewrites the calculation table with exercice_base.caractereBidon and the class lists
     * "tableauFlex" and "cache", and empties the comment element.
     */
    private fun cacheSolution(): String {
        var script = ""

        script += exercice_base.scriptModifieElement(
            "tableauCalcule",
            exercice_base.caractereBidon, listOf("tableauFlex"),
            listOf("cache")
        )
        script += exercice_base.scriptModifieElement("commentaire", "", listOf(), listOf())

        return script
    }

    private fun effaceReponse(): String {
        return exercice_base.scriptModifieElement(
            "texteReponse",
            "", listOf(), listOf()
        )
    }

    fun affiche_Bonne_Mauvaise_Reponse(txt: String) {
        val script = exercice_base.scriptModifieElement(
            "texteReponse",
            txt,
            listOf(), listOf()
        )
        val fonction = exercice_base.fonctionScript(script)
        webVue.evaluateJavascript(fonction, null)
    }

    /**
     * Builds one script that reads every input and passes seven comma-joined strings to the
     * bridge. Each value is followed by a comma, and an empty field still adds an entry. For
     * example, if multiplication_n11 holds "2" and multiplication_n21 holds "5", listeN1 becomes
     * "2,5,".
     */
    fun scriptGetNombres(): String {
        var script =
            "var listeN1 = '';" +
                    "var listeN2 = '';"
        script +=
            "var listeTxtIntermN1 = '';"
        script +=
            "var listeTxtIntermN2 = '';"
        script += "var listeRes = '';"
        script += "var listeIntermRet = '';"

        // i runs over 1 and 2 only: ids ending in '1' go to listeN1 and ids ending in '2' go to
        // listeN2.
        var scr1 =
            "for (i = 1; i < 3; i++) {"
        scr1 += "var v1 = document.getElementById('multiplication_n' + i + '1').value;"
        scr1 +=
            "listeN1 += v1 + ',';"
        scr1 += "var v2 = document.getElementById('multiplication_n' + i + '2').value;"
        scr1 +=
            "listeN2 += v2 + ',';"
        scr1 += "}"

        script += scr1

        // Three carry fields, then three rows of intermediate results, then four result digits;
        // these counts must match the ids in the HTML.
        script += "for (i = 1; i <= 3; i++) {"
        var scr2 = "var ret_i = document.getElementById('multiplication_text_intermediaire_retenue_n' + i).value;"
        scr2 += "listeIntermRet += ret_i + ',';"
        scr2 += "}"
        script += scr2

        script += "var resultat = document.getElementById('addition_boite_resultat_n').value;"

        var scr3 = "for (i = 1; i <= 3; i++) {"
        scr3 += "var v1 = document.getElementById('multiplication_text_intermediaire_n' + i + '1').value;"
        scr3 += "listeTxtIntermN1 += v1 + ',';"
        scr3 += "var v2 = document.getElementById('multiplication_text_intermediaire_n' + i + '2').value;"
        scr3 += "listeTxtIntermN2 += v2 + ',';"

        scr3 += "}"
        script += scr3

        var scr4 = ""
        scr4 += "for (i = 1; i <= 4; i++) {"
        scr4 += "var res_i = document.getElementById('multiplication_resultat_n' + i).value;"
        scr4 += "listeRes += res_i + ',';"
        scr4 += "}"
        script += scr4

        // The argument order must match the parameter order of recupereNombresDuFormulaire: the
        // single result box goes third and the digit list goes last.
        script +=
            "javascript_bridge.recupereNombresDuFormulaire(" +
                    "listeN1,listeN2,resultat," +
                    "listeTxtIntermN1," +
                    "listeTxtIntermN2,listeIntermRet,listeRes);"

        return exercice_mult.fonctionScript(script)
    }

    fun afficheSolution(anim: Boolean = false) {
        // For an animated solution, the animation time is set to the short value before the steps
        // are drawn.
        if (anim) exercice_mult.opMult.tempsAnimation =
            exercice_mult.opMult.tempsAnimationCourt

        // clear is true when no job exists or the previous one has ended, so a request made while
        // an animation runs is logged and ignored.
        val clear = animeJob == null || !animeJob!!.isActive
        if (!clear) {
            Log.d(TAG, "occupe ...")
            return
        }

        val scriptGen = exercice_mult.afficheNombresSolution()

        webVue.evaluateJavascript(scriptGen, null)

        // The calculation layout is prepared from both operands before any step is drawn.
        var nombre1 = exercice_mult.opMult.nombre1
        val scriptCalcul =
            exercice_mult.opMult.prepareCalculScript(nombre1, exercice_mult.opMult.nombre2)
        webVue.evaluateJavascript(scriptCalcul, null)

        // The animated path hands over to initAnimeJob, while the other path draws every step at
        // once through afficheCalcul.
        if (anim) {
            initAnimeJob()
        } else {
            afficheCalcul()
        }
    }

    private fun adapteFormulaire(): String {
        return exercice_mult.adapteFormulaire()
    }

    private fun adapteFormulaireString(txtHtml: String) : String {
        return exercice_mult.adapteFormulaireString(txtHtml)
    }

    /**
     * Works through the steps using the counters on opMult as they stand; it does not reset them.
     * While etapeMultiplication1 is within range, each pass draws one step, waits and advances
     * etapeMultiplication2. When etapeMultiplication2 passes its end, the next row starts at 1.
     * With ends 2 and 3, this draws (1,1) through (2,3), six steps, and then the addition steps
     * follow.
     */
    override suspend fun animeCoroutine() {

        val attente = exercice_mult.opMult.tempsAnimationCourt

        loop@ while (animeJob!!.isActive) {

            if (exercice_mult.opMult.etapeMultiplication1 <=
                exercice_mult.opMult.etapeFinMultiplication1 &&
                exercice_mult.opMult.etapeMultiplication2 <=
                exercice_mult.opMult.etapeFinMultiplication2
            ) {
                anime_multiplication_i_coroutine(
                    webVue, exercice_mult.opMult,
                    TYPE_ANIM.EXERCICE
                )
            }
            if (exercice_mult.opMult.etapeMultiplication1 <=
                exercice_mult.opMult.etapeFinMultiplication1
            ) {
                delay(attente)
                exercice_mult.opMult.etapeMultiplication2++
                if (exercice_mult.opMult.etapeMultiplication2 >
                    exercice_mult.opMult.etapeFinMultiplication2
                ) {
                    exercice_mult.opMult.etapeMultiplication1++
                    exercice_mult.opMult.etapeMultiplication2 = 1
                }
                continue@loop
            }

            // A pass that reaches the addition with the counter at 0 only sets it to 1, so drawing
            // starts on the next pass.
            if (exercice_mult.opMult.etapeAddition == 0) {
                exercice_mult.opMult.etapeAddition = 1
            } else if (exercice_mult.opMult.etapeAddition <=
                exercice_mult.opMult.etapeFinAddition
            ) {
                anime_addition_i_coroutine(
                    webVue, exercice_mult.opMult,
                    TYPE_ANIM.EXERCICE
                )
                delay(attente)
                exercice_mult.opMult.etapeAddition++
            }

            // The loop ends after the last addition step, or earlier if the job stops being
            // active.
            if (exercice_mult.opMult.etapeAddition >
                exercice_mult.opMult.etapeFinAddition
            ) {
                break
            }
        }
    }

    override fun clearAll() {
        val script = exercice_mult.opMult.clearAllScript()

        webVue.evaluateJavascript(script, null)
    }

    /**
     * Draws the same steps as animeCoroutine without delays. etapeMultiplication2 is reset for
     * each row and etapeAddition is reset to 1, but etapeMultiplication1 is not reset, so it must
     * start at the first row.
     */
    fun afficheCalcul() {
        for (etapeM1 in 1..exercice_mult.opMult.etapeFinMultiplication1) {
            exercice_mult.opMult.etapeMultiplication2 = 1
            for (etapeM2 in 1..exercice_mult.opMult.etapeFinMultiplication2) {
                anime_multiplication_i_sans_anime(
                    webVue, exercice_mult.opMult,
                    TYPE_ANIM.EXERCICE
                )
                exercice_mult.opMult.etapeMultiplication2++
            }
            exercice_mult.opMult.etapeMultiplication1++
        }
        exercice_mult.opMult.etapeAddition = 1
        for (etapeA in 1..exercice_mult.opMult.etapeFinAddition) {
            anime_addition_i_sans_anime(webVue, exercice_mult.opMult, TYPE_ANIM.EXERCICE)
            exercice_mult.opMult.etapeAddition++
        }
    }

    inner class JVInterface_multiplication {

        @JavascriptInterface
        @SuppressWarnings("unused")
        fun recupereNombresDuFormulaire(
            nombre1: String, nombre2: String,
            resultat: String,
            nbInterm1: String, nbInterm2: String,
            retenues: String, resultats: String
        ) {
            // Every list is cleared before being refilled, so values from an earlier check do not
            // mix with the new ones.
            exercice_mult.liste_valeurs_formulaireN1.clear()
            exercice_mult.liste_valeurs_formulaireN1.addAll(
                traiteListeString(
                    nombre1
                )
            )
            exercice_mult.liste_valeurs_formulaireN2.clear()
            exercice_mult.liste_valeurs_formulaireN2.addAll(
                traiteListeString(
                    nombre2
                )
            )
            exercice_mult.liste_valeurs_formulaireResultat.clear()
            exercice_mult.liste_valeurs_formulaireResultat.addAll(
                traiteListeString(
                    resultats
                )
            )
            exercice_mult.liste_valeurs_formulaireRetenues.clear()
            exercice_mult.liste_valeurs_formulaireRetenues.addAll(
                traiteListeString(
                    retenues
                )
            )
            exercice_mult.liste_valeurs_formulaireResultats_intermediaires1.clear()
            exercice_mult.liste_valeurs_formulaireResultats_intermediaires1.addAll(
                traiteListeString(
                    nbInterm1
                )
            )
            exercice_mult.liste_valeurs_formulaireResultats_intermediaires2.clear()
            exercice_mult.liste_valeurs_formulaireResultats_intermediaires2.addAll(
                traiteListeString(
                    nbInterm2
                )
            )
            // The single result box is stored as the raw string, without list parsing.
            exercice_mult.resultatBoite = resultat

            val verification = exercice_mult.verifieReponse()
            Log.d(TAG, "reponse ?? : $verification")

            // A code of 0 means correct. -1 drops the first "inexact" sentence, and any other
            // non-zero code keeps it.
            if (verification == 0) {
                // reponse OK => texte reponse + solution sans animation
                val txt = resources.getString(R.string.pb_reponse_exacte)
                // If the fragment has no activity any more, nothing is shown.
                activity?.runOnUiThread {
                    affiche_Bonne_Mauvaise_Reponse(txt)
                    afficheSolution(false)
                }
            } else {
                // reponse fausse => texte reponse + solution animee
                var reptxt = ""

                if (verification != -1) {
                    reptxt += resources.getString(R.string.pb_reponse_inexacte1)
                }
                // The second sentence is formatted with opMult.resultat, so the expected product
                // is given in the message.
                reptxt += resources.getString(
                    R.string.pb_reponse_inexacte2,
                    exercice_mult.opMult.resultat
                )
                activity?.runOnUiThread {
                    affiche_Bonne_Mauvaise_Reponse(reptxt)
                    afficheSolution(true)
                }
            }
        }

        /**
         * Lets the page send its error messages to the Android log under this fragment's tag.
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        fun debug(message: String) {
            Log.d(TAG, "javascript erreur : $message")
        }
    }

}
