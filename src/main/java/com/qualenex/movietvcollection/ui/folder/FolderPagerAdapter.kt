/*
 * Supplies the four pages of the folder screen, one FolderFragment_ per collection, with tab
 * titles at the same positions.
 */
package com.qualenex.movietvcollection.ui.folder

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.qualenex.movietvcollection.utils.Constants.Companion.COLLECTION

class FolderPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        // Any position other than 0 to 2 falls through to the episode page; getCount returns 4, so
        // the pager asks only for positions 0 to 3.
        return when (position) {
            0 -> FolderFragment_(COLLECTION.MOVIE)
            1 -> FolderFragment_(COLLECTION.TV)
            2 -> FolderFragment_(COLLECTION.SEASON)
            else -> FolderFragment_(COLLECTION.EPISODE)
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> "Movies"
            1 -> "Tv Shows"
            2 -> "Seasons"
            else -> "Episodes"
        }
    }

    override fun getCount(): Int {
        return 4
    }
}
