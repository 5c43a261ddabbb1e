/*
 * Hosts the main screen, whose toolbar settings item shows an HTML help page in a WebView. The
 * vueVide layer starts hidden, is made visible when the help is loaded, and is hidden again by a
 * touch on it.
 */
package com.sylebex.dcad.mathoperations

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class MainActivity : AppCompatActivity(), View.OnTouchListener, FragmentInterface {
    lateinit var webVueAide: WebView;
    lateinit var vueVide: FrameLayout;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        vueVide = findViewById<FrameLayout>(R.id.vueVide)
        vueVide.setOnTouchListener(this);
        vueVide.visibility = View.GONE;
        webVueAide = findViewById(R.id.webVueAide)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The settings item shows the help page; other items go to the default handling.
        return when (item.itemId) {
            R.id.action_settings -> {
                montreSettings()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    /**
     * The help page is read from assets, and the CSS is inserted before each "<body>" in it. If
     * the page has no such tag, it loads unstyled. The width is read when this runs, so it is 0 if
     * the WebView has not been laid out yet.
     */
    fun montreSettings() {
        var style = StyleHtml();
        val taillePolice = resources.getDimension(R.dimen.taille_police_web).toInt();
        val styleCSS = style.styleAide(taillePolice, webVueAide.getWidth());

        val pageAideHtml = chargeFichierAssets(this, "", "pageAide.html")
                .replace("<body>", styleCSS + "<body>");

        webVueAide.loadDataWithBaseURL(null, pageAideHtml, "text/html", "utf-8", null)

        vueVide.visibility = View.VISIBLE;
    }

    /**
     * Always returns true, so every touch on vueVide is consumed and does not reach the views
     * below it while it is visible.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v == vueVide)
            vueVide.visibility = View.GONE;

        return true;
    }
}
