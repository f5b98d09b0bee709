/*
 * Shows a web page in an in-app WebView, with the title and URL passed as intent extras by open.
 * initView sets the title, configures the WebView and only then loads the URL, so every setting
 * applies to the first load.
 */
package com.dortavia.tourists.activity.common

import android.content.Context
import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    companion object {
        fun open(context: Context, title: String?, url: String) {
            context.startActivity(
                Intent(context, WebActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("url", url)
            )
        }
    }

    override fun getContentViewRes(): Int {
        return R.layout.activity_web
    }

    override fun initView() {
        super.initView()
        // A missing title or URL extra falls back to an empty string instead of null.
        initTitle(intent.getStringExtra("title") ?: "")
        initWebView()
        wvContent.loadUrl(intent.getStringExtra("url") ?: "")
    }

    private fun initWebView() {
        wvContent.settings.apply {
            javaScriptEnabled = true
            // Wide viewport plus overview mode scale the page to fit the screen width; zoom uses
            // pinch gestures with the on-screen controls hidden.
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            // Serves cached copies even when expired and uses the network only when nothing is
            // cached.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            defaultTextEncodingName = "utf-8"
        }

        // Setting any WebViewClient, even this empty one, keeps link navigation inside the WebView
        // instead of handing it to an external browser.
        wvContent.webViewClient = object : WebViewClient() {}

        wvContent.webChromeClient = WebChromeClient()

        wvContent.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
    }

}
