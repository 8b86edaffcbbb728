/*
 * Supplies the four pages of MainActivity's pager in the order its bottom navigation indexes them.
 * FragmentPagerAdapter calls getItem only for a position that has no fragment yet, and keeps that
 * fragment afterwards.
 */
package com.qualenex.movietvcollection.ui.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.qualenex.movietvcollection.ui.discover_.DiscoverFragment_
import com.qualenex.movietvcollection.ui.folder.FolderTabFragment
import com.qualenex.movietvcollection.ui.home.HomeFragment
import com.qualenex.movietvcollection.ui.profile.ProfileFragment

class MainPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> HomeFragment()
            1 -> DiscoverFragment_()
            2 -> FolderTabFragment()
            else -> ProfileFragment()
        }
    }

    override fun getCount(): Int {

        // Must match the four navigation indices 0 to 3.
        return 4
    }


}
