// TMDB stand-in: a small local HTTP server for the TMDB v3 calls this app makes (feeds, trending, search,
// discover, genre lists, and details, credits and videos of movies, TV shows, seasons and episodes), computing
// every answer from the made-up catalogue stubs/tmdb/catalog.json. Own code written from the app's calls; it is
// not TMDB's server. Tests start it in-process with TmdbStub.start(); `TmdbStub.main(port [catalogue])` serves
// until the process ends.
package stubs.tmdb

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate

object TmdbStub {
    /** Serves [catalog] on 127.0.0.1:[port] (0 picks a free port: read it from `address.port`). */
    fun start(port: Int = 0, catalog: File = File("stubs/tmdb/catalog.json")): HttpServer {
        val tmdb = Catalog(catalog.reader().use { JsonParser.parseReader(it).asJsonObject })
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { handle(it, tmdb) }
        server.start()
        return server
    }

    /** Arguments: port (0 or none: a free one), then optionally the catalogue's path. */
    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args.getOrNull(0)?.toInt() ?: 0, File(args.getOrElse(1) { "stubs/tmdb/catalog.json" }))
        println("TMDB stand-in on http://127.0.0.1:${server.address.port}/")
        Thread.currentThread().join()
    }

    private fun handle(exchange: HttpExchange, tmdb: Catalog) {
        // Only page, query, api_key, vote_average.gte and with_genres are read here; every other
        // parameter, such as language, is ignored, while TMDB localizes its answers by language.
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val path = exchange.requestURI.path.trim('/').removePrefix("3/").split('/')
        // This stub accepts any non-empty api_key, whereas TMDB also answers 401 with status code
        // 7 for a key it does not know. TMDB also accepts a bearer token in the Authorization
        // header, which this stub never reads.
        val (status, body) = if (query["api_key"].isNullOrEmpty()) {
            401 to error(7, "Invalid API key: You must be granted a valid key.")
        } else {
            tmdb.answer(path, query)?.let { 200 to it } ?: (404 to error(34, "The resource you requested could not be found."))
        }
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json;charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun error(code: Int, message: String) =
        obj("status_code" to code, "status_message" to message, "success" to false)
}

private val gson = Gson()

private fun obj(vararg fields: Pair<String, Any?>) =
    JsonObject().apply { fields.forEach { (k, v) -> add(k, gson.toJsonTree(v)) } }

private fun JsonObject.pick(vararg keys: String) = JsonObject().also { o -> keys.forEach { k -> get(k)?.let { o.add(k, it) } } }
private fun JsonObject.str(key: String): String = get(key)?.asString.orEmpty()
private fun JsonObject.num(key: String): Double = get(key)?.asDouble ?: 0.0
private fun JsonObject.int(key: String): Int = get(key)?.asInt ?: 0
private fun JsonObject.list(key: String): List<JsonObject> = get(key)?.asJsonArray?.map { it.asJsonObject }.orEmpty()
private fun JsonObject.ints(key: String): List<Int> = get(key)?.asJsonArray?.map { it.asInt }.orEmpty()

/** The catalogue, and the TMDB answers computed from it. */
private class Catalog(val root: JsonObject) {
    val today: LocalDate = LocalDate.parse(root.str("today"))
    val movies = root.list("movies")
    val shows = root.list("tv")
    val persons = root.list("persons").associateBy { it.int("id") }

