/*
 * Shows a toolbar with an up button above a WebView that loads a static HTML page bundled in the
 * app's assets.
 */
package co.beltefen.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import co.beltefen.R;

public class HowItWork extends AppCompatActivity {
    Toolbar toolbar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_it_work);
        toolbar = (Toolbar) findViewById(R.id.home_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // Shows the up arrow in the toolbar that setSupportActionBar has just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView = (WebView) findViewById(R.id.how_its_work);
        webView.loadUrl("file:///android_asset/how_its_work.html");
    }
}
