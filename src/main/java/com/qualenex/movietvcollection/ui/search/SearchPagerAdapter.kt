/*
 * Supplies three search tabs. The movies and TV tabs are SearchFragment instances with the keys
 * "movies" and "tv", and the person tab is a SearchPersonFragment. Each tab gets the shared tab
 * fragment and the keyword set when this adapter was built.
 */
package com.qualenex.movietvcollection.ui.search

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class SearchPagerAdapter(fm: FragmentManager, private val searchTabFragment: SearchTabFragment,private var keyword: String): FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return if (position == 0) SearchFragment("movies", searchTabFragment, keyword) else if (position == 1) {
            SearchFragment("tv", searchTabFragment, keyword)
        } else if (position == 2) {
            SearchPersonFragment("person", searchTabFragment, keyword)
        } else {
            // With a count of 3 this branch is never reached; any other position falls back to a
            // movie tab.
            SearchFragment("movies", searchTabFragment, keyword)
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Every position past 1 is titled Persons.
        return if (position == 0) "Movies" else if (position == 1) "TV Shows" else "Persons"
    }

    override fun getItemPosition(obj: Any): Int {
        // SearchFragment tabs are kept as they are; any other fragment is reported as gone, so a
        // pager refresh recreates it through getItem.
        if (obj is SearchFragment) {
            return POSITION_UNCHANGED
        }
        return POSITION_NONE
    }

    override fun getCount(): Int {
        return 3
    }
}
