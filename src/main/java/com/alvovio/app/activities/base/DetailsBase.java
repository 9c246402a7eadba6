/*
 * Gives the job and resume details screens two HTML helpers: one renders a whole HTML document in
 * a WebView, the other turns HTML into styled text for a TextView.
 */
package com.alvovio.app.activities.base;

import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spanned;
import android.webkit.WebView;

/**
 * What the job and resume details screens share: HTML fields shown in a WebView or as text.
 */
public class DetailsBase extends ActionBarActivity {

    protected void loadDataToWebView(WebView webView, String html) {
        // Null base and history URLs mean the HTML is loaded from this string rather than fetched
        // from a page.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    protected Spanned parseHtml(String html) {
        return Html.fromHtml(html);
    }
}
