package com.dortavia.tourists

import android.os.Looper
import androidx.lifecycle.LiveData
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.repository.request.DictionaryRequest
import com.dortavia.tourists.repository.request.LoginRequest
import com.dortavia.tourists.repository.request.MessageCodeRequest
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** Test helpers: the backend stand-in on the app's own setting, the SMS codes it prints, and waiting on results. */
object TestHost {
    const val PHONE = "13800000000"
    private val out = ByteArrayOutputStream()

    private val tee by lazy {
        val original = System.out
        PrintStream(object : java.io.OutputStream() {
            override fun write(b: Int) { out.write(b); original.write(b) }
            override fun write(b: ByteArray, off: Int, len: Int) { out.write(b, off, len); original.write(b, off, len) }
        }, true, "UTF-8")
    }

    fun startServer(): BackendServer {
        System.setOut(tee)
        // work that screens of earlier tests scheduled (timers, polls, their answers) does not run into this test's app
        io.reactivex.plugins.RxJavaPlugins.setScheduleHandler { run ->
            val app = RuntimeEnvironment.getApplication()
            Runnable { if (app === RuntimeEnvironment.getApplication()) run.run() }
        }
        // the app's one OkHttp client outlives a test's server: drop its kept-alive connections to the last one
        (com.syretro.httplib.HttpManager::class.java.getDeclaredField("httpClient").apply { isAccessible = true }
            .get(com.syretro.httplib.HttpManager.getInstance()) as okhttp3.OkHttpClient).connectionPool().evictAll()
        val host = RuntimeEnvironment.getApplication().getString(R.string.service_host)
        return BackendServer.start(android.net.Uri.parse(host).port)
    }

    /** The last code the server printed for this phone. */
    fun smsCode(phone: String): String =
        Regex("code for $phone: (\\d+)").findAll(out.toString()).last().groupValues[1]

    /** Runs the main looper until the condition holds (the requests answer on Rx threads). */
    fun until(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)) // delayed work runs as time passes
            Thread.sleep(20)
        }
    }

    /** Runs the main looper for a second: time for a request the app sent to reach the server and for its answer to come back. */
    fun settle() = repeat(50) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        Thread.sleep(20)
    }

    /** What Glide is to do to the bitmap it loads into this view, read from the request the view holds. */
    fun glideTransformation(view: android.widget.ImageView): Any? {
        val request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        val options = request.javaClass.getDeclaredField("requestOptions").apply { isAccessible = true }.get(request)
        return (options as com.bumptech.glide.request.BaseRequestOptions<*>).transformations[android.graphics.Bitmap::class.java]
    }

    fun <T> next(liveData: LiveData<BaseResult<T>>, send: () -> Unit): BaseResult<T> {
        val before = liveData.value
        send()
        until { liveData.value != null && liveData.value !== before }
        return liveData.value!!
    }

    /** Signs in through the app's own requests, as LoginActivity does. */
    fun login(phone: String = PHONE) {
        val codeRequest = MessageCodeRequest()
        next(codeRequest.liveData) { codeRequest.sendCode(phone) }
        val loginRequest = LoginRequest()
        val token = next(loginRequest.liveData) { loginRequest.login(phone, smsCode(phone)) }.data!!
        JYUser.getInstance().userToken = token.token
        JYUser.getInstance().refreshToken = token.refreshToken
    }

    /** Stores the dictionary as the app's start (ApplicationViewModel.init) does. */
    fun saveDictionary() {
        val dict = DictionaryRequest()
        LocalRepo.saveDictionary(next(dict.liveData) { dict.getDictionary() }.data!!)
    }
}
