/*
 * Shows a screen with a white-titled toolbar and up navigation that loads an HTML page bundled in
 * the app's assets into a WebView, reusing the terms-and-conditions layout.
 */
package co.beltefen.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import co.beltefen.R;

public class about_us extends ActionBarActivity{
    WebView webView;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions);
        toolbar=(Toolbar)findViewById(R.id.toolbar_test);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView=(WebView)findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/aboutus.html");
    }
}
