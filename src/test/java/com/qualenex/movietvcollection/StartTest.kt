/*
 * Starts the app as a user does and checks what they see: the five home rows filled from the TMDB
 * stub, a rendered screenshot with the visible texts printed, the trending week switch, and a card
 * opening its details. A second test checks that the first start creates one profile and a later
 * start reuses it, and that bottom navigation, Back and recreation behave as expected.
 */
package com.qualenex.movietvcollection

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qualenex.movietvcollection.TestApp.count
import com.qualenex.movietvcollection.TestApp.waitFor
import org.junit.After
import com.google.android.gms.ads.AdView
import com.qualenex.movietvcollection.db.MatteRepository
import com.qualenex.movietvcollection.model.Constant
import com.qualenex.movietvcollection.model.prefs.AppPreferenceHelper
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.ui.details.DetailsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The qualifiers fix a screen of 411 by 891 dp at xxhdpi, density 3, that is 1233 by 2673 pixels,
 * so each run draws the screenshot at the same size.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartTest {
    @After fun tearDown() = TestApp.closeDatabase()

    /** The README's start command: the home screen as a user sees it, printed and saved as target/home.png. */
    @Test fun homeScreen() {
        val main = TestApp.start()
        val rows = listOf(R.id.recyclerviewTrendMovies, R.id.recyclerviewTrendTv, R.id.recyclerviewUpcomingMovie,
            R.id.recyclerviewNowPlayingMovie, R.id.recyclerviewTvShowsAiringToday).map { main.findViewById<RecyclerView>(it) }
        waitFor("the home rows") { rows.all { count(it) > 0 } }
        // An item count can be set before layout, but child views exist only once cards are laid
        // out, and both drawing and the texts need them.
        waitFor("the rows' cards") { rows.all { it.childCount > 0 } }
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value of 100 is ignored; the path is relative to the
        // working directory.
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen (${root.width}x${root.height}, saved as target/home.png):\n" + texts(root).joinToString("\n"))
        // 20 is one full page of upcoming movies, since the stub serves at most 20 results per
        // page.
        assertEquals(20, count(rows[2]))

        // "This week" refetches the trending movie row alone, ranked for the week
        val firstTitle = { list: RecyclerView -> list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.textMovieTitle).text.toString() }
        assertEquals("Salt and Thunder", firstTitle(rows[0]))
        main.findViewById<View>(R.id.rbTrendMovieWeek).performClick()
        // Only the movie row is fetched again: the TV row's first title stays the one ranked for
        // the day.
        waitFor("the week's trending movies") { firstTitle(rows[0]) == "Velvet Static" }
        assertEquals("Common Ground", firstTitle(rows[1]))

        // a card opens the title's details
        rows[3].findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("details") { main.supportFragmentManager.fragments.any { it is DetailsFragment } }
        val details = main.supportFragmentManager.fragments.first { it is DetailsFragment }.requireView()
        assertEquals("Orchard House", details.findViewById<TextView>(R.id.textTitle).text.toString())
    }

    @Test fun startFindsTheProfileAndNavigates() {
        val main = TestApp.start()
        val userId = main.user.userId
        // The profile's user id is its numeric id as a string, and the preferences store the same
        // id.
        assertEquals(main.user.id.toString(), userId)
        assertEquals(userId, AppPreferenceHelper(main, Constant.PREF_NAME).getUserId())
        assertEquals("movies", main.user.filter)
        assertEquals("watched", main.user.filterFolder)

        // the next start finds the same profile and adds none
        assertEquals(userId, TestApp.start().user.userId)
        val profiles = MatteRepository(main).allUserProfile!!
        // -1 marks "no value yet", so an empty list, which gives 0, still ends the wait.
        var count = -1
        profiles.observeForever { count = it.size }
        waitFor("the profiles") { count >= 0 }
        assertEquals(1, count)

        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        listOf(R.id.navigation_search, R.id.navigation_collection, R.id.navigation_profile, R.id.navigation_home).forEachIndexed { i, item ->
            main.findViewById<View>(item).performClick()
            // The page index is (i + 1) % 4: search is 1, collection 2, profile 3, and home wraps
            // back to 0.
            waitFor("page of $item") { pager.currentItem == (i + 1) % 4 && nav.selectedItemId == item }
        }
        // isLoading is true once the ad view has requested an ad.
        assertTrue(main.findViewById<AdView>(R.id.adView).isLoading)

        // Back pops an opened screen before it leaves the app
        main.findViewById<View>(R.id.textSeeAllUpcomingMovies).performClick()
        waitFor("see all") { main.supportFragmentManager.backStackEntryCount == 1 }
        main.onBackPressed()
        waitFor("the pop") { main.supportFragmentManager.backStackEntryCount == 0 }
        assertFalse(main.isFinishing)

        // a rotation with a screen open builds the pages again from the stored profile
        val rotated = Robolectric.buildActivity(MainActivity::class.java, main.intent).setup()
        // A second MainActivity from the same intent, which is then recreated as on rotation.
        waitFor("the pager") { rotated.get().findViewById<ViewPager>(R.id.viewpager).adapter != null }
        rotated.get().findViewById<View>(R.id.textSeeAllUpcomingMovies).performClick()
        waitFor("see all") { rotated.get().supportFragmentManager.backStackEntryCount == 1 }
        rotated.recreate()
        waitFor("the rebuilt pager") { rotated.get().findViewById<ViewPager>(R.id.viewpager).adapter != null }
        // After recreation the back stack is empty: the opened screen is not restored on top of
        // the rebuilt pages.
        assertEquals(0, rotated.get().supportFragmentManager.backStackEntryCount)
    }

    /**
     * Unlike the texts helper in SeasonEpisodeTest, this keeps only views with a visible rectangle
     * on screen and drops blank texts.
     */
    private fun texts(view: View): List<String> = when {
        !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
