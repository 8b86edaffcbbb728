/*
 * Hosts the folder screen: a tabbed pager whose pages come from FolderPagerAdapter, a filter
 * button and a radio group that sets the user's folder filter. Choosing a radio option writes the
 * filter to the MainActivity user, saves the profile, then rebuilds the pager through onRefresh so
 * the tabs are set up afresh. The filter bottom sheet gets this fragment as its listener, so it
 * can trigger the same rebuild.
 */
package com.qualenex.movietvcollection.ui.folder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.utils.CustomViewPager
import com.google.android.material.tabs.TabLayout

class FolderTabFragment : Fragment(), BottomSheetFilterFolder.OnFragmentListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_folder_tab, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs here rather than in onCreateView because setAdapter looks up the pager through
        // requireView.
        setAdapter()

        requireView().findViewById<ImageView>(R.id.buttonFilter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Passes this fragment as the listener so the sheet can call onRefresh; using
                // childFragmentManager ties the sheet to this fragment.
                val fragment = BottomSheetFilterFolder(this@FolderTabFragment)
                val fm = childFragmentManager
                fragment.show(fm, BottomSheetFilterFolder::class.java.simpleName)
            }
        })

        requireView().findViewById<RadioGroup>(R.id.rgFilter).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                val selectedId: Int = group.checkedRadioButtonId
                val selectedRadio = group.findViewById<RadioButton>(selectedId)
                // Matching is case-insensitive. A radio whose label matches none of the three
                // leaves filterFolder unchanged, yet the profile is still saved and the pager
                // rebuilt.
                when {
                    (selectedRadio.text as String).equals("watched",ignoreCase= true) -> (activity as? MainActivity)?.user?.filterFolder = "watched"
                    (selectedRadio.text as String).equals("watchlist",ignoreCase= true) -> (activity as? MainActivity)?.user?.filterFolder = "watchlist"
                    (selectedRadio.text as String).equals("favorite",ignoreCase= true) -> (activity as? MainActivity)?.user?.filterFolder = "favorite"
                }
                (activity as? MainActivity)?.dbUpdateProfile()
                onRefresh()
            }
        })
    }

    private fun setAdapter() {
        val fragmentManager: FragmentManager = childFragmentManager
        val adapter = FolderPagerAdapter(fragmentManager)
        // Keeps up to four pages on each side of the current one alive instead of destroying them.
        requireView().findViewById<CustomViewPager>(R.id.pager).setOffscreenPageLimit(4)
        requireView().findViewById<CustomViewPager>(R.id.pager).adapter = adapter
        requireView().findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(requireView().findViewById<CustomViewPager>(R.id.pager))
    }

    override fun onRefresh() {
        setAdapter()
    }
}
