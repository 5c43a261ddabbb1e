package com.sylebex.dcad.mathoperations

import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

// Test helpers: the app is started through MainActivity and its screens opened through its own
// buttons. The WebView runs no JavaScript under Robolectric, so every script it is given is kept,
// and the ids and classes the scripts name are looked up in the page it loaded.

@Implements(WebView::class)
class ShadowWebViewScripts : ShadowWebView() {
    val scripts = mutableListOf<String>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts.add(script)
        super.evaluateJavascript(script, callback)
    }
}

val ressources get() = RuntimeEnvironment.getApplication().resources

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun attends(secondes: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondes))

fun lanceAppli(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun versionComplete() = GestionSettings(RuntimeEnvironment.getApplication()).setVersionComplete()

fun MainActivity.ecranCourant(): Fragment =
    (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

fun MainActivity.clique(id: Int): Fragment {
    findViewById<View>(id).performClick()
    idle()
    return ecranCourant()
}

val WebView.scripts: MutableList<String> get() = Shadow.extract<ShadowWebViewScripts>(this).scripts

val WebView.page: String get() = shadowOf(this).lastLoadDataWithBaseURL.data

/** Ids and classes that the scripts name and the page lacks, followed by the extra ids given. */
fun absents(page: String, scripts: List<String>, autresIds: List<String> = emptyList()): List<String> {
    val texte = scripts.joinToString("\n")
    val ids = Regex("getElementById\\('([^']+)'\\)").findAll(texte).map { it.groupValues[1] } + autresIds
    val classes = Regex("getElementsByClassName\\('([^']+)'\\)").findAll(texte).map { it.groupValues[1] }
    val classesPage = Regex("class=\"([^\"]*)\"").findAll(page).flatMap { it.groupValues[1].split(" ") }.toSet()
    return (ids.filter { !page.contains("id=\"$it\"") } + classes.filter { it !in classesPage }).distinct().toList()
}
