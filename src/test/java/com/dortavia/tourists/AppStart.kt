package com.dortavia.tourists

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start: plays the host's part. Starts the backend stand-in, launches the manifest's launcher
 * activity through Robolectric (TouristsApplication.onCreate and SplashActivity run for real), keeps the
 * activity stack, runs the main looper, and prints what is on screen after each step.
 * Input: -Dapp.input="click <id|text>; type <id> <text>; back; wait <seconds>" (steps separated by ';');
 * in typed text, {code:<phone>} is the SMS code the server printed for that phone; "grant" grants the manifest's
 * permissions (as a user allowing them), "locate <lat> <lng>" is a location fix of the device.
 * A PNG of the top window is saved as target/screen-<n>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var shot = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val server = TestHost.startServer()
        try {
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            open(launch)
            settle(3.0)
            show("start")
            for (step in System.getProperty("app.input", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
                val (cmd, rest) = (step.split(' ', limit = 2) + "").let { it[0] to it[1] }
                when (cmd) {
                    "click" -> find(rest)?.let { v -> generateSequence(v) { it.parent as? View }.firstOrNull { it.isClickable } ?: v }
                        ?.performClick() ?: println("no view: $rest")
                    "grant" -> app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS)
                        .requestedPermissions?.let { shadowOf(app).grantPermissions(*it) }
                    "locate" -> rest.split(' ').map { it.toDouble() }.let { (lat, lng) ->
                        val lm = app.getSystemService(android.location.LocationManager::class.java)
                        shadowOf(lm).simulateLocation(android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
                            latitude = lat; longitude = lng; accuracy = 10f; time = System.currentTimeMillis()
                            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
                        })
                    }
                    "type" -> rest.split(' ', limit = 2).let { (id, typed) ->
                        // {code:<phone>} stands for the SMS code the server printed for that phone, as a user reads it
                        val text = Regex("\\{code:(\\d+)\\}").replace(typed) { TestHost.smsCode(it.groupValues[1]) }
                        (find(id) as? EditText)?.setText(text) ?: println("no edit: $id")
                    }
                    "back" -> top()?.onBackPressed()
                    "wait" -> settle(rest.toDouble())
                }
                settle(1.5)
                show(step)
            }
        } finally {
            server.stop()
        }
    }

    private fun open(intent: Intent) {
        // singleTask: the existing instance comes to the top and gets onNewIntent
        val info = RuntimeEnvironment.getApplication().packageManager.getActivityInfo(intent.component!!, 0)
        val existing = stack.indexOfFirst { it.get().javaClass.name == intent.component!!.className }
        if (info.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK && existing >= 0) {
            while (stack.size > existing + 1) stack.removeAt(stack.size - 1).pause().stop().destroy()
            stack.last().newIntent(intent).resume()
            return
        }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        stack.add(Robolectric.buildActivity(cls, intent).setup())
    }

    private fun top(): Activity? = stack.lastOrNull()?.get()

    /** Runs the main looper for a while of real time (the app's timers run on Rx threads), following the activity stack. */
    private fun settle(seconds: Double) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            val activity = top() ?: return
            val started = stack.map { it.get() }.firstNotNullOfOrNull { shadowOf(it).nextStartedActivityForResult }
            if (started != null && started.intent.component?.packageName == activity.packageName) {
                open(started.intent)
                continue
            }
            if (activity.isFinishing) {
                val done = stack.removeAt(stack.size - 1)
                val result = shadowOf(activity)
                done.pause().stop().destroy()
                top()?.let { shadowOf(it).receiveResult(done.intent, result.resultCode, result.resultIntent) }
                stack.lastOrNull()?.resume()
                continue
            }
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    private fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<*>
        return views.filterIsInstance<View>().filter { it.isShown }
    }

    private fun find(key: String): View? {
        val id = top()?.resources?.getIdentifier(key, "id", top()!!.packageName) ?: 0
        for (root in roots().reversed()) {
            if (id != 0) root.findViewById<View>(id)?.let { if (it.isShown) return it }
            all(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == key }?.let { return it }
        }
        return null
    }

    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    private fun show(step: String) {
        println("==== after: $step | top: ${top()?.javaClass?.simpleName ?: "(none: the app closed)"}")
        val roots = roots()
        for (root in roots) {
            for (v in all(root)) {
                if (v !is TextView || !v.isShown) continue
                val name = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
                val text = if (v is EditText && v.text.isEmpty()) "[${v.hint ?: ""}]" else v.text.toString()
                if (text.isNotBlank()) println("  ${v.javaClass.simpleName}${if (name.isEmpty()) "" else " #$name"}: $text")
            }
        }
        val main = roots.maxByOrNull { it.width * it.height }?.takeIf { it.width > 0 && it.height > 0 } ?: return
        val bitmap = Bitmap.createBitmap(main.width, main.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (root in listOf(main) + (roots - main)) {
            val at = IntArray(2).also { root.getLocationOnScreen(it) }
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        File("target").mkdirs()
        FileOutputStream("target/screen-${shot++}.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
