/*
 * Shows a screen for downloading a companion app. A picture comes from the dictionary values. A
 * description URL, if one is present, loads into a WebView. A button hands the download URL to
 * whatever app handles it. The description WebView is configured only when there is something to
 * load. open is the entry point that starts this screen from any context.
 */
package com.dortavia.tourists.activity.user

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.utils.DictionaryUtils
import com.dortavia.tourists.utils.ImageLoadUtils

class DownloadKeeperAppActivity : BaseActivity() {

    override fun getContentViewRes() = R.layout.activity_download_keeper_app
    override fun initView() {
        super.initView()
        initTitle(R.string.title_download_keeper_app)

        //下载配图
        val pic = DictionaryUtils.getDownloadPic()
        val ivKeeperApp = findViewById<ImageView>(R.id.ivKeeperApp)
        ImageLoadUtils.loadCenterCropHttpUrl(this, pic, ivKeeperApp)

        val downloadDescs = DictionaryUtils.getDownloadDecs()
        // A null or empty description skips both the WebView setup and the load, so the WebView
        // stays blank with default settings.
        if (!downloadDescs.isNullOrEmpty()) {
            initWebView()
            findViewById<WebView>(R.id.wvDownloadDecs).loadUrl(downloadDescs)
        }
    }

    private fun initWebView() {
        // These settings let script-driven pages render at screen width. Zoom works by gesture,
        // with the on-screen zoom buttons hidden. Cached content is preferred over the network.
        findViewById<WebView>(R.id.wvDownloadDecs).settings.run {
            javaScriptEnabled = true // 支持js
            useWideViewPort = true // 将图片调整到适合webview的大小
            loadWithOverviewMode = true // 缩放至屏幕的大小
            setSupportZoom(true) // 支持缩放
            builtInZoomControls = true // 设置内置的缩放控件
            displayZoomControls = false // 隐藏原生的缩放控件
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK // 优先使用缓存
            allowFileAccess = true // 设置可以访问文件
            javaScriptCanOpenWindowsAutomatically = true // 支持通过JS打开新窗口
            loadsImagesAutomatically = true // 支持自动加载图片
            defaultTextEncodingName = "utf-8" // 设置编码格式
        }

        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser. The WebChromeClient handles JavaScript dialogs and progress.
        findViewById<WebView>(R.id.wvDownloadDecs).webViewClient = object : WebViewClient() {}
        findViewById<WebView>(R.id.wvDownloadDecs).setWebChromeClient(WebChromeClient())

        findViewById<WebView>(R.id.wvDownloadDecs).settings.run {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN//支持内容重新布局
        }
    }

    override fun initListener() {
        super.initListener()

        findViewById<TextView>(R.id.btnDownload).setOnClickListener {
            val url = DictionaryUtils.getDownloadUrl()
            // A missing URL makes the button do nothing.
            if (url.isNullOrEmpty()) {
                return@setOnClickListener
            }
            // ACTION_VIEW with the parsed URI lets the system choose the app that opens it,
            // usually a browser or app store.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, DownloadKeeperAppActivity::class.java))
        }
    }
}
