/*
 * Bottom sheet that lets the user pick one of three radio options, a rating on a seek bar and a
 * set of genres, and saves them to the MainActivity user profile. onViewCreated reads the saved
 * filter, rating and genre ids from the user, sets the radio group and seek bar from them, and
 * wires the listeners. Changing the radio option rebuilds the genre chips through setAdapter and
 * showGenres. Tapping a chip flips that Genre's isSelected and rewrites genresFilter. The Done
 * button writes the choices back to the user, calls dbUpdateProfile, refreshes folderTabFragment
 * and dismisses the sheet.
 */
package com.qualenex.movietvcollection.ui.folder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Genre
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.ui.discover_.FilterContract
import com.qualenex.movietvcollection.ui.discover_.FilterPresenter
import com.qualenex.movietvcollection.utils.UtilLayoutNewLine
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.warkiz.tickseekbar.TickSeekBar

/**
 * Bottom Sheet Filter Folder Fragment
 */
class BottomSheetFilterFolder(private val folderTabFragment: FolderTabFragment) :
    BottomSheetDialogFragment(), FilterContract.View {

    private lateinit var presenter: FilterContract.Presenter

    /**
     * Genre objects shared by setAdapter, showGenres and the Done handler; their isSelected flags
     * hold the current chip selection across radio changes.
     */
    private var listOfGenre: List<Genre> = arrayListOf()
    private var rating = "0"
    /**
     * Comma-separated genre ids in the same format as the user's genreFilterFolder, so the Done
     * handler can compare the two strings directly.
     */
    private var genresFilter: String? = ""
    private var filter: String? = "watched"

    interface OnFragmentListener {

        fun onRefresh()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottom_sheet_filter_folder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the activity is not a MainActivity or has no user, filter and genresFilter become
        // null and rating becomes "null".
        filter = (activity as? MainActivity)?.user?.filterFolder
        rating = (activity as? MainActivity)?.user?.ratingFolder.toString()
        genresFilter = (activity as? MainActivity)?.user?.genreFilterFolder

        // These check() calls run before the checked-change listener is attached below, so
        // restoring the saved option does not trigger setAdapter.
        when {
            //Both
            filter.equals("watched", true) ->
                requireView().findViewById<RadioGroup>(R.id.rgFilter)
                    .check(R.id.rbBoth)
            //Movies
            filter.equals("watchlist", true) ->
                requireView().findViewById<RadioGroup>(R.id.rgFilter)
                    .check(R.id.rbFilms)
            //Tv Shows
            filter.equals("favorite", true) ->
                requireView().findViewById<RadioGroup>(R.id.rgFilter)
                    .check(R.id.rbTvshows)

        }

        (activity as? MainActivity)?.user?.ratingFolder?.let {
            requireView().findViewById<TickSeekBar>(R.id.seekBar)
                .setProgress(
                    it.toFloat()
                )
        }

        // Setting a listener makes the layout clickable, so taps on empty areas of the sheet land
        // here and do nothing.
        requireView().findViewById<ConstraintLayout>(R.id.constraintsParent).setOnClickListener {
        }

        requireView().findViewById<TextView>(R.id.textDone).setOnClickListener {

            val selectedId = requireView().findViewById<RadioGroup>(R.id.rgFilter)
                .checkedRadioButtonId
            val rb = requireView().findViewById<RadioGroup>(R.id.rgFilter)
                .findViewById<RadioButton>(selectedId)
            val selectedText = rb.text as String

            // If there is no user this is null, which never equals the seek bar's Float, so the
            // early close below cannot happen without a user.
            val savedRating = (activity as? MainActivity)?.user?.ratingFolder?.toFloat()

            // The radio selection, the seek bar value and the genre selection are compared. If all
            // match the saved profile, the sheet closes without writing anything.
            if (selectedText.equals((activity as? MainActivity)?.user?.filterFolder, true)
                && requireView().findViewById<TickSeekBar>(
                    R.id.seekBar
                ).progressFloat == savedRating
                && genresFilter.equals((activity as? MainActivity)?.user?.genreFilterFolder)
            ) {

                dismiss()
                return@setOnClickListener
            }

            // Only selected genres that belong to the chosen option are kept: for "watchlist" only
            // isMovie genres, for "favorite" only non-movie genres, and an unknown label gives an
            // empty list.
            val listOfSelectedGenre = when {
                //Both
                selectedText.equals("watched", true) -> {
                    (activity as? MainActivity)?.user?.filterFolder = "watched"
                    listOfGenre.filter {
                        it.isSelected
                    }
                }
                //Movies
                selectedText.equals("watchlist", true) -> {
                    (activity as? MainActivity)?.user?.filterFolder = "watchlist"
                    listOfGenre.filter {
                        it.isMovie
                    }.filter {
                        it.isSelected
                    }
                }
                //Tv Shows
                selectedText.equals("favorite", true) -> {
                    (activity as? MainActivity)?.user?.filterFolder = "favorite"
                    listOfGenre.filter {
                        !it.isMovie
                    }.filter {
                        it.isSelected
                    }
                }
                else -> emptyList()
            }

            (activity as? MainActivity)?.user?.genreFilterFolder =
                listOfSelectedGenre.map {
                    it.id
                }.joinToString()

            (activity as? MainActivity)?.user?.ratingFolder =
                requireView().findViewById<TickSeekBar>(
                    R.id.seekBar
                ).progressFloat.toString()

            (activity as? MainActivity)?.dbUpdateProfile()

            // Runs after dbUpdateProfile so the folder tab reloads with the filter values just
            // written to the user.
            folderTabFragment.onRefresh()

            dismiss()
        }

        // Records the chosen option in filter and redraws the genre chips for it; the saved user
        // values are only changed when Done is pressed.
        requireView().findViewById<RadioGroup>(R.id.rgFilter).setOnCheckedChangeListener { group, _ ->
            val selectedId = group.checkedRadioButtonId
            val rb = group.findViewById<RadioButton>(selectedId)
            val selectedText = rb.text as String

            when {
                //Both
                selectedText.equals("watched", true) -> filter = "watched"
                //Movies
                selectedText.equals("watchlist", true) -> filter = "watchlist"
                //Tv Shows
                selectedText.equals("favorite", true) -> filter = "favorite"
            }

            setAdapter(selectedText)
        }

        // With one decimal place, progressFloat gives values such as 3.5, which are stored as text
        // in ratingFolder on Done.
        requireView().findViewById<TickSeekBar>(R.id.seekBar).setDecimalScale(1)
        presenter = FilterPresenter(context, this)
    }

    /**
     * Marks every genre whose id, as text, matches an entry of genresFilter. It only sets flags to
     * true and never clears one. It then shows all genres, only movie genres or only non-movie
     * genres, depending on the option label.
     */
    private fun setAdapter(text: String) {

        val genres = genresFilter?.split(",")?.map { it.trim() }
        genres?.forEach { str ->
            listOfGenre.forEach {
                if (it.id.toString() == str) it.isSelected = true
            }
        }

        when {
            //Both
            text.equals("watched", true) ->
                showGenres(listOfGenre)
            //Movies
            text.equals("watchlist", true) ->
                showGenres(listOfGenre.filter {
                    it.isMovie
                })
            //Tv Shows
            text.equals("favorite", true) ->
                showGenres(listOfGenre.filter {
                    !it.isMovie
                })
        }
    }

    /**
     * Clears the genre layout and adds one chip per genre, styled as selected or unselected from
     * isSelected. Any exception is printed and swallowed, so chips added before a failure stay on
     * screen.
     */
    private fun showGenres(genres: List<Genre>) {

        try {
            requireView().findViewById<UtilLayoutNewLine>(R.id.layoutGenre).removeAllViews()

            genres.forEach {
                val view: View =
                    LayoutInflater.from(context).inflate(
                        R.layout.item_genre_sheet,
                        null
                    )

                val textWord = view.findViewById<TextView>(R.id.textGenre)
                textWord.text = it.name

                if (it.isSelected) {
                    textWord.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorWhite
                        )
                    )
                    textWord.setBackgroundResource(R.drawable.bg_genre_selected)
                } else {
                    textWord.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorFilterUnselected
                        )
                    )
                    textWord.setBackgroundResource(R.drawable.bg_genre_unselected)
                }

                // Flips the flag on the shared Genre object, so the choice survives a later redraw
                // from listOfGenre.
                textWord.setOnClickListener { _ ->
                    it.isSelected = !it.isSelected
                    if (it.isSelected) {
                        textWord.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorWhite
                            )
                        )
                        textWord.setBackgroundResource(R.drawable.bg_genre_selected)
                    } else {
                        textWord.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorFilterUnselected
                            )
                        )
                        textWord.setBackgroundResource(R.drawable.bg_genre_unselected)
                    }

                    // Rebuilt only from the genres passed to this call, so selected genres hidden
                    // by the current option drop out of genresFilter.
                    genresFilter =
                        genres.filter {
                            it.isSelected
                        }.map {
                            it.id
                        }.joinToString()
                }

                requireView().findViewById<UtilLayoutNewLine>(R.id.layoutGenre)
                    .addView(
                        view, UtilLayoutNewLine.LayoutParams(
                            10,
                            10
                        )
                    )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun success(genres: List<Genre>?) {

    }

    override fun error(code: Int, error: String?) {

    }
}
