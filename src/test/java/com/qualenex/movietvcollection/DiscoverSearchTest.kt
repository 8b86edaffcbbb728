/*
 * Robolectric tests for the discover grid reached from the search navigation item, its filter
 * sheet, and the search screen with three result tabs. Errors that RxJava cannot deliver are
 * collected and checked at teardown, so any such error fails the test. Filters are checked both in
 * the grid and in profile rows collected by a forever observer on the user's profile LiveData.
 * Several tests close, refresh or clear a screen while a request is in flight. They then wait a
 * fixed second to check that no late page lands.
 */
package com.qualenex.movietvcollection

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.qualenex.movietvcollection.TestApp.count
import com.qualenex.movietvcollection.TestApp.waitFor
import com.qualenex.movietvcollection.model.User
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.ui.details.DetailsFragment
import com.qualenex.movietvcollection.ui.discover_.BottomSheetFilter
import com.qualenex.movietvcollection.ui.discover_.DiscoverFragment_
import com.qualenex.movietvcollection.ui.search.SearchFragment
import com.qualenex.movietvcollection.ui.search.SearchPersonFragment
import com.qualenex.movietvcollection.ui.search.SearchTabFragment
import com.warkiz.tickseekbar.TickSeekBar
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscoverSearchTest {
    /** Errors that RxJava could not deliver: in the app they end the process. */
    private val rxErrors = mutableListOf<Throwable>()

    /**
     * setErrorHandler replaces the default handler, which would rethrow the error.
     */
    @Before fun catchRxErrors() = RxJavaPlugins.setErrorHandler { rxErrors += it }

    @After fun tearDown() {
        TestApp.closeDatabase()
        // The default handler is restored before the check, so a failing assertion cannot leave
        // the test handler installed for the next test.
        RxJavaPlugins.reset()
        assertEquals(listOf<Throwable>(), rxErrors)
    }

    private fun discover(main: MainActivity): DiscoverFragment_ {
        main.findViewById<View>(R.id.navigation_search).performClick()
        // The search navigation item selects page 1 of the pager, where discover lives.
        assertEquals(1, main.findViewById<ViewPager>(R.id.viewpager).currentItem)
        return main.supportFragmentManager.fragments.filterIsInstance<DiscoverFragment_>().single()
    }

    private fun grid(fragment: androidx.fragment.app.Fragment) = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch)

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)

    /** Every profile row that the database emits from now on. */
    private fun profiles(main: MainActivity) = mutableListOf<User>().also { seen ->
        main.matteRepository.getUserProfile(main.intent.getStringExtra("id"))!!.observeForever { it?.let(seen::add) }
    }

    private fun openSheet(discover: DiscoverFragment_): Pair<BottomSheetFilter, ViewGroup> {
        discover.requireView().findViewById<View>(R.id.buttonFilter).performClick()
        var sheet: BottomSheetFilter? = null
        // Chips appear only after the genres load. The sheet is also added asynchronously, so both
        // lookups repeat on each poll.
        waitFor("the genre chips") {
            sheet = discover.childFragmentManager.fragments.filterIsInstance<BottomSheetFilter>().firstOrNull()
            (sheet?.view?.findViewById<ViewGroup>(R.id.layoutGenre)?.childCount ?: 0) > 0
        }
        return sheet!! to sheet!!.requireView().findViewById(R.id.layoutGenre)
    }

    private fun chip(genres: ViewGroup, name: String) =
        (0 until genres.childCount).map { genres.getChildAt(it) as TextView }.single { it.text == name }

    /** The discover grid pages on scroll; the sheet's type, rating and genre are stored and refill the grid. */
    @Test fun discoverPagesAndFilters() {
        val main = TestApp.start()
        val discover = discover(main)
        val grid = grid(discover)
        // Page 1 gives 20 cards plus a loading footer.
        waitFor("page 1 of the movies") { count(grid) == 21 }
        assertEquals("Movies", text(discover.requireView(), R.id.textSubTitle).text)
        TestApp.layout(grid, 1080, 600)
        grid.scrollBy(0, 100000)
        // Page 2 adds 20 more cards, giving 40 plus the footer.
        waitFor("page 2") { count(grid) == 41 }

        val seen = profiles(main)
        val (sheet, genres) = openSheet(discover)
        // There are 19 movie genres; switching to TV shows gives 16 chips.
        assertEquals(19, genres.childCount)
        sheet.requireView().findViewById<View>(R.id.rbTvshows).performClick()
        assertEquals(16, genres.childCount)
        // Rating 6 and "Sci-Fi & Fantasy" are later stored as "6.0" and the genre id "10765".
        sheet.requireView().findViewById<TickSeekBar>(R.id.seekBar).setProgress(6f)
        chip(genres, "Sci-Fi & Fantasy").performClick()
        sheet.requireView().findViewById<View>(R.id.textDone).performClick()

        waitFor("the stored filter") { seen.lastOrNull()?.filter == "tv shows" }
        assertEquals(listOf("6.0", "10765"), seen.last().let { listOf(it.rating, it.genreFilter) })
        assertEquals("TV Shows", text(discover.requireView(), R.id.textSubTitle).text)
        // The 5 shows of that genre rated 6.0 or more, then the empty page 2 ends the list.
        TestApp.layout(grid, 1080, 600)
        // The scroll happens inside the condition so each poll can request the next page until the
        // empty page 2 drops the footer.
        waitFor("the filtered shows") { grid.scrollBy(0, 100000); count(grid) == 5 }
    }

    /** Done with nothing changed (a chip tapped on and off) neither stores the profile nor refreshes the grid. */
    @Test fun filterSheetSavesOnlyAChange() {
        val main = TestApp.start()
        val discover = discover(main)
        val grid = grid(discover)
        waitFor("page 1") { count(grid) == 21 }
        val seen = profiles(main)
        // The first emission is the current row; any save made on Done would add a second one.
        waitFor("the profile") { seen.size == 1 }
        val (sheet, genres) = openSheet(discover)
        chip(genres, "Drama").performClick()
        // Tapping the chip a second time restores the original selection, so Done sees no change.
        chip(genres, "Drama").performClick()
        sheet.requireView().findViewById<View>(R.id.textDone).performClick()
        // Right after Done the grid still holds page 1 and its footer.
        assertEquals(21, count(grid))
        waitFor("the sheet to close") { !sheet.isAdded }
        val end = System.currentTimeMillis() + 1000
        waitFor("a second") { System.currentTimeMillis() > end }
        assertEquals(1, seen.size)
    }

    /** The type switched before the genres arrive: the chips are those of the type chosen. */
    @Test fun sheetTypeSwitchedBeforeGenresArrive() {
        val discover = discover(TestApp.start())
        discover.requireView().findViewById<View>(R.id.buttonFilter).performClick()
        // This shows the sheet at once, so the type is switched before the genres can arrive.
        discover.childFragmentManager.executePendingTransactions()
        val sheet = discover.childFragmentManager.fragments.filterIsInstance<BottomSheetFilter>().single().requireView()
        sheet.findViewById<View>(R.id.rbTvshows).performClick()
        val genres = sheet.findViewById<ViewGroup>(R.id.layoutGenre)
        waitFor("the chips") { genres.childCount > 0 }
        // There are 16 TV genres, not the 19 movie genres that were requested first.
        assertEquals(16, genres.childCount)
    }

    /** A filter applied (onRefresh, as the sheet's Done) while page 2 loads: the grid empties at once, then holds page 1 alone. */
    @Test fun refreshWhileAPageLoads() {
        val discover = discover(TestApp.start())
        val grid = grid(discover)
        waitFor("page 1") { count(grid) == 21 }
        TestApp.layout(grid, 1080, 600)
        grid.scrollBy(0, 100000)
        // The scroll above starts the page 2 request, and onRefresh runs before it returns.
        // Scrolling back up keeps page 2 from being asked for again.
        discover.onRefresh()
        grid.scrollBy(0, -100000)
        val end = System.currentTimeMillis() + 1000
        waitFor("page 1 and a second") { System.currentTimeMillis() > end && count(grid) == 21 }
        // page reads 2 once page 1 alone has been reloaded.
        assertEquals(2, discover.page)
    }

    /** A search fills the tabs (movies page, no person: "No result"), a show opens with its seasons, clearing resets. */
    @Test fun searchFillsTabsAndClears() {
        val main = TestApp.start()
        val discover = discover(main)
        discover.requireView().findViewById<View>(R.id.layoutSearch).performClick()
        var tab: SearchTabFragment? = null
        waitFor("the search screen") { tab = main.supportFragmentManager.fragments.filterIsInstance<SearchTabFragment>().firstOrNull(); tab?.view != null }
        val screen = tab!!.requireView()
        val edit = screen.findViewById<EditText>(R.id.editSearch)
        edit.setText("night")
        // The IME search action submits the keyword "night".
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        val tabs = screen.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("Movies", "TV Shows", "Persons"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        fun pages() = tab!!.childFragmentManager.fragments.filter { it.view != null }
        // The screen is ready when all three tab pages have views and their grids have adapters.
        fun ready() = pages().size == 3 && pages().all { grid(it).adapter != null }
        waitFor("the result tabs") { ready() }
        val movies = pages().single { it is SearchFragment && it.key == "movies" }
        val shows = grid(pages().single { it is SearchFragment && it.key == "tv" })
        val persons = pages().single { it is SearchPersonFragment }
        // 24 movies means page 1 holds 20 plus the footer, and page 2 adds the last 4.
        waitFor("page 1 of 24 movies") { count(grid(movies)) == 21 }
        TestApp.layout(grid(movies), 1080, 600)
        grid(movies).scrollBy(0, 100000)
        waitFor("page 2") { count(grid(movies)) >= 24 }
        waitFor("the 2 shows") { count(shows) >= 2 }
        waitFor("no person") { text(persons.requireView(), R.id.textNoResult).visibility == View.VISIBLE }
        assertEquals(0, count(grid(persons)))
        assertEquals(View.GONE, text(movies.requireView(), R.id.textNoResult).visibility)

        TestApp.layout(shows)
        shows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        var details: DetailsFragment? = null
        waitFor("the show's seasons") {
            details = main.supportFragmentManager.fragments.filterIsInstance<DetailsFragment>().firstOrNull()
            details?.view?.findViewById<ConstraintLayout>(R.id.constraintLayoutSeason)?.visibility == View.VISIBLE
        }
        // The opened show has a single season.
        assertEquals(1, count(details!!.requireView().findViewById(R.id.recyclerviewSeason)))
        main.onBackPressed()
        waitFor("the details to close") { details !in main.supportFragmentManager.fragments }

        // A new keyword given to the tabs through their search listener replaces their results.
        pages().forEach { (it as SearchTabFragment.OnFragmentListener).onSearch("el") }
        waitFor("the results for el") { count(grid(movies)) in 4..5 && count(shows) in 2..3 && count(grid(persons)) in 6..7 }

        // A new search cleared before its pages arrive: the tabs reset, the closed tabs' requests are dropped.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val late = grid(pages().single { it is SearchFragment && it.key == "movies" })
        // Clearing the text resets the tabs before the new pages arrive.
        edit.setText("")
        val end = System.currentTimeMillis() + 1000
        waitFor("the tabs and a second") { System.currentTimeMillis() > end && ready() }
        // The captured grid stays empty. Every page is empty and none shows "No result".
        assertEquals(0, count(late))
        pages().forEach {
            assertEquals(0, count(grid(it)))
            assertEquals(View.GONE, text(it.requireView(), R.id.textNoResult).visibility)
        }
    }
}
