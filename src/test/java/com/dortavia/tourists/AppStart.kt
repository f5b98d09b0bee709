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
 * Input: -Dapp.input="click <id|text>; type <id> <text>; back; wait <seconds>" (steps separated by ';',
 * "<id|text>#<n>" names the n-th such view on screen);
 * in typed text, {code:<phone>} is the SMS code the server printed for that phone; "grant" grants the manifest's
 * permissions (as a user allowing them), "locate <lat> <lng>" is a location fix of the device;
 * "tap <id|text> [x y]" and "drag <id|text> <dx> <dy> [x y]" are touches on a view at x y from its top left (else its centre);
 * "pick <n>" answers the last picker started outside the app with n photos; "launch" closes what is open and taps the app's icon again;
 * "done <id>" is the keyboard's done key in that field; "push <event_type> [text]" is a broadcast as the push service sends it (text: push_uid for 1, else extra).
 * A PNG of the top window is saved as target/screen-<n>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp") // a phone's screen; the views a user must scroll to are not shown
class AppStart {
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var shot = 0
    private var toastsSeen = 0
    private var logsSeen = 0
    private var outside: Pair<Activity, Intent>? = null
    private val services = HashMap<String, org.robolectric.android.controller.ServiceController<out android.app.Service>>()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val server = TestHost.startServer()
        try {
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            open(Intent(launch))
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
                    "tap", "drag" -> rest.split(' ').let { args ->
                        val v = find(args[0]) ?: return@let println("no view: ${args[0]}")
                        val at = IntArray(2).also { v.getLocationInWindow(it) }
                        val n = args.drop(1).map { it.toFloat() }
                        val (dx, dy) = if (cmd == "drag") n[0] to n[1] else 0f to 0f
                        val point = if (cmd == "drag") n.drop(2) else n
                        val x = at[0] + if (point.size == 2) point[0] else v.width / 2f
                        val y = at[1] + if (point.size == 2) point[1] else v.height / 2f
                        val t = android.os.SystemClock.uptimeMillis()
                        fun touch(action: Int, f: Float) = android.view.MotionEvent.obtain(t, t + (f * 300).toLong(), action, x + dx * f, y + dy * f, 0)
                            .also { v.rootView.dispatchTouchEvent(it); it.recycle() }
                        touch(android.view.MotionEvent.ACTION_DOWN, 0f)
                        if (cmd == "drag") (1..10).forEach { touch(android.view.MotionEvent.ACTION_MOVE, it / 10f) }
                        touch(android.view.MotionEvent.ACTION_UP, if (cmd == "drag") 1f else 0.2f)
                    }
                    "pick" -> outside?.let { (who, started) ->
                        outside = null
                        // the user's photos on the device, chosen in the system picker
                        val uris = (1..rest.toInt()).map { i ->
                            val f = File(app.cacheDir, "photo$i.png")
                            f.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
                                .apply { eraseColor(android.graphics.Color.rgb(40 * i % 256, 120, 200)) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
                            android.net.Uri.fromFile(f)
                        }
                        val data = Intent().apply { clipData = android.content.ClipData.newRawUri("", uris[0]).apply { uris.drop(1).forEach { addItem(android.content.ClipData.Item(it)) } } }
                        shadowOf(who).receiveResult(started, Activity.RESULT_OK, data)
                    } ?: println("no picker open")
                    "launch" -> {
                        while (stack.isNotEmpty()) stack.removeAt(stack.size - 1).pause().stop().destroy()
                        open(Intent(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
                    }
                    "push" -> rest.split(' ', limit = 2).let { args ->
                        val push = Intent("${app.packageName}.PUSH_EVENT").setPackage(app.packageName).putExtra("event_type", args[0].toInt())
                        args.getOrNull(1)?.let { push.putExtra(if (args[0] == "1") "push_uid" else "extra", it) }
                        app.sendBroadcast(push)
                    }
                    "done" -> (find(rest) as? EditText)?.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE) ?: println("no edit: $rest")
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
            // the system's part for the app's own services: create on the first start, then deliver each start
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).nextStartedService?.takeIf { it.component?.packageName == app.packageName }?.let { intent ->
                @Suppress("UNCHECKED_CAST")
                services.getOrPut(intent.component!!.className) {
                    Robolectric.buildService(Class.forName(intent.component!!.className) as Class<out android.app.Service>, intent).create()
                }.withIntent(intent).startCommand(0, services.size)
            }
            shadowOf(app).nextStoppedService?.let { services.remove(it.component?.className)?.destroy() }
            val activity = top() ?: return
            val started = shadowOf(activity).nextStartedActivityForResult // one list for the whole app; the top one started it
            if (started != null && started.intent.component?.packageName == activity.packageName) {
                open(started.intent)
                continue
            }
            if (started != null) {
                outside = activity to started.intent
                println("  (outside the app: ${started.intent.action} ${started.intent.data ?: started.intent.type ?: ""})")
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

    /** The windows shown over the top activity: its own, its dialogs and popups, and toasts or other app windows. */
    private fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<*>
        val covered = stack.dropLast(1).map { it.get().window.decorView }
        return views.filterIsInstance<View>().filter { it.isShown && it !in covered && activityOf(it.context).let { a -> a == null || a == top() } }
    }

    private fun activityOf(context: android.content.Context?): Activity? =
        context as? Activity ?: (context as? android.content.ContextWrapper)?.let { activityOf(it.baseContext) }

    /** The view with that id name or text; "<key>#<n>" is the n-th of them on screen. */
    private fun find(key: String): View? {
        val name = key.substringBeforeLast('#')
        val nth = key.substringAfterLast('#', "1").toIntOrNull() ?: 1
        val id = top()?.resources?.getIdentifier(name, "id", top()!!.packageName) ?: 0
        return roots().reversed().flatMap { all(it) }
            .filter { it.isShown && onScreen(it) && ((id != 0 && it.id == id) || (it is TextView && it.text.toString() == name)) }
            .getOrNull(nth - 1)
    }

    /** False for views scrolled or paged out of their window (a ViewPager's other pages). */
    private fun onScreen(v: View) = v.getGlobalVisibleRect(android.graphics.Rect())

    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    private fun show(step: String) {
        println("==== after: $step | top: ${top()?.javaClass?.simpleName ?: "(none: the app closed)"}")
        val toasts = org.robolectric.shadows.ShadowToast.shownToastCount()
        if (toasts > toastsSeen) println("  (toast) ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}")
        // -Dapp.log=<tag,...> prints the app's log lines with those tags (a request's URL, else the first line), as logcat would
        val logs = org.robolectric.shadows.ShadowLog.getLogs()
        val tags = System.getProperty("app.log", "").split(',').filter { it.isNotEmpty() }
        logs.drop(logsSeen).filter { it.tag in tags }.forEach { println("  (log ${it.tag}) ${it.msg.trim().lines().let { l -> l.firstOrNull { x -> x.startsWith("url = ") } ?: l.first() }.take(160)}") }
        logsSeen = logs.size
        toastsSeen = toasts
        val roots = roots()
        for (root in roots) {
            for (v in all(root)) {
                if (v !is TextView || !v.isShown || !onScreen(v)) continue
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
