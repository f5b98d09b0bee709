package com.dortavia.tourists.keeper

import com.dortavia.tourists.R
import com.dortavia.tourists.TestHost
import android.net.Uri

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
import server.BackendServer
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start: plays the host's part. Starts the backend stand-in, launches the manifest's launcher
 * activity through Robolectric (TouristsApplication.onCreate and SplashActivity run for real), keeps the
 * activity stack, runs the main looper, and prints what is on screen after each step.
 * Input: -Dapp.input="click <id|text>; type <id> <text>; back; wait <seconds>" (steps separated by ';').
 * A PNG of the top window is saved as target/screen-<n>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class K8Drive {
    private val external = ArrayList<Intent>()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var shot = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val server = TestHost.startServer()
        // A device where the app's permissions were allowed before.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions)
        try {
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            open(launch)
            File("/tmp/k8-drive.log").writeText("")
            settle(3.0)
            show("start")
            for (step in File("/tmp/k8-input.txt").readText().split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
                val (cmd, rest) = (step.split(' ', limit = 2) + "").let { it[0] to it[1] }
                when (cmd) {
                    "click" -> generateSequence(find(rest)) { v -> if (v.isClickable) null else v.parent as? View }.lastOrNull()?.performClick() ?: println("no view: $rest")
                    "pick" -> pick(rest.toInt())
                    "type" -> Regex("\\{code:(\\d+)\\}").replace(rest) { code(server, it.groupValues[1]) }.split(' ', limit = 2).let { (id, text) -> (find(id) as? EditText)?.setText(text) ?: println("no edit: $id") }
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
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        // The activity below stops, as on a device.
        stack.lastOrNull()?.let { if (!it.get().isFinishing) it.pause().stop() }
        stack.add(Robolectric.buildActivity(cls, intent).setup())
    }

    /** Answers the last outside activity (the image picker) with n new PNG files. */
    private fun pick(n: Int) {
        val intent = external.removeAt(external.size - 1)
        val data = Intent()
        val uris = (0 until n).map { i ->
            val f = File(top()!!.cacheDir, "pick$i.png")
            FileOutputStream(f).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            Uri.fromFile(f)
        }
        data.clipData = android.content.ClipData.newRawUri("p", uris[0]).apply { uris.drop(1).forEach { addItem(android.content.ClipData.Item(it)) } }
        shadowOf(top()!!).receiveResult(intent, Activity.RESULT_OK, data)
    }

    private fun owner(c: android.content.Context?): Activity? = c as? Activity ?: (c as? android.content.ContextWrapper)?.let { owner(it.baseContext) }

    /** The code the server printed for this phone (read from the server itself: System.out may be wrapped twice). */
    private fun code(server: BackendServer, phone: String): String {
        val codes = server.backend().javaClass.getDeclaredField("codes").apply { isAccessible = true }.get(server.backend()) as Map<*, *>
        return (codes[phone] as Array<*>)[0] as String
    }

    private fun log(s: String) { println(s); File("/tmp/k8-drive.log").appendText(s + "\n") }

    private fun top(): Activity? = stack.lastOrNull()?.get()

    /** Runs the main looper for a while of real time (the app's timers run on Rx threads), following the activity stack. */
    private fun settle(seconds: Double) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            val activity = top() ?: return
            val started = shadowOf(activity).nextStartedActivityForResult
            if (started != null && started.intent.component?.packageName == activity.packageName) {
                open(started.intent)
                continue
            }
            if (started != null) { log("external: ${started.intent}"); external.add(started.intent); continue }
            if (activity.isFinishing) {
                val done = stack.removeAt(stack.size - 1)
                val result = shadowOf(activity)
                done.pause().stop().destroy()
                top()?.let { shadowOf(it).receiveResult(done.intent, result.resultCode, result.resultIntent) }
                stack.lastOrNull()?.restart()?.resume()
                continue
            }
            // Activities below the top that finished go away.
            stack.dropLast(1).filter { it.get().isFinishing }.forEach { stack.remove(it); it.pause().stop().destroy() }
            Thread.sleep(50)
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
        log("==== after: $step | stack: ${stack.map { it.get().javaClass.simpleName }}")
        log("  [toast] ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}")
        val roots = roots()
        for (root in roots.filter { owner(it.context) == top() }) {
            for (v in all(root)) {
                if (v !is TextView || !v.isShown) continue
                val name = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
                val text = if (v is EditText && v.text.isEmpty()) "[${v.hint ?: ""}]" else v.text.toString()
                if (text.isNotBlank()) log("  ${v.javaClass.simpleName}${if (name.isEmpty()) "" else " #$name"}: $text")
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
        FileOutputStream("target/k8-screen-${shot++}.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