    fun answer(p: List<String>, q: Map<String, String>): JsonElement? {
        // A page below 1 is served as page 1 here, and pages have no upper limit; TMDB answers a
        // page outside 1 to 500 with an error.
        val page = (q["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        when (p.joinToString("/")) {
            // now playing: released within the last 60 days; upcoming: not released yet
            "movie/now_playing" -> return paged(page, popular(movies.filter {
                released(it).let { d -> d <= today && d > today.minusDays(60) }
            }), ::movieItem)
            "movie/upcoming" -> return paged(page, popular(movies.filter { released(it) > today }), ::movieItem)
            "tv/airing_today" -> return paged(page, popular(shows.filter { it.str("status") == "Returning Series" }), ::showItem)
            "search/movie" -> return paged(page, search(movies, "title", q["query"]), ::movieItem)
            "search/tv" -> return paged(page, search(shows, "name", q["query"]), ::showItem)
            "search/person" -> return paged(page, search(persons.values.toList(), "name", q["query"]), ::personItem)
            "discover/movie" -> return paged(page, discover(movies, q), ::movieItem)
            "discover/tv" -> return paged(page, discover(shows, q), ::showItem)
            "genre/movie/list" -> return obj("genres" to root["movie_genres"])
            "genre/tv/list" -> return obj("genres" to root["tv_genres"])
        }
        if (p.size == 3 && p[0] == "trending") {
            val items = when (p[1]) { "movie" -> movies; "tv" -> shows; else -> return null }
            // the week ranks by popularity, the day by the votes cast
            val ranked = when (p[2]) {
                "week" -> popular(items)
                "day" -> items.sortedByDescending { it.int("vote_count") }
                else -> return null
            }
            return paged(page, ranked, if (p[1] == "movie") ::movieItem else ::showItem)
        }
        val titles = when (p[0]) { "movie" -> movies; "tv" -> shows; else -> return null }
        val title = titles.firstOrNull { it.int("id") == p.getOrNull(1)?.toIntOrNull() } ?: return null
        val rest = p.drop(2)
        return when {
            rest.isEmpty() -> if (p[0] == "movie") movieDetails(title) else showDetails(title)
            rest == listOf("credits") -> credits(title.int("id"), title)
            rest == listOf("videos") -> videos(title.int("id"), title)
            p[0] == "tv" && rest.size >= 2 && rest[0] == "season" -> {
                val season = title.list("seasons").firstOrNull { it.int("season_number") == rest[1].toIntOrNull() }
                    ?: return null
                val more = rest.drop(2)
                when {
                    more.isEmpty() -> seasonDetails(title, season)
                    more == listOf("credits") -> credits(season.int("id"), title)
                    more == listOf("videos") -> videos(season.int("id"), season)
                    more.size == 2 && more[0] == "episode" -> season.list("episodes")
                        .firstOrNull { it.int("episode_number") == more[1].toIntOrNull() }
                        ?.let { episode(title, season, it) }
                    else -> null
                }
            }
            else -> null
        }
    }

    private fun released(movie: JsonObject) = LocalDate.parse(movie.str("release_date"))

    private fun popular(items: List<JsonObject>) = items.sortedByDescending { it.num("popularity") }

    private fun search(items: List<JsonObject>, field: String, query: String?) =
        if (query.isNullOrBlank()) emptyList() else popular(items.filter { it.str(field).contains(query.trim(), true) })

    /** vote_average.gte: a minimum rating; with_genres: ids separated by commas, each one required. */
    private fun discover(items: List<JsonObject>, q: Map<String, String>): List<JsonObject> {
        val minimum = q["vote_average.gte"]?.toDoubleOrNull() ?: 0.0
        // Ids are split only on commas, and all of them are required. TMDB also reads a pipe as
        // "any of", but here such an entry fails to parse, is dropped, and does not filter.
        val genres = q["with_genres"].orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }
        return popular(items.filter { it.num("vote_average") >= minimum && it.ints("genre_ids").containsAll(genres) })
    }

    // TMDB's now playing and upcoming answers also carry a dates object with the window's bounds;
    // this page object never has one.
    private fun paged(page: Int, items: List<JsonObject>, item: (JsonObject) -> JsonObject) = obj(
        "page" to page,
        "results" to items.drop((page - 1) * 20).take(20).map(item),
        "total_pages" to (items.size + 19) / 20,
        "total_results" to items.size
    )

    private fun movieItem(m: JsonObject) = m.pick(
        "id", "title", "overview", "poster_path", "backdrop_path", "release_date", "genre_ids",
        "original_language", "vote_average", "vote_count", "popularity"
    )

    private fun showItem(t: JsonObject) = t.pick(
        "id", "name", "overview", "poster_path", "backdrop_path", "genre_ids",
        "original_language", "vote_average", "vote_count", "popularity"
    ).apply { addProperty("first_air_date", firstAirDate(t)) }

    private fun personItem(p: JsonObject) = p.pick("id", "name", "profile_path", "known_for_department", "popularity")

    private fun genres(title: JsonObject, list: String) =
        root.list(list).filter { it.int("id") in title.ints("genre_ids") }

    private fun languages(title: JsonObject) = title["spoken_languages"].asJsonArray.map {
        obj("iso_639_1" to it.asString, "name" to root["languages"].asJsonObject.str(it.asString))
    }

