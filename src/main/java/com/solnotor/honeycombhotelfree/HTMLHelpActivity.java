/*
 * Shows a page bundled in the app's assets, named by the launching intent's URL extra, in a
 * WebView with zoom controls.
 */
package com.solnotor.honeycombhotelfree;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class HTMLHelpActivity extends Activity
{
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView v = new WebView(this);
        v.getSettings().setBuiltInZoomControls(true);
        // The extra is a path under the assets folder; if the extra is absent, string
        // concatenation appends the word null to the prefix.
        v.loadUrl("file:///android_asset/"+getIntent().getStringExtra("URL"));
        setContentView(v);
        setResult(RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
