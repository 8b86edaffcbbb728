/*
 * Robolectric tests for the "see all" grid screen, each opened from a "See all" link on the home
 * screen. Each test waits until an AllFragment with a view is in the fragment manager, then checks
 * its title, its column count, paging on scroll, opening a card and closing. The paging test swaps
 * in a presenter that delegates to the real one and records each now-playing page number it is
 * asked for. This lets the scroll sequence be checked against the pages requested.
 */
package com.qualenex.movietvcollection

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualenex.movietvcollection.TestApp.count
import com.qualenex.movietvcollection.TestApp.waitFor
import com.qualenex.movietvcollection.ui.all.AllAdapter
import com.qualenex.movietvcollection.ui.all.AllContract
import com.qualenex.movietvcollection.ui.all.AllFragment
import com.qualenex.movietvcollection.ui.details.DetailsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AllTest {
    @After fun tearDown() = TestApp.closeDatabase()

    /** Now playing (22 movies) pages on scroll, each page asked once, none after the empty page; Close pops. */
    @Test fun seeAllPagesToTheEndAndCloses() {
        val main = TestApp.start()
        main.findViewById<View>(R.id.textSeeAllNowPlayingMovies).performClick()
        var all: AllFragment? = null
        // The fragment is added asynchronously, so the lookup runs inside the condition on every
        // poll, and the captured var is used afterwards.
        waitFor("the grid") { all = main.supportFragmentManager.fragments.filterIsInstance<AllFragment>().firstOrNull(); all?.view != null }
        val screen = all!!.requireView()
        assertEquals("Now Playing (Movies)", screen.findViewById<TextView>(R.id.textTitle).text)
        val grid = screen.findViewById<RecyclerView>(R.id.recyclerviewSearch)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        // Page 1 gives 20 cards plus one loading footer, so there are 21 items and the footer sits
        // at position 20.
        waitFor("page 1 and its loading footer") { count(grid) == 21 }
        assertEquals(AllAdapter.ViewType.LOADING_VIEW.ordinal, grid.adapter!!.getItemViewType(20))

        val asked = mutableListOf<Int>()
        val real = all!!.presenter
        // Kotlin class delegation forwards every presenter call to the real presenter. Only
        // fetchNowPlayingMovies is overridden, and it records the page after delegating. Page 1
        // was requested before this swap, so it never appears in asked.
        all!!.presenter = object : AllContract.Presenter by real {
            override fun fetchNowPlayingMovies(page: Int) = real.fetchNowPlayingMovies(page).also { asked += page }
        }
        // The grid needs a size before scrollBy can reach its last row and trigger the next page.
        TestApp.layout(grid, 1080, 600)
        grid.scrollBy(0, 100000)
        // There are 22 movies in all, so page 2 adds 2 cards: 20 + 2 + the footer gives 23.
        waitFor("page 2 (2 movies) and the footer") { count(grid) == 23 }
        grid.scrollBy(0, 100000)
        // The empty page 3 drops the footer, which leaves exactly the 22 cards.
        waitFor("the empty page 3 to remove the footer") { count(grid) == 22 }
        // Scrolling up and back down after the list has ended must not ask for page 4, so asked
        // stays [2, 3].
        grid.scrollBy(0, -100000)
        grid.scrollBy(0, 100000)
        assertEquals(listOf(2, 3), asked)

        screen.findViewById<View>(R.id.buttonClose).performClick()
        waitFor("the grid to close") { all !in main.supportFragmentManager.fragments }
        assertEquals(0, main.supportFragmentManager.backStackEntryCount)
    }

    /** "See all" of airing today lists TV shows: a card opens the show's details with its seasons. */
    @Test fun seeAllAiringTodayOpensAShow() {
        val main = TestApp.start()
        main.findViewById<View>(R.id.textSeeAllAiringToday).performClick()
        var all: AllFragment? = null
        waitFor("the grid") { all = main.supportFragmentManager.fragments.filterIsInstance<AllFragment>().firstOrNull(); all?.view != null }
        val grid = all!!.requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch)
        waitFor("page 1") { count(grid) > 1 }
        TestApp.layout(grid, 1080, 600)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("the show's seasons") {
            main.supportFragmentManager.fragments.filterIsInstance<DetailsFragment>().firstOrNull()?.view
                ?.findViewById<View>(R.id.constraintLayoutSeason)?.visibility == View.VISIBLE
        }
    }

    /** Closed while its first page loads: the page no longer reaches the closed grid. */
    @Test fun closedWhileLoading() {
        val main = TestApp.start()
        main.findViewById<View>(R.id.textSeeAllUpcomingMovies).performClick()
        // This runs the add transaction at once, so Close is clicked before page 1 can arrive.
        main.supportFragmentManager.executePendingTransactions()
        val screen = main.supportFragmentManager.fragments.filterIsInstance<AllFragment>().single().requireView()
        screen.findViewById<View>(R.id.buttonClose).performClick()
        main.supportFragmentManager.executePendingTransactions()
        // A fixed second gives a late page time to arrive; the closed grid must still hold no
        // items.
        val end = System.currentTimeMillis() + 1000
        waitFor("a second") { System.currentTimeMillis() > end }
        assertEquals(0, count(screen.findViewById(R.id.recyclerviewSearch)))
    }
}
