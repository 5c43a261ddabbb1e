package com.sylebex.dcad.mathoperations

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.delay

/**
 * Fragment qui montre l'addition
 * Les operations sont montrees dans le champ d'affichage
 * grâce à un WebView, qui affiche une fichier HTMl constuit
 * depuis les "assets"
 */

class FragmentAddition : FragmentOperation(), InterfaceAnimationAddition  {

    override val TAG = "OPADD"

    lateinit var oper_add : OperationAddition

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val vue = super.onCreateView(inflater, container, savedInstanceState)

        // Must be created before any button reaches the overrides below, which all use this
        // lateinit property.
        oper_add = OperationAddition(resources)

        // vue!! throws if the parent fragment creates no view.
        val tvSigneOp = vue!!.findViewById<TextView>(R.id.tvSigneOp)
        tvSigneOp.setText(R.string.signeAddition)

        // charger la page html des "assets"
        val fichier_html = chargeFichierAssets(requireActivity(), "", "addition.html")

        chargeWebVue(fichier_html)

        // initialiser les nombres donnes à afficer
        this.nombre1 = 372
        // The numbers given to the parent and the text of the two fields must hold the same
        // values, since both describe the starting operation.
        this.nombre2 = 457

        editText1.setText("372")
        editText2.setText("457")

