package com.qualenex.movietvcollection

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.qualenex.movietvcollection.db.database.MatteDatabase
import com.qualenex.movietvcollection.ui.activity.LauncherActivity
import com.qualenex.movietvcollection.ui.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.tmdb.TmdbStub

/** Test helpers: the TMDB stand-in on a free loopback port, and the app started as its users start it. */
object TestApp {
    /** Started once per sandbox, before API first builds its service, which then points at it. */
    val server by lazy {
        TmdbStub.start().also { System.setProperty("tmdb.base.url", "http://127.0.0.1:${it.address.port}/") }
    }

    /** Idles the main looper until [cond] holds (Room, AsyncTask and OkHttp work on other threads). */
    fun waitFor(what: String, seconds: Int = 10, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Starts the launcher activity and follows it to MainActivity, until its pager is built. */
    fun start(): MainActivity {
        server
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next: android.content.Intent? = null
        waitFor("the launcher to start MainActivity") { next = app.nextStartedActivity; next != null }
        check(launcher.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        waitFor("the pager") { main.findViewById<ViewPager>(R.id.viewpager).adapter != null }
        return main
    }

    /** Lays out a detached or unmeasured list so that its rows are bound. */
    fun layout(view: View, width: Int = 1080, height: Int = 2000) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
    }

    fun count(list: RecyclerView) = list.adapter?.itemCount ?: 0

    /** Closes the database singleton, whose file each test's new application no longer has. */
    fun closeDatabase() {
        val field = MatteDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as MatteDatabase?)?.close()
        field.set(null, null)
    }
}