    private fun movieDetails(m: JsonObject) = movieItem(m).apply {
        m.pick("runtime", "status").entrySet().forEach { (k, v) -> add(k, v) }
        add("genres", gson.toJsonTree(genres(m, "movie_genres")))
        add("spoken_languages", gson.toJsonTree(languages(m)))
    }

    private fun episodesOf(t: JsonObject) = t.list("seasons").flatMap { it.list("episodes") }
    private fun firstAirDate(t: JsonObject) = episodesOf(t).firstOrNull()?.str("air_date")
    private fun seasonAirDate(s: JsonObject) = s.list("episodes").firstOrNull()?.str("air_date")

    private fun showDetails(t: JsonObject) = showItem(t).apply {
        t.pick("status", "type", "episode_run_time").entrySet().forEach { (k, v) -> add(k, v) }
        addProperty("last_air_date", episodesOf(t).lastOrNull()?.str("air_date"))
        addProperty("number_of_seasons", t.list("seasons").size)
        addProperty("number_of_episodes", episodesOf(t).size)
        add("genres", gson.toJsonTree(genres(t, "tv_genres")))
        add("spoken_languages", gson.toJsonTree(languages(t)))
        add("created_by", gson.toJsonTree(t.ints("created_by").map {
            obj("id" to it, "credit_id" to "c${t.int("id")}-$it", "name" to persons[it]?.str("name"))
        }))
        add("seasons", gson.toJsonTree(t.list("seasons").map {
            it.pick("id", "name", "overview", "poster_path", "season_number").apply {
                addProperty("air_date", seasonAirDate(it))
                addProperty("episode_count", it.list("episodes").size)
            }
        }))
    }

    private fun seasonDetails(t: JsonObject, s: JsonObject) =
        s.pick("id", "name", "overview", "poster_path", "season_number").apply {
            addProperty("air_date", seasonAirDate(s))
            add("episodes", gson.toJsonTree(s.list("episodes").map { episode(t, s, it) }))
        }

    private fun episode(t: JsonObject, s: JsonObject, e: JsonObject) =
        e.pick("id", "name", "overview", "episode_number", "air_date", "still_path", "vote_average").apply {
            addProperty("season_number", s.int("season_number"))
            addProperty("show_id", t.int("id"))
            // Each episode gets the show's first run time here, while TMDB reports each episode's
            // own runtime.
            addProperty("runtime", t.ints("episode_run_time").firstOrNull())
            add("guest_stars", gson.toJsonTree(cast(e.int("id"), e["guest_stars"])))
        }

    /** Cast entries are [person id, character]; crew entries are [person id, job]. */
    private fun cast(id: Int, pairs: JsonElement?) = pairs.pairs().mapIndexed { i, (person, character) ->
        personOf(id, person, i).apply {
            addProperty("character", character)
            addProperty("cast_id", i + 1)
            addProperty("order", i)
        }
    }

    private fun credits(id: Int, of: JsonObject) = obj(
        "id" to id,
        "cast" to cast(id, of["cast"]),
        "crew" to of["crew"].pairs().mapIndexed { i, (person, job) ->
            personOf(id, person, 100 + i).apply {
                addProperty("job", job)
                addProperty("department", when (job) {
                    "Director" -> "Directing"; "Writer", "Screenplay", "Story" -> "Writing"; else -> "Production"
                })
            }
        }
    )

    private fun JsonElement?.pairs() = (this as? JsonArray)?.map { it.asJsonArray[0].asInt to it.asJsonArray[1].asString }.orEmpty()

    private fun personOf(id: Int, person: Int, index: Int) = obj(
        "id" to person,
        "credit_id" to "c$id-$person-$index",
        "name" to persons[person]?.str("name"),
        "profile_path" to persons[person]?.str("profile_path")
    )

    private fun videos(id: Int, of: JsonObject) = obj("id" to id, "results" to of.list("videos").map {
        it.pick("key", "name", "site", "type").apply {
            addProperty("id", "v" + it.str("key"))
            // Every video is reported as English at size 1080 here, whatever the catalogue holds;
            // TMDB gives each video's own language and size.
            addProperty("iso_639_1", "en")
            addProperty("size", 1080)
        }
    })
}
