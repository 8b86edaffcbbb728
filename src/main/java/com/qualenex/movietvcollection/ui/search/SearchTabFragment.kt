/*
 * Hosts the search box and the tabbed pager of result pages. Pressing the keyboard's search action
 * with non-empty text stores the keyword and rebuilds the pager adapter with it. Emptying the box
 * rebuilds it with an empty keyword. Each rebuild creates a new SearchPagerAdapter from this
 * fragment and the current keyword, then attaches it to the pager and the tabs. Result pages
 * register themselves as listener so that they can receive onSearch.
 */
package com.qualenex.movietvcollection.ui.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.utils.CustomViewPager
import com.google.android.material.tabs.TabLayout

class SearchTabFragment : Fragment() {
    /**
     * Given to each new pager adapter. It is empty until the first search.
     */
    private var keyword = ""
    /**
     * Set by a result page in its onViewCreated. Only the last page to register is kept.
     */
    var listener: OnFragmentListener? = null
    var searchPagerAdapter: SearchPagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Because of the as? cast, the close button does nothing when the host is not
        // MainActivity.
        requireView().findViewById<ImageView>(R.id.buttonClose).setOnClickListener { (activity as? MainActivity)?.popFragment(this) }
        requireView().findViewById<EditText>(R.id.editSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // With empty text, any action falls through, hides the keyboard and returns false.
                if (requireView().findViewById<EditText>(R.id.editSearch).length() > 0) {
                    // Only the search action starts a search. Other actions with text also hide
                    // the keyboard and return false, leaving the system to handle them.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        keyword = requireView().findViewById<EditText>(R.id.editSearch).text.toString()
                        setAdapter()
                        searchPagerAdapter?.notifyDataSetChanged()
                        hideKeyboard()
                        return true
                    }
                }
                hideKeyboard()
                return false
            }
        })
        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(keyword: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Only a change to empty text acts here, so typing alone never searches. Deleting
                // the last character rebuilds the pages with an empty keyword.
                if (keyword != null) {
                    if (keyword.isEmpty()) {
                        this@SearchTabFragment.keyword = ""
                        setAdapter()
                        searchPagerAdapter?.notifyDataSetChanged()
                    }
                }
            }
        })

        showKeyboard()
        setAdapter()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideKeyboard()
    }

    private fun hideKeyboard() {
        requireView().findViewById<EditText>(R.id.editSearch).clearFocus()
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            requireView().findViewById<EditText>(R.id.editSearch).windowToken,
            0
        )
    }

    private fun showKeyboard() {
        requireView().findViewById<EditText>(R.id.editSearch).requestFocus()
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
            requireView().findViewById<EditText>(R.id.editSearch),
            0
        )
    }

    private fun setAdapter() {
        searchPagerAdapter = SearchPagerAdapter(this@SearchTabFragment.childFragmentManager,this,keyword)
        requireView().findViewById<CustomViewPager>(R.id.pager).offscreenPageLimit=3
        requireView().findViewById<CustomViewPager>(R.id.pager).adapter = searchPagerAdapter
        // Rebuilds the tabs from the new adapter's pages.
        requireView().findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(requireView().findViewById<CustomViewPager>(R.id.pager))
    }

    /**
     * Implemented by the result pages so that a new keyword can be pushed to them.
     */
    interface OnFragmentListener {
        fun onSearch(keyword: String)
    }

}
