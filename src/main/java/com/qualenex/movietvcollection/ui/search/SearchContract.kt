/*
 * Pairs a search view, which takes movie or person results or an error, with a presenter that
 * fetches one page and can be disposed.
 */
package com.qualenex.movietvcollection.ui.search

import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.Person

interface SearchContract {
    interface View {
        fun success(movieList: List<Movie>?)
        fun successPerson(persons: List<Person>?)
        fun error(code: Int, error: String?)
    }

    interface Presenter {
        fun fetchData(key: String, search: String, page: Int)
        fun dispose()
    }
}
