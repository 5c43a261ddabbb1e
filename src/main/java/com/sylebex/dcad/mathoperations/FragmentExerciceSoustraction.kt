/*
 * Runs a subtraction exercise inside a WebView. The HTML page is loaded once with the first
 * problem and a JavaScript bridge already in it. Later problems, checks and solutions are pushed
 * as scripts through evaluateJavascript. A check is a round trip: actionVerifie reads the form in
 * JavaScript, and recupereNombresDuFormulaire fills exercice_sous, grades the answer and switches
 * to the UI thread to show the message and the solution. The solution is either drawn at once by
 * afficheCalcul or animated step by step by animeCoroutine, and both advance the shared counter
 * opSous.etapeSoustraction.
 */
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

class FragmentExerciceSoustraction()
    : FragmentExercice(), InterfaceAnimationSoustraction {

    /**
     * Set in onCreateView, so any member that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var exercice_sous : ExerciceSoustraction
    override val TAG: String = "OPSOUS"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
           inflater: LayoutInflater,
           container: ViewGroup?,
           savedInstanceState: Bundle?
    ): View? {

        // The parent view is created before webVue is used below.
        val fragment_racine = super.onCreateView(inflater, container, savedInstanceState)
        exercice_sous = ExerciceSoustraction(resources)
        
        // The first problem text and answer box are written into the raw HTML before loading, so
        // no script is needed for it; later problems go through afficheProbleme instead.
        val txt_html = chargeFichierAssets(requireActivity(), "", "exerciceSoustraction.html")
        val txt_retenu = exercice_sous.formeTexte()
        val txt_calcul = chargePremierProbleme(
            txt_html, txt_retenu, exercice_sous.pbSous.recupereTexteCaseSolution()
        ) 
        // This does on the string the same class toggle that adapteFormulaire later does by
        // script.
        val txt_html_adapte = adapteFormulaireString(txt_calcul)
        // Registered before the page is loaded, because a WebView exposes added interfaces to
        // pages loaded after the call.
        webVue.addJavascriptInterface(JVInterface_soustraction(), "javascript_bridge")
        chargeWebVue(txt_html_adapte)

        return fragment_racine
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.bouton_montre_explications).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    findNavController().navigate(R.id.revientFragmentSoustraction)
                }
            }
        )
        view.findViewById<Button>(R.id.bouton_revient_menu).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    findNavController().navigate(R.id.exerciceSoustraction_revient_menu)
                }
            }    
        )
    }

    fun chargeWebVue(text: String) {
        val style = StyleHtml().styleExerciceSoustraction(taillePolice, largeurFenetre)
        // String.replace acts on every "<body>", so "<html><body>" becomes "<html>" + style +
        // "<body>".
        val texte_style = text.replace("<body>", style+"<body>")
        webVue.loadDataWithBaseURL(null, texte_style, "text/html", "utf-8", null)
    }

    override suspend fun anime_i_coroutine(
        vue_web: WebView, sous: OperationSoustraction, animation:TYPE_ANIM): Long {
        // Delegates to the default implementation in InterfaceAnimationSoustraction.
        return super<InterfaceAnimationSoustraction>.anime_i_coroutine(vue_web, sous, animation)
    }

    override suspend fun animeCoroutine() {

        // Every step pauses for tempsAnimationCourt, whatever tempsAnimation holds.
        val temps: Long = exercice_sous.opSous.tempsAnimationCourt
        
        // The counter is not reset here: with etapeSoustraction at 1 and etapeFin at 4, four
        // frames are drawn, each followed by a pause. Cancelling animeJob stops the loop between
        // steps or during delay.
        while (animeJob!!.isActive && 
               exercice_sous.opSous.etapeSoustraction <= exercice_sous.opSous.etapeFin) {

             anime_i_coroutine(webVue, exercice_sous.opSous, TYPE_ANIM.EXERCICE)

             delay(temps)
             exercice_sous.opSous.etapeSoustraction += 1
         }
    }

    /**
     * Grading is asynchronous: the result comes back through
     * JVInterface_soustraction.recupereNombresDuFormulaire, not from this call.
     */
    override fun actionVerifie() {
        val script = scriptGetNombres()
        webVue.evaluateJavascript(script, null)
    }

    override fun actionNouvelExercice() {
        val script = exercice_sous.nettoieFormulaire()
        webVue.evaluateJavascript(script, null)
        val texte_retenu = exercice_sous.formeTexte()
        // The same two texts that chargePremierProbleme writes into the HTML on first load are
        // rewritten here by script.
        afficheProbleme(texte_retenu, exercice_sous.pbSous.recupereTexteCaseSolution())
    }

    /**
     * Three scripts run in order: replace the problem text and answer box, toggle the three-digit
     * cells and hide the calculation table, then clear the comment and the answer message. The
     * class toggle runs after the replacement, so it applies to the markup just written.
     */
    fun afficheProbleme(txt1: String, txt2: String) {
        var fct = exercice_base.scriptModifieElement("texteExercice", txt1, emptyList(), emptyList())
        fct += exercice_base.scriptModifieElement("caseReponse", txt2, emptyList(), emptyList())
        var script = exercice_base.fonctionScript(fct)
        webVue.evaluateJavascript(script, null)
        fct = adapteFormulaire()
        script = exercice_base.fonctionScript(fct)
        webVue.evaluateJavascript(script, null)
        fct = cacheSolution() + effaceReponse()
        script = exercice_base.fonctionScript(fct)
        webVue.evaluateJavascript(script, null)
    }

    fun chargePremierProbleme(txtHtml: String, txtProbleme:String, txtCaseSolution: String): String {
        // The text goes right after the opening tag. If the tag is absent the HTML is returned
        // unchanged.
        var texte = txtHtml.replace("<p id=\"texteExercice\">","<p id=\"texteExercice\">"+txtProbleme)
        texte = texte.replace("<div id=\"caseReponse\">","<div id=\"caseReponse\">"+txtCaseSolution)
        return texte
    } 

    private fun cacheSolution(): String {
        var fct = ""
        // The table gets placeholder content. Going by the matching pair adapteFormulaire and
        // adapteFormulaireString, the first list names classes to remove and the second classes to
        // add, so tableauFlex is dropped and cache is added.
        fct += exercice_base.scriptModifieElement("tableauCalcule", exercice_base.caractereBidon,
                                                listOf("tableauFlex"), listOf("cache"))
        fct += exercice_base.scriptModifieElement("commentaire", "", emptyList(), emptyList())

        return fct
    } 

    private fun effaceReponse(): String {
        var fct = exercice_base.scriptModifieElement("texteReponse", "", emptyList(), emptyList())
        return fct
    } 

    fun affiche_Bonne_Mauvaise_Reponse(txt: String) {

        val fct = exercice_base.scriptModifieElement("texteReponse", txt, emptyList(), emptyList())
        val script = exercice_base.fonctionScript(fct)
        webVue.evaluateJavascript(script, null)
    }

    override fun clearAll() {
        val script = exercice_sous.opSous.clearAllScript()
        webVue.evaluateJavascript(script, null)
    }

    /**
     * Builds JavaScript that reads the form fields and sends them to the bridge. listeRet and
     * listeRetDec stay empty strings.
     */
    fun scriptGetNombres(): String {

        var s: String = ""
        // javascript
        s += "let listeN1 = '';"
        s += "let listeN2 = '';"
        s += "let listeRes = '';"
        s += "let listeRet = '';"
        s += "let listeRetDec = '';"

        // For each column of the form (2 or 3), listeN1 collects ids n11, n21... and listeN2
        // collects n12, n22... Each value is followed by a comma, e.g. "3,5,".
        s += "for (i = 1; i <= ${exercice_sous.recupereNombreCasesFormulaire()}; i++) {"
        s += "let v1 = document.getElementById('soustraction_n' + i + '1').value;"
        s += "listeN1 += v1 + ',';"
        s += "let v2 = document.getElementById('soustraction_n' + i + '2').value;"
        s += "listeN2 += v2 + ',';"
        s += "}"
        s += "var resultat = document.getElementById('addition_boite_resultat_n').value;"
        // Result cells are read the same way: with 3 columns, listeRes might be "1,0,7,".
        s += "for (i = 1; i <= ${exercice_sous.recupereNombreCasesFormulaire()}; i++) {"
        s += "let res_i = document.getElementById('soustraction_resultat_n' + i).value;"
        s += "listeRes += res_i + ',';"
        s += "}"

        // java
        s += "javascript_bridge.recupereNombresDuFormulaire(listeN1,listeN2,resultat,listeRetDec,listeRet,listeRes);"

        // Wraps the statements with fonctionScript before they are passed to evaluateJavascript.
        return exercice_sous.fonctionScript(s)
    }

    /**
     * Inner, so the bridge reaches exercice_sous, resources and activity. Bridge methods run on a
     * WebView background thread, hence the runOnUiThread calls before touching webVue.
     */
    inner class JVInterface_soustraction {

        @JavascriptInterface
        fun recupereNombresDuFormulaire(nombre1: String, nombre2: String, resultat: String,
                                        retenuesDecimales: String, retenues: String, resultats: String) {
            // Each list is cleared before it is refilled, so values from an earlier check never
            // mix with the new ones.
            exercice_sous.liste_valeurs_formulaireN1.clear()
            exercice_sous.liste_valeurs_formulaireN1.addAll(traiteListeString(nombre1))
            exercice_sous.liste_valeurs_formulaireN2.clear()
            exercice_sous.liste_valeurs_formulaireN2.addAll(traiteListeString(nombre2))
            exercice_sous.liste_valeurs_formulaireResultat.clear()
            exercice_sous.liste_valeurs_formulaireResultat.addAll(traiteListeString(resultats))
            exercice_sous.liste_valeurs_formulaireRetenuesDecimales.clear()
            exercice_sous.liste_valeurs_formulaireRetenuesDecimales.addAll(traiteListeString(retenuesDecimales))
            exercice_sous.liste_valeurs_formulaireRetenues.clear()
            exercice_sous.liste_valeurs_formulaireRetenues.addAll(traiteListeString(retenues))
            exercice_sous.resultatBoite = resultat

            // contr√¥le des valeurs
            var reponse = exercice_sous.verifieReponse()
            Log.d(TAG, "reponse ?? : $reponse")

            // verifieReponse returning 0 counts as correct. -1 gives only the second message, and
            // any other value puts the inexacte1 text in front of it.
            if (reponse == 0) {
                val rep = resources.getString(R.string.pb_reponse_exacte)
                // If the fragment is no longer attached, activity is null and nothing is shown.
                activity?.runOnUiThread(Runnable {
                    affiche_Bonne_Mauvaise_Reponse(rep)
                    afficheSolution(false)
                })
            } else {
                var rep = ""
                if (reponse != -1) {
                    // nombre de cases incorrectes
                    rep = resources.getString(R.string.pb_reponse_inexacte1)
                }
                // The expected result opSous.resultat is formatted into the message.
                rep += resources.getString(R.string.pb_reponse_inexacte2, exercice_sous.opSous.resultat)
                // animation de la solution
                activity?.runOnUiThread(Runnable {
                    affiche_Bonne_Mauvaise_Reponse(rep)
                    afficheSolution(true)
                })
            }

        }

        @JavascriptInterface
        fun debug(message: String) {
            Log.d(TAG, "javascript erreur : $message")
        }
    }

    /**
     * Called from the bridge: without animation when the answer is right, animated when it is
     * wrong.
     */
    fun afficheSolution(anim: Boolean = false) {
        // anim:   true ==> animation
        // sinon   false ==> sans animation
        if (anim) {
            exercice_sous.opSous.tempsAnimation = exercice_sous.opSous.tempsAnimationCourt
        }
            
        var initAnime: Boolean = false
        
        // A new run starts only when there is no job or the previous one has finished, otherwise
        // the request is only logged.
        if (animeJob != null) {
            if (animeJob!!.isActive) {
                Log.d(TAG, "occupe ...")
            } else {
                // coroutine inactive 
                initAnime = true
            }        
        } else {
            initAnime = true
        }
        
        if (initAnime) {
            // impossible de lancer plusieurs fois une animation pour un m√™me objet web vue
            // donc on ne lance l'animation que si ce n'√©tait pas d√©j√† le cas
            var script = exercice_sous.afficheNombresSolution()
            webVue.evaluateJavascript(script, null)
            
            script = exercice_sous.opSous.prepareCalculScript(exercice_sous.opSous.nombre1, exercice_sous.opSous.nombre2)
            webVue.evaluateJavascript(script, null)

            if (anim) {
                // initialise la Job pour la coroutine de l'animation
                initAnimeJob() 
            } else {
                afficheCalcul()
            }
        }
    }

    private fun adapteFormulaire():String {
        var fct = ""
        // With 2 cases the three-digit cells get the cache class, with 3 it is removed. Either way
        // the calculation table is hidden again.
        if (exercice_sous.recupereNombreCasesFormulaire() == 2) {
            // cache les 3 chiffres
            fct += exercice_base.scriptModifieElementsParClasse("3chiffres_cache", emptyList<String>(), listOf<String>("cache"))
        } else {
            fct += exercice_base.scriptModifieElementsParClasse("3chiffres_cache", listOf<String>("cache"), emptyList<String>())
        }
        Log.d(TAG, "?? : $fct")
        fct += exercice_base.scriptModifieElement("tableauCalcule",exercice_base.caractereBidon,
                                       listOf<String>("tableauFlex"),
                                       listOf<String>("cache"))
        return fct  
    }

    /**
     * Works on the HTML text before the page exists, where no script can run yet.
     */
    private fun adapteFormulaireString(txt: String): String {
        // la place du script pr√©c√©dent pour charger le document HTML avec un code √©quivalent
        var texte = txt
        if (exercice_sous.recupereNombreCasesFormulaire() == 2) {
            // Example: class="3chiffres_cache" becomes class="3chiffres_cache cache".
            texte = texte.replace("3chiffres_cache","3chiffres_cache cache")
        } else {
            // Undoes the step above, so the 3-case layout shows the third column.
            texte = texte.replace("3chiffres_cache cache","3chiffres_cache")
        }
        return texte
    }

    /**
     * Draws every step at once: the loop runs etapeFin times, calls anime_i_sans_anime each time
     * and advances etapeSoustraction by etapeFin in total.
     */
    fun afficheCalcul() {
        val etapeFin = exercice_sous.opSous.etapeFin
        for (i in 1..etapeFin) {
            // exercices complets
            anime_i_sans_anime(webVue, exercice_sous.opSous, TYPE_ANIM.EXERCICE)
            exercice_sous.opSous.etapeSoustraction += 1
        }
    } 
}