        return vue
    }

    /**
     * Surcharge de la méthode du fragment pere
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // boutons de navigation
        view.findViewById<Button>(R.id.bouton_revient_menu).setOnClickListener {
            findNavController().navigate(R.id.addition_revient)
        }
        view.findViewById<Button>(R.id.bouton_montre_exercices).setOnClickListener {
            findNavController().navigate(R.id.lanceExerciceAddition)
        }

    }

    /**
     * Construit et affiche la page web de l'addition
     */
    fun chargeWebVue(text : String) {
        val debut_body = "<body>"
        // Every "<body>" in the asset is replaced by the style followed by "<body>", so the style
        // lands just before the body. A page without that tag gets no style.
        val txtStyleHtml = StyleHtml().styleAddition(taillePolice, largeurFenetre) + "<body>"

        val fichierIntermediaire = text.replace(debut_body, txtStyleHtml)

        val mimeType = "text/html"
        webVue.loadDataWithBaseURL(null, fichierIntermediaire, mimeType, "utf-8", null)
    }

    /**
     * Surcharge de la méthode du fragment pere
     */
    override fun nouveauCalcul() {

        super.nouveauCalcul()

        val nouveauCalcul = oper_add.nouveauCalculScript()

        // affiche script sur version javascript de l'API du WebView
        webVue.evaluateJavascript(nouveauCalcul, null)
    }

    /**
     * Surcharge de la méthode du fragment pere
     */
    override fun calcule() {

        // calcule le resultat de l'operation
        super.calcule()

        // ne permettre la lecture que si le job le permet
        var permisRelance = true

        // verifier si on peut lancer un calcul ?
        if ( this.animeJob!=null ) {
            // A new full animation is not started while the previous one is still running.
            if ( this.animeJob!!.isActive ) {
                Log.d(TAG, "occupe ..." )
                permisRelance = false
            }
        }

        if ( permisRelance ) {

            // prepare l'affichage de l'animation
            val partieAnimationScript = oper_add.montrePartieAnimation(true)

            // montrer le bouton
            montreBoutonMontreExplications(true)

            // prepare l'affichage des explications
            val partieExplicationScript = oper_add.montrePartieExplication(false)

            // prepare partie calcule
            val calcule = oper_add.prepareCalculScript(nombre1, nombre2)

            // mettre les scripts dans une seule chaine
            val script =
                    partieAnimationScript+
                            partieExplicationScript+
                            calcule

            // affiche les scripts dans WebView
            webVue.evaluateJavascript(script, null)

            // effectuer la totalité de l'animation
            this.initAnimeJob()
        }
    }

    /**
     * Animer une colonne sans calculer (retourne le temps pris par l'animation en milisecondes)
     */
    fun anime_i(etape : Int) : Long {

        // Each sub-step is posted on the main looper at a growing delay, one tempsAnimation apart,
        // so they run in order without blocking. etape counts from 1, so listeRetenues[etape-1]
        // holds that column's carry. With tempsAnimation = 500, a column with a carry posts at 500,
        // 1000, 1500, 2000 and 2500 ms and returns 2500. Without a carry it posts four scripts and
        // returns 2000.
        var tempsEcoule = oper_add.tempsAnimation

        //            étape 1 : mettre la colonne en jaune
        Handler(Looper.getMainLooper()).postDelayed({
            val sous_etape1_i_selectChiffres =
                oper_add.sous_etape1_i_selectChiffres(etape)
            webVue.evaluateJavascript(sous_etape1_i_selectChiffres,null)
        },tempsEcoule)

        // étape 2  commentaire
        tempsEcoule += oper_add.tempsAnimation
        Handler(Looper.getMainLooper()).postDelayed({
            val scriptAjouteCommentaire =
                oper_add.scriptAjouteCommentaire(etape)

            webVue.evaluateJavascript(scriptAjouteCommentaire,null)
        },tempsEcoule)

        // étape 3 : calcule
        if ( oper_add.listeRetenues[etape-1] > 0 ) {
            // montre la retenue
            tempsEcoule += oper_add.tempsAnimation
            Handler(Looper.getMainLooper()).postDelayed({
                val sous_etape3_i_retenue =
                    oper_add.sous_etape3_i_retenue(etape)
                webVue.evaluateJavascript(sous_etape3_i_retenue,null)
            },tempsEcoule)

            // montre le resultat avec la retenue
            tempsEcoule += oper_add.tempsAnimation
            Handler(Looper.getMainLooper()).postDelayed({
                val sous_etape3_i_resultatAvecRetenue =
                    oper_add.sous_etape3_i_resultatAvecRetenue(etape)
                webVue.evaluateJavascript(sous_etape3_i_resultatAvecRetenue,null)
            },tempsEcoule)
        }
        else {
            // montre le resultat sans la retenue
            tempsEcoule += oper_add.tempsAnimation
            Handler(Looper.getMainLooper()).postDelayed({
                val sous_etape3_i_resultatSansRetenue =
                    oper_add.sous_etape3_i_resultatSansRetenue(etape)
                webVue.evaluateJavascript(sous_etape3_i_resultatSansRetenue,null)
            },tempsEcoule)
        }

        // étape 4  retour blanc
        tempsEcoule += oper_add.tempsAnimation
        Handler(Looper.getMainLooper()).postDelayed({
            val sous_etape4_i_deselectChiffres =
                oper_add.sous_etape4_i_deselectChiffres(etape)
            webVue.evaluateJavascript(sous_etape4_i_deselectChiffres,null)
        },tempsEcoule)

        // The delay of the last posted sub-step, so a caller knows when this column's display is
        // finished.
        return tempsEcoule

    }

    /**
     * Animer une colonne retrograde sans calculer (retourne toujours 0)
     */
    fun anime_i_revient(etape : Int) : Long {

        //            étape 1 : mettre la colonne en jaune
        val sous_etape1_i_selectChiffres =
            oper_add.sous_etape1_i_selectChiffres(etape)
        // Same scripts as anime_i but run at once with no delay, so revient can redraw finished
        // columns instantly. This is why it returns 0.
        webVue.evaluateJavascript(sous_etape1_i_selectChiffres,null)

        // étape 2  commentaire
        val scriptAjouteCommentaire =
            oper_add.scriptAjouteCommentaire(etape)
        webVue.evaluateJavascript(scriptAjouteCommentaire,null)

        // étape 3 : calcule
        if ( oper_add.listeRetenues[etape-1] > 0 ) {
            // montre la retenue
            val sous_etape3_i_retenue =
                oper_add.sous_etape3_i_retenue(etape)
            webVue.evaluateJavascript(sous_etape3_i_retenue,null)

            // montre le resultat avec la retenue
            val sous_etape3_i_resultatAvecRetenue =
                oper_add.sous_etape3_i_resultatAvecRetenue(etape)
            webVue.evaluateJavascript(sous_etape3_i_resultatAvecRetenue,null)
        }
        else {
            // montre le resultat sans la retenue
            val sous_etape3_i_resultatSansRetenue =
                oper_add.sous_etape3_i_resultatSansRetenue(etape)
            webVue.evaluateJavascript(sous_etape3_i_resultatSansRetenue,null)
        }

        // étape 4  retour blanc
        val sous_etape4_i_deselectChiffres =
            oper_add.sous_etape4_i_deselectChiffres(etape)
        webVue.evaluateJavascript(sous_etape4_i_deselectChiffres,null)

        return 0L
    }

    /**
     * Surcharge de la méthode du fragment pere
     */
    override fun pasApas() {

        super.pasApas()

        // S'assurer si le calcule est initialisé
        val calcule_a_initialiser = !oper_add.pasApas

        // entrer dans le mode pas a pas ?
        // montrer le script qui fait appraître le calcule
        if ( calcule_a_initialiser ) {
            // rendre le bouton calcule inactif
            toggleBoutonCalcule(false)
            // rendre actif le bouton quitter
            toggleBoutonQuitter(true)
            // rendre actif le bouton revient
            toggleBoutonRevient(true)
            // rendre le bouton RAZ inactif
            toggleBoutonRAZ(false)
            // montrer le bouton montre explication
            montreBoutonMontreExplications(true)

            // prevenir auxiliaire pour montrer le mode pasApas
            oper_add.pasApas = true

            // changer le titre du bouton
            boutonPasApas.setText(R.string.boutonSuivant)

            // rendre invisible vueForm
            vueForm.visibility = View.INVISIBLE

            // prepare l'affichage de l'animation
            val partieAnimationScript = oper_add.montrePartieAnimation(true)

            // montrer le bouton
            montreBoutonMontreExplications(true)

            // prepare l'affichage des explications
            val partieExplicationScript = oper_add.montrePartieExplication(false)

            // prepare partie calcule pas apas
            val calcule = oper_add.preparePasApasScript(nombre1, nombre2)

            // mettre les scripts dans une seule chaine
            val script =
                    partieAnimationScript+
                            partieExplicationScript+
                            calcule

            // affiche les scripts dans WebView
            webVue.evaluateJavascript(script, null)

            // Later presses go through the else branch, which advances etapeAddition before
            // animating.
            this.initAnimePasApasJob()

        }
        else {

            // boolean permet le demarage de l'animation
            var permisRelance = true

            // verifier si on doit lancer une nouvelle etape d'animation
            if ( this.animeEtapeJob!=null ) {
                // A press while the previous step still animates is ignored, so steps never
                // overlap and etapeAddition does not advance.
                if ( this.animeEtapeJob!!.isActive ) {
                    Log.d(TAG, "occupe ..." )
                    permisRelance = false
                }
            }

            if ( permisRelance ) {

                // incremente numero etape + 1
                oper_add.etapeAddition += 1

                // Past the last step, etapeAddition is put back to etapeFin, so further presses
                // keep it there and start no job.
                if(oper_add.etapeAddition <= oper_add.etapeFin) {

                    // rendre le bouton retour à nouveau utile
                    toggleBoutonRevient(true)

                    // permettre à l'utilisateur d'animer l'etape suivante
                    this.initAnimePasApasJob()

                }
                else {
                    // cesse d'incrémenter => blocage du bouton pasApas
                    oper_add.etapeAddition = oper_add.etapeFin
                }
            }
        }
    }

    /**
     * Surcharge de la méthode du fragment pere
     */
    override fun quitter() {
        super.quitter()

        // With pasApas cleared, the next pasApas press takes the first branch again and rebuilds
        // the operation.
        oper_add.pasApas = false

        toggleBoutonRevient(false)

        // rendre actif le bouton RAZ
        toggleBoutonRAZ(true)

        // rendre le bouton quitter inactif
        toggleBoutonQuitter(false)

        // rendre le bouton calcule à nouveau actif
        toggleBoutonCalcule(true)

        // modifie le titre du bouton
        boutonPasApas.setText(R.string.boutonPasApas)
    }

    /**
     * Surcharge de la méthode du fragment pere
     */
    override fun revient() {

        super.revient()

        // desactiver animation normale
        toggleBoutonCalcule(false)

        // The page is cleared first and columns 1..etapeAddition are redrawn after the decrement,
        // so the display matches the step count after going back one.
        val clearAllScript = oper_add.clearAllScript()
        webVue.evaluateJavascript(clearAllScript,null)

        // decremente numero etape -1
        oper_add.etapeAddition -= 1

        // Going back from step 1 leaves 0, which ends step-by-step mode through quitter.
        if(oper_add.etapeAddition >= 1) {
            // rendre le bouton revient à nouveau utile
            toggleBoutonRevient(true)

            for (i in 1..oper_add.etapeAddition) {
                anime_i_revient(i)
            }

        } else {
            // reviens à la mode operation
            this.quitter()
        }

    }

    /**
     * Surcharge de la méthode du fragment pere
     * Anime les étapes restantes tant que le job est actif
     */
    override suspend fun animeCoroutine() {

        // pause
        var tempsEcoule = oper_add.tempsAnimationCourt

        // animeJob!! relies on initAnimeJob having set the job before this runs. Each pass waits
        // tempsAnimationCourt, animates the current column, then advances. Cancelling the job or
        // passing etapeFin ends the loop, which leaves etapeAddition at etapeFin + 1 when it runs
        // to the end.
        while (this.animeJob!!.isActive && oper_add.etapeAddition<=oper_add.etapeFin) {
            delay(tempsEcoule)
            this.anime_i_coroutine(webVue, oper_add)
            oper_add.etapeAddition += 1
        }

    }

    /**
     * Surcharge de la méthode du fragment pere
     * Anime l'étape courante du mode pas à pas
     */
    override suspend fun animeCoroutinePasApas(){
        this.anime_i_coroutine(webVue, oper_add)
    }

    /**
     * Surcharge de la méthode du fragment pere
     */
    override fun clearAll() {
        // nettoyer les zones de l'ecran des OperationAddition
        val script = oper_add.clearAllScript()
        webVue.evaluateJavascript(script,null)
    }



}
