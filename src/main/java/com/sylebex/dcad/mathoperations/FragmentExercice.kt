/*
 * Base screen for exercises that subclasses fill in through its open hooks. onCreateView inflates
 * the layout, binds the two buttons and the WebView, and must run before anything touches those
 * lateinit fields. Each button hides the keyboard, stops any running animation, then calls its
 * action hook. initAnimeJob runs the subclass's animeCoroutine on the main thread and keeps the
 * Job in animeJob. Cancelling that job from a button or from onDestroyView leads to
 * nettoieApresCancel, which calls clearAll by default.
 */
package com.sylebex.dcad.mathoperations

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class FragmentExercice : Fragment(), FragmentInterface {
    open val TAG = "FragmentExercice"
    lateinit var boutonNouvelExercice: Button
    lateinit var boutonVerifie: Button
    lateinit var webVue: WebView
    lateinit var vueForm: ConstraintLayout
    /**
     * Stays null until initAnimeJob runs; the buttons and onDestroyView read it to cancel the
     * animation.
     */
    var animeJob: Job? = null
    var taillePolice: Int = 12
    var largeurFenetre : Int = 300
    val exercice_base = ScriptsBase()

    inner class JVInterface_exercice {

        @android.webkit.JavascriptInterface
        fun recupereNombresDuFormulaire(
            nombre1: List<String>, nombre2: List<String>,
            resultats: List<String>,
            retenues: List<String>
        ) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_exercice, container, false);

        boutonNouvelExercice = view.findViewById(R.id.boutonNouvelExercice)
        boutonVerifie = view.findViewById(R.id.boutonVerifie)
        webVue = view.findViewById(R.id.webVue)
        // The page's own scripts only run with JavaScript enabled; file and content access let it
        // load local resources.
        webVue.settings.javaScriptEnabled = true
        webVue.settings.allowContentAccess = true
        webVue.settings.allowFileAccess = true
        webVue.settings.builtInZoomControls = true
        webVue.settings.displayZoomControls = false

        // getDimension returns pixels already scaled for screen density, and toInt drops the
        // fraction, so 12.75 becomes 12.
        taillePolice = resources.getDimension(R.dimen.taille_police_web).toInt()
        setBoutonListeners()

        return view;
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A running animation stops with the view it draws on.
        if (animeJob != null && animeJob!!.isActive) {
            animeJob!!.cancel()
        }
    }


    open fun setBoutonListeners() {
        boutonVerifie.setOnClickListener() {
            enleveClavier(requireActivity())
            // An unfinished animation is stopped before checking, so it cannot keep drawing over
            // the result that actionVerifie produces.
            if (animeJob != null && animeJob!!.isActive) {
                animeJob!!.cancel()
            }
            actionVerifie()
        }
        boutonNouvelExercice.setOnClickListener() {
            enleveClavier(requireActivity())
            if (animeJob != null && animeJob!!.isActive) {
                animeJob!!.cancel()
            }
            actionNouvelExercice()
        }

    }

    open fun actionVerifie() {

    }

    open fun actionNouvelExercice() {

    }

    /**
     * Splits a comma-separated string, after removing one trailing comma: "1,2,3," gives
     * ["1","2","3"], "1,," gives ["1",""], and an empty string gives [""].
     */
    fun traiteListeString(listeString: String): MutableList<String> {
        var listeStringTmp = listeString
        var laListe: MutableList<String> = mutableListOf()
        // retrait de la virgule finale avant le découpage
        if (listeStringTmp.endsWith(",")) {
            listeStringTmp = listeStringTmp.substring(0, listeStringTmp.length - 1)
        }
        listeStringTmp.split(",").forEach {
            laListe.add(it)
        }
        return laListe
    }

    fun initAnimeJob() {
        // GlobalScope is not tied to the fragment's lifecycle, which is why the view teardown
        // cancels this job. Dispatchers.Main lets animeCoroutine update views directly.
        animeJob = GlobalScope.launch(Dispatchers.Main)
        {
            try {
                animeCoroutine()
            } catch (cancel: CancellationException) {
                Log.d(TAG, "cancelled !!")
                nettoieApresCancel()
            }
            finally {
                // Dans tous les cas !!! Completed !!
                Log.d(TAG, "fin ...")
            }
        }
    }

    open fun nettoieApresCancel() {
        clearAll()
    }

    open suspend fun animeCoroutine() {
    }

    open fun clearAll() {
    }
}
