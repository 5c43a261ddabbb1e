/*
 * Base Android fragment for an arithmetic operation screen. It inflates a layout holding a
 * WebView, two number fields and a set of buttons, and routes each button to an open hook
 * (calcule, nouveauCalcul, pasApas, quitter, revient) that subclasses extend. Two main-thread
 * coroutine jobs run the animation: one plays the full animation and the other plays it step by
 * step, and the hooks cancel them through shared helpers. The number fields keep nombre1 and
 * nombre2 within the Int range up to 9999 while the user types. onCreateView sets every lateinit
 * view field, so it must run before anything else here is used.
 */
package com.sylebex.dcad.mathoperations

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class FragmentOperation : Fragment(),FragmentInterface {
    /**
     * A new instance is built from resources in each onCreateView; its strings are JavaScript that
     * gets run in webVue.
     */
    open lateinit  var oper_base : OperationBase
    lateinit var webVue: WebView
    lateinit var editText1:EditText

    lateinit var editText2:EditText

    lateinit var boutonCalcule: Button
    lateinit var boutonRAZ: Button
    lateinit var boutonQuitter: Button
    lateinit var boutonRevient: Button
    lateinit var boutonPasApas: Button
    lateinit var boutonMontreExplications: Button
    lateinit var boutonRevientMenu: Button


    lateinit var vueForm: ConstraintLayout

    /**
     * These mirror editText1 and editText2, and fall back to 0 whenever the text does not parse as
     * an Int.
     */
    var nombre1:Int =  0
    var nombre2:Int =  0

    /**
     * animeJob plays the full animation and animeEtapeJob plays the step-by-step one; both stay
     * null until first launched.
     */
    var animeJob:Job ?=null
    var animeEtapeJob:Job ?=null

    var largeurFenetre:Int = 0
    /**
     * Holds 14 until onCreateView replaces it with the dimension resource, with the fraction
     * dropped.
     */
    var taillePolice=14
    open val TAG:String = "OPERATION"


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        var  vueVue =  inflater.inflate(R.layout.fragment_operation, container, false)
        oper_base = OperationBase(resources)
        webVue = vueVue.findViewById(R.id.webVue)
        // JavaScript is required because the explanation button drives the page through
        // evaluateJavascript.
        webVue.getSettings().setJavaScriptEnabled(true)
        webVue.getSettings().setAllowContentAccess(true)
        webVue.getSettings().setAllowFileAccess(true)

        webVue.getSettings().setBuiltInZoomControls(true)
        webVue.getSettings().setDisplayZoomControls(false)
        taillePolice=resources.getDimension(R.dimen.taille_police_web).toInt()
        boutonCalcule=vueVue.findViewById(R.id.boutonCalcule)
        boutonRAZ = vueVue.findViewById(R.id.boutonNouveauCalcul)
        boutonPasApas = vueVue.findViewById(R.id.boutonPasApas)
        boutonQuitter = vueVue.findViewById(R.id.boutonQuitter)
        boutonRevient = vueVue.findViewById(R.id.boutonRevient)
        boutonMontreExplications=vueVue.findViewById(R.id.bouton_montre_explications)
        boutonRevientMenu=vueVue.findViewById(R.id.bouton_revient_menu)


        editText1=vueVue.findViewById(R.id.editTextNumber1);
        editText2=vueVue.findViewById(R.id.editTextNumber2);

        // The explanation button starts hidden and the form starts invisible until a hook shows
        // them.
        montreBoutonMontreExplications(false)

        vueForm=vueVue.findViewById<ConstraintLayout>(R.id.vueFormulaire);
        vueForm.setVisibility(View.INVISIBLE)
        // This must come after every findViewById, because the listeners and setEditText use the
        // fields set above.
        setBoutonListeners()

        return vueVue
    }//Fin onCreateView

    override fun onDestroyView() {
        super.onDestroyView()
        // An animation still running stops with the view it draws on.
        cancelJobs()
    }//Fin onDestroyView

    open fun setEditText() {
        editText1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                var texte: String = s.toString()

                // For example, typing 12345 stores 12345 % 10000 = 2345 and rewrites the field;
                // that rewrite fires this callback again with "2345", which passes unchanged, so
                // it recurses only once. Empty text, a lone "-" or digits beyond the Int range
                // give 0, while "-5" parses and is kept as -5.
                if (texte.toIntOrNull() != null) {
                    nombre1 = texte.toInt()
                    if (nombre1 > 9999) {
                        nombre1 = nombre1 % 10000
                        editText1.setText(nombre1.toString())
                    }
                } else nombre1 = 0
            }
        }) //Fin addeditListener
        editText2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                var texte: String = s.toString()

                // Same rule as the first field, applied to nombre2.
                if (texte.toIntOrNull() != null) {
                    nombre2 = texte.toInt()
                    if (nombre2 > 9999) {
                        nombre2 = nombre2 % 10000
                        editText2.setText(nombre2.toString())
                    }
                } else nombre2 = 0
            }
        }) //Fin addeditListener
    }//Fin setEditText


    fun setBoutonListeners(){
        boutonCalcule.setOnClickListener { calcule() }
        boutonRAZ.setOnClickListener { nouveauCalcul() }
        boutonPasApas.setOnClickListener{pasApas()}
        boutonQuitter.setOnClickListener {quitter() }
        boutonRevient.setOnClickListener { revient() }
        // Stops both jobs, runs the quitter hook, hides the form, then sends one script that shows
        // the explanation part and hides the animation part before this button hides itself.
        boutonMontreExplications.setOnClickListener { cancelJobs()
            quitter()
            vueForm.setVisibility(View.INVISIBLE)
            webVue.evaluateJavascript(
                    oper_base.montrePartieExplication(true)+
                            oper_base.montrePartieAnimation(false)
                , null
            )
            montreBoutonMontreExplications(false)
        }

        setEditText()

    }//Fin setBoutonListeners

    private fun cancelJobs() {
        cancelJobCalcule()
        cancelJobPasApas()


    }//Fin de cancelJobs

    private fun cancelJobCalcule() {
        // Only an active job is cancelled; the reference is kept, so the field is never reset to
        // null here.
        animeJob?.let{if(it.isActive)it.cancel() }
    }

    private fun cancelJobPasApas() {
        animeEtapeJob?.let{if(it.isActive)it.cancel() }
    }
    fun toggleBoutonCalcule(enable:Boolean){
        if (enable) boutonCalcule.setVisibility(View.VISIBLE) else boutonCalcule.setVisibility(View.GONE)
    }
    fun toggleBoutonQuitter(enable:Boolean){
        if (enable) boutonQuitter.setVisibility(View.VISIBLE) else boutonQuitter.setVisibility(View.GONE)
    }
    fun toggleBoutonRevient(enable:Boolean){
        if (enable) boutonRevient.setVisibility(View.VISIBLE) else boutonRevient.setVisibility(View.GONE)
    }
    fun toggleBoutonRAZ(enable:Boolean){
        if (enable) boutonRAZ.setVisibility(View.VISIBLE) else boutonRAZ.setVisibility(View.GONE)
    }
    fun toggleBoutonPasApas(enable: Boolean) {
        if (enable) boutonPasApas.setVisibility(View.VISIBLE) else boutonPasApas.setVisibility(View.GONE)
    }

    open fun calcule(){
        // The base version only hides the form; subclasses add the actual calculation.
        montreVueFormulaire(false)

    }//Fin Calcule

    open fun nouveauCalcul(){
        // The form is shown before the jobs are cancelled, so a new entry can start while the
        // cancellation cleanup is still running.
        montreVueFormulaire(true)
        cancelJobs()
    }//Fin nouveauCalcul

    open fun pasApas(){

        montreVueFormulaire(false)
        // Only the full animation is stopped; a step-by-step job keeps going.
        cancelJobCalcule()

    }//Fin PasApas

    open fun quitter() {
        // quitter and revient both cancel only the step-by-step job.
        cancelJobPasApas()
    }

    open fun revient(){
        cancelJobPasApas()

    }
    //Début montreVueFormulaire
    fun montreVueFormulaire(montre:Boolean){
         if(montre) {
             // The keyboard is requested before the form becomes visible, and it is hidden only
             // after the form is made invisible. requireActivity throws if the fragment is
             // detached.
             showSoftKeyboard(vueForm)
             vueForm.setVisibility(View.VISIBLE)
         }
         else {

             vueForm.setVisibility(View.INVISIBLE)
             hideSoftKeyboard(requireActivity(), vueForm)
         }
    }//Fin montreVueFormulaire
    fun montreBoutonMontreExplications(montre:Boolean){
        if (montre) boutonMontreExplications.setVisibility(View.VISIBLE)
        else boutonMontreExplications.setVisibility(View.GONE)
    }

    inner class JVInterface_operation{
        @android.webkit.JavascriptInterface
        fun voirAnim(){
            // JavaScript calls this on a WebView thread, so posting to the main looper with a 1 ms
            // delay moves calculeZero onto the UI thread.
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.postDelayed({
                calculeZero()


            }, 1)
        }//Fin voirAnim
    } // Fin JVInterface_operation

    fun initAnimeJob(){
        // Runs on the main thread in GlobalScope, so it keeps running until animeJob is cancelled,
        // at the latest in onDestroyView.
        animeJob= GlobalScope.launch(Dispatchers.Main) {
            try {
                animeCoroutine()

            } catch (e: CancellationException) {
                Log.d(TAG, "cancelled !!")
                // A cancelled full animation runs the cleanup hook, which by default calls
                // clearAll.
                nettoieApresCancel()

            } finally {
                Log.d(TAG, "fin ...")

            }

        }
    }//Fin initAnimeJob

    fun initAnimePasApasJob(){
        animeEtapeJob=GlobalScope.launch(Dispatchers.Main) {
            try {
                animeCoroutinePasApas()
            } catch (e: CancellationException) {
                // A cancelled step-by-step job only logs, with no cleanup.
                Log.d(TAG, "cancelled pas a pas ???")
            } finally {
                Log.d(TAG, "fin etape pas a pas")
            }

        }
    }//Fin initAnimePasApasJob
    /**
     * Empty hooks; subclasses supply the clearing, the zero-start calculation and the two
     * animation bodies.
     */
    open fun clearAll() {
    }
    open fun calculeZero(){
    }//Fin calculeZero


    open fun nettoieApresCancel() {
        clearAll()
    }

    open suspend fun animeCoroutine() {

    }
    open suspend fun animeCoroutinePasApas() {

    }




}//Fin Class FragmentOperation
