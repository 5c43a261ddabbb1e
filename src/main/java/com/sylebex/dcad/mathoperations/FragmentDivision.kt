package com.sylebex.dcad.mathoperations

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.delay

class FragmentDivision: FragmentOperation(), InterfaceAnimationDivision {

    override val TAG = "FragmentDivision"
    // initialisation de la lib des operations en format web
    lateinit
    var oper_div: OperationDivision

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentView = super.onCreateView(inflater, container, savedInstanceState) as View

        oper_div = OperationDivision(resources)
        //texte du signe de l'opération dans le titre
        val tvSigne = fragmentView.findViewById(R.id.tvSigneOp) as TextView
        tvSigne.setText(R.string.signeDivision)
        // charge le fichier html dans la variable String
        val fichier = chargeFichierAssets(requireActivity(), "", "division.html")
        // injecte nos styles dans le html et charge dans la webView
        chargeWebVue(fichier)

        // définition des valeurs des 2 nombres par défaut
        // de la division à afficher
        nombre1 = 4
        // These defaults give a four-digit number and a one-digit number, both within the limits
        // the text watchers enforce.
        nombre2 = 5723
        editText2.setText("5723")
        editText1.setText("4")

        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.bouton_revient_menu).setOnClickListener {

            findNavController().navigate(R.id.division_revient)
        }

        // navigation vers Fragmentlanceexercices en clickant sur le boutonMontreExercices
        view.findViewById<Button>(R.id.bouton_montre_exercices).setOnClickListener {
            findNavController().navigate(R.id.lanceExerciceDivision)
        }

    }

    // traitement des données saisies ou modifiées
    override fun setEditText()
    {
        editText1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if(s.toString().toIntOrNull() != null) {
                    nombre1 = s.toString().toInt()
                    // Values above three digits keep only their last three, e.g. 4321 becomes 321.
                    // The setText below fires this watcher again, but with a value of 999 or less,
                    // so it does not loop.
                    if(nombre1 > 999) {
                        nombre1 %= 1000
                        editText1.setText(nombre1.toString())
                    }
                } else nombre1 = 0
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int,
                                       before: Int, count: Int) {
            }
        })
        editText2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if(s.toString().toIntOrNull() != null) {
                    nombre2 = s.toString().toInt()
                    // Values above five digits keep only their last five, e.g. 123456 becomes
                    // 23456. The re-entrant call from setText then sees a value in range and
                    // stops.
                    if(nombre2 > 99999) {
                        nombre2 %= 100000
                        editText2.setText(nombre2.toString())
                    }
                } else nombre2 = 0
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int,
                                       before: Int, count: Int) {
            }
        })
    }

    // injection des styles dans le html et chargement du html dans la webView
    fun chargeWebVue(text: String)
    {
        // utilise le texte du html pour injecter les styles
        val styleHtml = StyleHtml()
        // avant le body ajoute le style html pour la police
        val stylhtml  = styleHtml.styleDivision(taillePolice, largeurFenetre)
        // The style is inserted before the first "<body>" tag. Without that tag the html is loaded
        // unchanged.
        val texte_html = text.replace("<body>", stylhtml + "<body>")
        // With a null base URL, relative links in the html have no base to resolve against.
        webVue.loadDataWithBaseURL(null, texte_html, "text/html", "utf-8", null)
    }

    override fun nouveauCalcul()
    {
        super.nouveauCalcul()

        val scriptNC = oper_div.nouveauCalculScript()
        webVue.evaluateJavascript(scriptNC, null)
    }

    override fun calcule(){
        super.calcule()
        if(!verifieDivisionPossible())return

        // A new animation starts only when none is running, so repeated taps cannot start
        // overlapping jobs.
        if (animeJob==null || !animeJob!!.isActive) {

            val scriptCA = oper_div.montrePartieAnimation(true)
            montreBoutonMontreExplications(true)
            val scriptCE = oper_div.montrePartieExplication(false)
            // nombre2 is passed before nombre1, the same order as in preparePasApasScript.
            // Swapping them changes which number is divided.
            val scriptPC = oper_div.prepareCalculScript(nombre2, nombre1)
            webVue.evaluateJavascript(scriptCA + scriptCE + scriptPC, null)

            // coroutine et delai de l'animation
            initAnimeJob()
        }
    }

    fun verifieDivisionPossible(): Boolean{

        if(nombre1 == 0 || nombre2 == 0){
            // création du builder pour le dialog
            val builder = AlertDialog.Builder(context)
            with(builder)
            {
                setTitle(R.string.titre_verifie_division)
                // Both messages may be set. nombre1 is checked second, so its message wins when
                // both numbers are 0.
                if(nombre2 == 0)setMessage(R.string.message_verifie_division0)
                // reecrase le message précédent si nombre1 = 0
                if(nombre1 == 0)setMessage(R.string.message_verifie_division)
                setPositiveButton(android.R.string.yes) { dialog, id ->
                    // User clicked OK button
                }
                show()
            }
            // montre le formulaire de saisie pour le nouveau calcul
            montreVueFormulaire(true)
            return false
        } else return true
    }

    fun ajouteVirguleQuotient(etape: Int){

        val ajouteVirguleScript = oper_div.scriptAjouteVirguleQuotient(etape)
        webVue.evaluateJavascript(ajouteVirguleScript, null)
    }

    // anime_i
    // la fonction étapes sont appelées par le handler
    fun anime_divis_i(etape: Int): Long {
        // initlisiation du délais
        var delai: Long = oper_div.tempsAnimation
        // handler pour lancer les étapes de l'opération l'une après l'autre
        android.os.Handler(android.os.Looper.getMainLooper()).also {

            // Each sub-step is posted one tempsAnimation after the previous one. delai
            // accumulates, so with all five sub-steps the last one runs at 5 × tempsAnimation.
            it.postDelayed({
                // sélection des chiffres
                val sous_etape1 = oper_div.sous_etape1_i_selectChiffres(etape)
                webVue.evaluateJavascript(sous_etape1, null)
            }, delai)

            // ajoute les commentaires
            delai += oper_div.tempsAnimation
            it.postDelayed({
                val scriptInstruction = oper_div.scriptAjouteCommentaire(etape)
                webVue.evaluateJavascript(scriptInstruction, null)
            }, delai)

            // s'il ya plus d'un chiffre au dividende
            // ajoute le chiffre qui sera présent au résultat
            if(oper_div.ligneCourante > 0) {
                // The partial multiplication and remainder are added only when the partial
                // dividend is at least the divisor.
                delai += oper_div.tempsAnimation
                it.postDelayed({
                    val sous_etape2 = oper_div.sous_etape2_i_ajouteChiffreDividende(etape)
                    webVue.evaluateJavascript(sous_etape2, null)
                }, delai)
            }

            // si le résultat en cours n'est pas zéro! ou s'il en avait un autre
            // ajoute le chiffre du résultat
            val resultatPartiel = oper_div.listeResultatsPartiels[etape-1]
            // etape is 1-based, so the partial lists are read at etape-1. A quotient digit is
            // shown unless it would be a leading zero on the first line.
            if(oper_div.ligneCourante > 0 || resultatPartiel > 0) {
                delai += oper_div.tempsAnimation
                it.postDelayed({
                    val sous_etape3 = oper_div.sous_etape3_i_ajouteChiffreQuotient(etape)
                    webVue.evaluateJavascript(sous_etape3, null)
                }, delai)
            }

            // si le dividende n'est pas trop petit
            if(oper_div.listeDividencesPartiels[etape-1] >= oper_div.diviseur) {
                // et multiplie le diviseur par le chiffre à retrancher
                delai += oper_div.tempsAnimation
                it.postDelayed({
                    val sous_etape4 = oper_div.sous_etape4_i_ajouteMultiplicationPartielle(etape)
                    webVue.evaluateJavascript(sous_etape4, null)
                }, delai)

                // ajoute le chiffre du reste
                delai += oper_div.tempsAnimation
                it.postDelayed({
                    val sous_etape5 = oper_div.sous_etape5_i_ajouteReste(etape)
                    webVue.evaluateJavascript(sous_etape5, null)
                }, delai)
            }
        }  // handler
        // This is the time of the last posted sub-step, so the caller can wait until the step has
        // finished.
        return delai
    }

    /**
     * Same sub-steps and conditions as anime_divis_i, but applied at once with no delays, for
     * replaying earlier steps.
     */
    fun anime_divis_i_revient(etape: Int): Long {

        // sélection des chiffres
        val sous_etape1 = oper_div.sous_etape1_i_selectChiffres(etape)
        webVue.evaluateJavascript(sous_etape1, null)
        Log.d(TAG, "anim revient $sous_etape1")

        val scriptInstruction = oper_div.scriptAjouteCommentaire(etape)
        webVue.evaluateJavascript(scriptInstruction, null)

        // s'il ya plus d'un chiffre au dividende
        // ajoute le chiffre qui sera présent au résultat
        if(oper_div.ligneCourante > 0) {
            val sous_etape2 = oper_div.sous_etape2_i_ajouteChiffreDividende(etape)
            webVue.evaluateJavascript(sous_etape2, null)

        }

        // si le résultat en cours n'est pas zéro! ou s'il en avait un autre
        // ajoute le chiffre du résultat
        val resultatPartiel = oper_div.listeResultatsPartiels[etape-1]
        if(oper_div.ligneCourante > 0 || resultatPartiel > 0) {
            val sous_etape3 = oper_div.sous_etape3_i_ajouteChiffreQuotient(etape)
            webVue.evaluateJavascript(sous_etape3, null)
        }

        // si le dividende n'est pas trop petit
        if(oper_div.listeDividencesPartiels[etape-1] >= oper_div.diviseur) {
            // et multiplie le diviseur par le chiffre à retrancher
            val sous_etape4 = oper_div.sous_etape4_i_ajouteMultiplicationPartielle(etape)
            webVue.evaluateJavascript(sous_etape4, null)

            // ajoute le chiffre du reste
            val sous_etape5 = oper_div.sous_etape5_i_ajouteReste(etape)
            webVue.evaluateJavascript(sous_etape5, null)

        }
        // Nothing is posted, so there is no delay to wait for.
        return 0
    }

    // efface tout l'affichage
    override fun clearAll(){
        val scriptCA = oper_div.clearAllEtAfficheNombres()
        webVue.evaluateJavascript(scriptCA, null)
    }

    override fun pasApas(){
        super.pasApas()
        if(!verifieDivisionPossible())return
        if(!oper_div.pasApas){
            Log.d(TAG,"pap - $nombre2 - $nombre1")
            // désactive le bouton let's go
            toggleBoutonCalcule(false)
            // active le bouton QuitterApas
            toggleBoutonQuitter(true)
            // active le bouton revient
            toggleBoutonRevient(true)
            // désactive la RAZ
            toggleBoutonRAZ(false)
            // Once set, later taps take the else branch and advance one step instead of starting
            // over.
            oper_div.pasApas = true

            // The same button now advances to the next step.
            boutonPasApas.setText(R.string.boutonSuivant)
            // The input form is hidden while stepping, so the numbers cannot change in the middle
            // of the animation.
            vueForm.visibility = View.INVISIBLE
            val scriptCA = oper_div.montrePartieAnimation(true)
            montreBoutonMontreExplications(true)
            val scriptCE = oper_div.montrePartieExplication(false)
            val scriptPAP = oper_div.preparePasApasScript(nombre2, nombre1)
            webVue.evaluateJavascript(scriptCA + scriptCE + scriptPAP, null)
            // coroutine et delai de l'animation
            initAnimePasApasJob()
        } else {
            // lance l'étape suivante si l'animation précédente est terminée
            if(animeEtapeJob == null || !animeEtapeJob!!.isActive) {
                // Past the last step, the counter is clamped back to etapeFinDivision, so extra
                // taps do nothing.
                oper_div.etapeDivision++
                if(oper_div.etapeDivision <= oper_div.etapeFinDivision) {
                    toggleBoutonRevient(true)

                    initAnimePasApasJob()
                } else oper_div.etapeDivision = oper_div.etapeFinDivision
            }
             else Log.d(TAG, "occupe ...")
        }
    }

    override fun quitter(){
        super.quitter()
        oper_div.pasApas = false
        toggleBoutonRevient(false)
        toggleBoutonRAZ(true)
        toggleBoutonQuitter(false)
        toggleBoutonCalcule(true)
        // The button label is restored for starting a new step-by-step run.
        boutonPasApas.setText(R.string.boutonPasApas)
    }

    override fun revient() {
        super.revient()

        Log.d(TAG,"revient5 " + oper_div.etapeDivision)
        var etapeCourante = oper_div.etapeDivision
        // désactive le firs step
        toggleBoutonCalcule(false)
        // supprime toutes les saisies
        val scriptCA = oper_div.clearAllScript()
        webVue.evaluateJavascript(scriptCA, null)
        // prepare l'affichage des nombres
        val scriptPAP = oper_div.preparePasApasScript(nombre2, nombre1)
        webVue.evaluateJavascript(scriptPAP, null)
        // The step saved before clearing is written back, so the step count does not depend on
        // what the clear and prepare scripts leave in oper_div.
        oper_div.etapeDivision = etapeCourante
        // revient d'une étape et rejoue les étapes précédentes
        oper_div.etapeDivision--
        if (oper_div.etapeDivision >= 1) {
            Log.d(TAG,"revient5 " + oper_div.etapeDivision)
            toggleBoutonRevient(true)

            // The display was wiped above, so every step up to the new current one is replayed in
            // order.
            for (i in 1..oper_div.etapeDivision) {
                anime_divis_i_revient(i)
            }
        } else quitter()

    }

    override suspend fun animeCoroutine()
    {
        // delai de la coroutine
        val delai1: Long = oper_div.tempsAnimation
        // Integer steps run first, up to etapeFinDivision. After that come the decimal steps, up
        // to etapeFinDivisionDecimales.
        while(animeJob!!.isActive) {
            // boucle pour lancer les 5 étapes successives
            if (oper_div.etapeDivision <= oper_div.etapeFinDivision) {
                anime_divis_i_coroutine(webVue, oper_div)
                // The counter is advanced after each step, so the next pass animates the following
                // step.
                oper_div.etapeDivision += 1
                delay(delai1)
            } else {
                // s'il n'y avait pas trouvé les décimales
                if (oper_div.nombreDecimales > 0 && oper_div.etapeFinDivisionDecimales == 0) break
                // boucle pour calculs décimaux quotients
                if (oper_div.nombreDecimales != 0) {
                    if (oper_div.etapeDivision <= oper_div.etapeFinDivisionDecimales) {
                        // The decimal point is added once, on the first decimal step, just before
                        // that step is animated.
                        if (oper_div.etapeDivision == oper_div.etapeFinDivision + 1) ajouteVirguleQuotient(oper_div.etapeDivision)

                        anime_divis_i_coroutine(webVue, oper_div)
                        oper_div.etapeDivision += 1
                        delay(delai1)
                    } else break
                } else break // arrête tout si nombreDécimal==0
            }
        }
    }

    override suspend fun animeCoroutinePasApas()
    {
        anime_divis_i_coroutine(webVue, oper_div)
    }

}
