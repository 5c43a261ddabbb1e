/*
 * Shows a column subtraction in a WebView and animates it, either as one continuous run started by
 * calcule or one step per press in pasApas, with revient and quitter to step back or leave. All
 * these paths share the oper_sous object, which holds the step counter etapeSoustraction, the last
 * step etapeFin, the pasApas flag, the per-step borrows in listeRetenues and the timing values,
 * and which builds every JavaScript string sent to the page. oper_sous must be created in
 * onCreateView before any button is used, and every animation path first checks that the first
 * number is not larger than the second. The exercises button is gated by a stored full-version
 * flag; without it, a purchase dialog starts billing, and the AchatListener callbacks close the
 * dialog and record a successful purchase.
 */
package com.sylebex.dcad.mathoperations

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.Toast

import androidx.navigation.fragment.findNavController

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails

import kotlinx.coroutines.delay

class FragmentSoustraction : FragmentOperation(), InterfaceAnimationSoustraction, AchatListener {

    override val TAG = "OPSOUS"
    /**
     * Created in onCreateView; being lateinit, any use before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var oper_sous : OperationSoustraction
    /**
     * Assigned only in createDial, yet dismissDialogAchat reads it, so a billing callback arriving
     * before createDial has run would throw on the uninitialised property.
     */
    lateinit var myDialog: AlertDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val vue = super.onCreateView(inflater, container, savedInstanceState)
        // oper_sous is built here, before the page is loaded, because the scripts evaluated on the
        // page all come from it.
        oper_sous = OperationSoustraction(resources)
        var fichier = chargeFichierAssets(requireActivity(), "", "soustraction.html")
        chargeWebVue(fichier)
        // The starting pair keeps nombre1 <= nombre2, so a first press on calcule or pasApas
        // passes verifieSoustractionPossible without editing.
        nombre1 = 372
        nombre2 = 836
        editText1.setText("372")
        editText2.setText("836")
        return vue
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.bouton_revient_menu).setOnClickListener {
                findNavController().navigate(R.id.soustraction_revient)
             }

        view.findViewById<Button>(R.id.bouton_montre_exercices).setOnClickListener {
            // The exercises open only when settings report the full version; otherwise the
            // purchase dialog is shown instead.
            if (testVersionComplete()) {
                findNavController().navigate(R.id.lanceExerciceSoustraction)
            } else {
                //Afficher dialog d'achat
                createDial()
            }
        }
    }

    /**
     * Returns false when the fragment has no context, so a detached fragment counts as not
     * purchased.
     */
    fun testVersionComplete() : Boolean{
        val settings = context?.let { GestionSettings(it) }
        if (settings != null) {
            return settings.isVersionComplete()
        }
        return false
    }




    /**
     * The qualified super picks the default body from InterfaceAnimationSoustraction, so the
     * interface's animation logic runs unchanged.
     */
    override suspend fun anime_i_coroutine(view: WebView, soustraction: OperationSoustraction, anim: TYPE_ANIM) : Long {
        return super<InterfaceAnimationSoustraction>.anime_i_coroutine(view, soustraction,  anim)
    }

    override fun anime_i_sans_anime(webVue: WebView, oper_sous: OperationSoustraction, typeAnim: TYPE_ANIM){
        super<InterfaceAnimationSoustraction>.anime_i_sans_anime(webVue, oper_sous, typeAnim)
    }

    fun chargeWebVue(text : String){
        var style = StyleHtml().styleSoustraction(taillePolice, largeurFenetre)
        // The style block is inserted just before the literal "<body>" tag; a page without that
        // exact tag is loaded unstyled, since replace then changes nothing.
        var fichier = text.replace("<body>",  style + "<body>" )
        webVue.loadDataWithBaseURL(null, fichier, "text/html", "utf-8", null);
    }


    override fun nouveauCalcul() {
        super.nouveauCalcul()
        val script = oper_sous.nouveauCalculScript()
        webVue.evaluateJavascript(script, null);
    }

    override fun calcule(){
        super.calcule()
        // A reversed pair stops here after the alert, before any script reaches the page.
        if (verifieSoustractionPossible()==false) return
        var script = ""

        // A new run starts only when no job exists yet or the previous one has finished; presses
        // during a running animation do nothing. Both branches send the same script.
        if (animeJob==null) {
            script = oper_sous.montrePartieAnimation(true)
            montreBoutonMontreExplications(true)
            script += oper_sous.montrePartieExplication(false)

            script += oper_sous.prepareCalculScript(nombre1, nombre2)
            webVue.evaluateJavascript(script, null);
            initAnimeJob()
        } else if (animeJob!!.isActive==false) {
            script = oper_sous.montrePartieAnimation(true)
            montreBoutonMontreExplications(true)
            script += oper_sous.montrePartieExplication(false)
            script += oper_sous.prepareCalculScript(nombre1, nombre2)

            webVue.evaluateJavascript(script, null);
            initAnimeJob()
        }

    }

    /**
     * Equal numbers pass. For 836 and 372 the alert is shown, the form is made visible again so
     * the numbers can be edited, and false is returned.
     */
    fun verifieSoustractionPossible() : Boolean{
        if (nombre1>nombre2) {
            //Alerte : le premier nombre doit être le plus petit
            val builder: AlertDialog.Builder = AlertDialog.Builder(getContext())
            builder.setTitle(R.string.titre_verifie_soustraction)
            builder.setMessage(R.string.message_verifie_soustraction)
            // Set up the buttons
            builder.setPositiveButton(android.R.string.yes,
                DialogInterface.OnClickListener { dialog, which -> })
            builder.show()

            montreVueFormulaire(true)
            return false
        } else{
            return true
        }
    }

    /**
     * Each sub-step is posted at a cumulative delay in multiples of T = tempsAnimation.
     * Without a borrow: select at T, comment at 2T, result at 3T, deselect at 4T. With a borrow:
     * the three borrow scripts run at 3T, 4T and 5T, and deselect at 6T. The returned value is the
     * last delay, so a caller can wait for the whole step.
     */
    fun anime_i(etape : Int) : Long{
        // Chaque sous-étape est décalée de tempsAnimation ; renvoie le délai de la dernière
        var delai = oper_sous.tempsAnimation
        // Every runnable is posted to the main looper so evaluateJavascript runs on the UI thread.
        // Delays all count from this call, not from the previous step; with tempsAnimation 500 the
        // posts fire at 500, 1000, 1500 and 2000 ms without a borrow, and 2000 is returned.
        Handler(Looper.getMainLooper()).postDelayed(
            {

                var js = oper_sous.sous_etape1_i_selectChiffres(etape)
                webVue.evaluateJavascript(js, null)
            },
            delai
        )
        // Steps are 1-based: etape 1 reads index 0. The borrow is read now, at call time, not
        // inside the posted runnables.
        var retenue = oper_sous.listeRetenues[etape-1]
        delai += oper_sous.tempsAnimation
        Handler(Looper.getMainLooper()).postDelayed(
            {
                var js = oper_sous.scriptAjouteCommentaire(etape)
                webVue.evaluateJavascript(js, null)
            },
            delai
        )
        if (retenue>0) {
            delai += oper_sous.tempsAnimation
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    var js = oper_sous.sous_etape3_i_retenue1(etape)
                    webVue.evaluateJavascript(js, null)
                },
                delai
            )
            delai += oper_sous.tempsAnimation
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    var js = oper_sous.sous_etape3_i_retenue_resultat(etape)
                    webVue.evaluateJavascript(js, null)
                },
                delai
            )
            delai += oper_sous.tempsAnimation
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    var js = oper_sous.sous_etape3_i_montre_retenue(etape)
                    webVue.evaluateJavascript(js, null)
                },
                delai
            )
        } else{
            delai += oper_sous.tempsAnimation
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    var js = oper_sous.sous_etape3_i_resultat(etape)
                    webVue.evaluateJavascript(js, null)
                },
                delai
            )

        }
        delai += oper_sous.tempsAnimation
        Handler(Looper.getMainLooper()).postDelayed(
            {
                var js = oper_sous.sous_etape4_i_deselectChiffres(etape)
                webVue.evaluateJavascript(js, null)
            },
            delai
        )
        return delai
    }

    /**
     * Runs the same sub-steps in the same order as anime_i but at once, with no posting, and
     * always returns 0; revient uses it to redraw finished steps instantly.
     */
    fun anime_i_revient(etape : Int) : Long{
        // Rejoue l'étape sans délai
        var delai = 0L
        var js = oper_sous.sous_etape1_i_selectChiffres(etape)
        webVue.evaluateJavascript(js, null)

        var retenue = oper_sous.listeRetenues[etape-1]
        js = oper_sous.scriptAjouteCommentaire(etape)
        webVue.evaluateJavascript(js, null)


        if (retenue>0) {
            js = oper_sous.sous_etape3_i_retenue1(etape)
            webVue.evaluateJavascript(js, null)
            js = oper_sous.sous_etape3_i_retenue_resultat(etape)
            webVue.evaluateJavascript(js, null)
            js = oper_sous.sous_etape3_i_montre_retenue(etape)
            webVue.evaluateJavascript(js, null)
        } else{
            js = oper_sous.sous_etape3_i_resultat(etape)
            webVue.evaluateJavascript(js, null)
        }
        js = oper_sous.sous_etape4_i_deselectChiffres(etape)
        webVue.evaluateJavascript(js, null)
        return delai
    }

    override public fun pasApas(){
        super.pasApas()
        if (verifieSoustractionPossible()==false) return
        var script : String
        // The first press sets up the buttons and the page and starts the first step; later
        // presses only try to advance.
        if (oper_sous.pasApas==false){//pas apas pas encore commence, lance la boucle
            toggleBoutonCalcule(false)
            toggleBoutonQuitter(true)
            toggleBoutonRevient(true)
            toggleBoutonRAZ(false)
            boutonPasApas.setText(R.string.boutonSuivant)
            vueForm.visibility = View.INVISIBLE
            script = oper_sous.montrePartieAnimation(true)
            montreBoutonMontreExplications(true)
            script += oper_sous.montrePartieExplication(false)
            script += oper_sous.preparePasApasScript(nombre1, nombre2)
            // The flag is set here and cleared only in quitter, which sends the next press back to
            // the setup branch.
            oper_sous.pasApas = true
            webVue.evaluateJavascript(script, null);
            initAnimePasApasJob()
        } else {
            var nouvelleEtape = false
            // A press while the step job is still active is only logged; the counter is not
            // advanced, so that press is lost.
            if (animeEtapeJob!=null && animeEtapeJob!!.isActive){
                Log.d(TAG, "occupe ...")
            } else{
                nouvelleEtape = true
            }
            if (nouvelleEtape) {
                // The counter is advanced before the step job is started.
                oper_sous.etapeSoustraction = oper_sous.etapeSoustraction + 1
                if (oper_sous.etapeSoustraction <= oper_sous.etapeFin) {
                    toggleBoutonRevient(true)
                    initAnimePasApasJob()
                } else {
                    // Past the last step, the counter is clamped back to etapeFin. Extra
                    // presses at the end then start no animation.
                    oper_sous.etapeSoustraction = oper_sous.etapeFin
                }
            }
        }

    }

    /**
     * Going back does not undo a single step: the page is cleared and every step before the
     * current one is redrawn. At step 3 the counter becomes 2 and steps 1 and 2 are replayed; at
     * step 1 it becomes 0 and the mode is left through quitter.
     */
    override fun revient(){
        super.revient()
        toggleBoutonCalcule(false)
        var script : String
        script = oper_sous.clearAllScript()
        webVue.evaluateJavascript(script, null);
        oper_sous.etapeSoustraction = oper_sous.etapeSoustraction-1
        if (oper_sous.etapeSoustraction>=1) {
            toggleBoutonRevient(true)
            for (i in 1..oper_sous.etapeSoustraction) {
                anime_i_revient(i)
            }
        } else {
            quitter()
        }
    }

    /**
     * Restores the buttons and label to the state before step mode, and clears the flag so the
     * next pasApas press sets everything up again.
     */
    override fun quitter(){
        super.quitter()
        oper_sous.pasApas = false
        toggleBoutonRevient(false)
        toggleBoutonRAZ(true)
        toggleBoutonQuitter(false)
        toggleBoutonCalcule(true)
        boutonPasApas.setText(R.string.boutonPasApas)
    }

    override suspend fun animeCoroutine() {
        val delai: Long = oper_sous.tempsAnimationCourt
        // Each step from the current one to etapeFin waits the short delay and then animates.
        // The counter is advanced only after the animation call, so it names the step being drawn.
        // The loop returns once the last step is past.
        while (animeJob!!.isActive) {
            if (oper_sous.etapeSoustraction <= oper_sous.etapeFin) {
                delay(delai)
                // No animation type is passed here, so the call relies on the parameter's default.
                anime_i_coroutine(webVue, oper_sous)
                oper_sous.etapeSoustraction = oper_sous.etapeSoustraction + 1
            }else{
                return
            }
        }
    }

    override fun clearAll(){
        var script = oper_sous.clearAllScript()
        webVue.evaluateJavascript(script, null);
    }

    /**
     * Each run of the step job draws one step; pasApas moves the counter and decides whether to
     * start it.
     */
    override suspend fun animeCoroutinePasApas() {
        anime_i_coroutine(webVue, oper_sous)
    }


    fun createDial() {
        val builder = AlertDialog.Builder(getContext())
        // The null listeners are replaced once the dialog is shown, so a press on Acheter does not
        // close the dialog; Annuler keeps the default closing behaviour.
        builder.setPositiveButton("Acheter", null) //Set to null. We override the onclick
        builder.setNegativeButton("Annuler", null) //Set to null. We override the onclick
        builder.setMessage("Cet achat débloque les explications et les exercices sur toutes les opérations.")
        myDialog = builder.create()
        myDialog!!.setOnShowListener(DialogInterface.OnShowListener {
            val button = myDialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                //We dont dismiss the dialog
                val context: Context? = getContext()
                if (context!=null) {
                    val application: Context? = context.getApplicationContext()
                    if (application!=null) {
                        // Passes this fragment as the AchatListener, so the purchase outcome comes
                        // back through the callbacks below, and each of them closes the dialog.
                        val billingManager = BillingManager(application, this)
                    }
                }
            }
        })
        // Touches outside do not close the dialog; only Annuler or a billing callback does.
        myDialog!!.setCanceledOnTouchOutside(false)
        myDialog!!.show()
    }

    fun dismissDialogAchat(){
        // The isShowing check lets several callbacks call this without closing an already closed
        // dialog again.
        if (myDialog.isShowing()) myDialog.dismiss()
    }


    override fun onAchatErreur(result: Int) {
        dismissDialogAchat()
        Toast.makeText(getActivity(), "Une erreur s'est produite. L'achat n'a pas pu être effectué.", Toast.LENGTH_LONG).show()

    }

    override fun onProblemeConnection(){
        dismissDialogAchat()
        Toast.makeText(getActivity(), "Une erreur s'est produite. Vérifiez votre connection.", Toast.LENGTH_LONG).show()
    }

    /**
     * Writing the flag through the application context makes the next testVersionComplete return
     * true, so the exercises button then opens the exercises.
     */
    override fun onAchatEffectueOuRestore() {
        dismissDialogAchat()
        val context=requireActivity().applicationContext
        val settings = GestionSettings(context)
        settings.setVersionComplete()
        Toast.makeText(getActivity(), "L'achat a été effectué.", Toast.LENGTH_LONG).show()
    }

    override fun onResultatAutre() {
        dismissDialogAchat()
    }

    override fun lanceBillingFlow(billingcl: BillingClient, billingparams: BillingFlowParams, skuDetailsList: List<SkuDetails>) {

        // Expects at least one entry in the list; only the first product's details are written to
        // the log.
        var skudet = skuDetailsList.get(0)
        var chaine = skudet.title + " - sku : "+skudet.sku + " - description : " + skudet.description+" - "+skudet.price
        Log.d(TAG, chaine)

        // The flow is launched against the host activity with the parameters prepared by the
        // caller.
        billingcl.launchBillingFlow(requireActivity(), billingparams)
    }

}
