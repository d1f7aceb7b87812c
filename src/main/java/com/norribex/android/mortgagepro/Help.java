/*
 * Shows the bundled help.html page from the app's assets in a web view, with the action bar's up
 * arrow closing the screen.
 */
package com.norribex.android.mortgagepro;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

public class Help extends Activity {
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        WebView mWebView = findViewById(R.id.help);
        // Database storage is switched off for the web view, which only loads a local asset.
        mWebView.getSettings().setDatabaseEnabled(false);
        mWebView.loadUrl("file:///android_asset/help.html");
        // The web view's background takes the app's backC colour.
        mWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.backC));
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
