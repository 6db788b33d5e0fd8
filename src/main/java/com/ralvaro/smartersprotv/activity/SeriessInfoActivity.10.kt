package com.ralvaro.smartersprotv.activity

import S1.h_2
import X3.f_2
import G1.a_2
import R1.g_2
import android.content.Context
import android.view.View
import com.ralvaro.smartersprotv.R_2
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.callback.SeasonsDetailCallback
import com.ralvaro.smartersprotv.callback.TMDBMovieImageCallback
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.presenter.SearchTVShowsPresenter
import com.ralvaro.smartersprotv.utils.Common
import java.util.Random
import org.json.JSONArray
import org.json.JSONObject

/** Activity displaying details of the selected series, including seasons and episodes. */
class SeriessInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriessInterface {
    private var binding: ActivitySeriessInfoBinding? = null
    private var context: Context? = null
    private var genre: String? = null
    private var plot: String? = null
    private var releaseDate: String? = null
    private var director: String? = null
    private var title: String? = null
    private var tmdbID: String? = null
    private var backdrop: String? = null
    private var jsonArrayBackdrop: JSONArray? = null
    private val episdoeDetailsCallbacksList: ArrayList<GetEpisdoeDetailsCallback> = ArrayList()
    private val seasonsDetailCallbacks1: ArrayList<SeasonsDetailCallback> = ArrayList()
    private val seasonsArray: ArrayList<Int> = ArrayList()
    private var searchTVShowsPresenter: SearchTVShowsPresenter? = null
    /**
     * Stays empty until getSeriessImages receives at least one logo.
     */
    private var tmdbMovieNameFilePathFinal: String = ""

    override fun getSeriessEpisodeInfoOneStream(info: f_2?) {
        try {
            // An info value that prints as "[]" counts as no data and skips all parsing, but the
            // episode list, season count and TMDB lookup below still run.
            if (info != null && info.toString() != "[]") {
                var seasons: String?
                var jsonObjectSeasons: JSONObject? = null

                var episodes: String?

                var obj: JSONObject? = null
                try {
                    // If parsing fails, obj stays null and every later lookup through obj?. finds
                    // nothing, so each step quietly does nothing.
                    obj = JSONObject(info.toString())
                } catch (e: Exception) {
                }

                try {
                    seasons = obj?.getString("seasons")
                } catch (e: Exception) {
                    seasons = null
                }

                try {
                    episodes = obj?.getString("episodes")
                } catch (e: Exception) {
                    episodes = null
                }
                // The "info" details are skipped when that object can't be read; seasons and episodes still are
                run info@{
                    try {
                        jsonObjectSeasons = obj?.getJSONObject("info")
                    } catch (e: Exception) {
                        return@info
                    }
                    try {
                        // getJSONArray throws when "backdrop_path" is missing or not an array.
                        // Then no backdrop is picked or loaded, and the other info fields below
                        // are still read.
                        if (jsonObjectSeasons?.getJSONArray("backdrop_path") != null) {
                            jsonArrayBackdrop =
                                obj?.getJSONObject("info")?.getJSONArray("backdrop_path")
                        }
                        if (jsonArrayBackdrop != null &&
                            jsonArrayBackdrop!!.length() > 0
                        ) {
                            val rand: Random = Random()
                            // The index is uniform in [0, length). For 3 backdrops it is 0, 1 or
                            // 2.
                            val index = rand.nextInt(jsonArrayBackdrop!!.length())
                            backdrop = jsonArrayBackdrop?.get(index).toString()

                            if (context != null && binding != null) {
                                val ivMovieBackdrop = binding?.ivMovieBackdrop
                                if (ivMovieBackdrop != null) {
                                    val imageLoader = a_2.a(ivMovieBackdrop.context)

                                    val request = g_2.a_2(ivMovieBackdrop.context)
                                        .e(backdrop)
                                        .r(ivMovieBackdrop)
                                        .j(R_2.drawable.shape_default_theme_color_bg)
                                        .g(R_2.drawable.shape_default_theme_color_bg)
                                        .h(R_2.drawable.shape_default_theme_color_bg)
                                        .p(h_2.FILL)
                                        .d(750)
                                        .b(false)
                                        .a(true)
                                        .i(SeriessInfoOneStreamListener())
                                        .c()
                                    imageLoader.a(request)
                                }
                            }
                        }

                    } catch (ignored: Exception) {
                    }

                    try {
                        if (jsonObjectSeasons?.getString("genre") != null) {
                            // Genre is set only while it is still empty, so the first non-empty
                            // value is kept.
                            if (genre == null || genre?.length == 0) {
                                genre = jsonObjectSeasons!!.getString("genre")
                                if (genre == null || genre?.isEmpty() == true) {
                                    genre = ""
                                }

                                binding?.tvMovieGenre?.text = genre
                                binding?.tvMovieGenreTitle?.visibility = View.VISIBLE
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                    try {
                        if (jsonObjectSeasons?.getString("plot") != null) {
                            if (plot == null || plot?.length == 0) {
                                plot = jsonObjectSeasons!!.getString("plot")
                                if (plot == null || plot?.isEmpty() == true) {
                                    plot = ""
                                }
                                binding?.tvMovieDesc?.text = plot
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                    try {
                        if (jsonObjectSeasons?.getString("release_date") != null) {
                            // A release date of "N/A" is treated as unset, so a later real value
                            // replaces it.
                            if (releaseDate == null || releaseDate?.length == 0 || releaseDate == "N/A") {
                                releaseDate = jsonObjectSeasons!!.getString("release_date")
                                if (releaseDate?.isEmpty() == true) {
                                    releaseDate = ""
                                }
                                binding?.tvMovieReleaseDate?.text = releaseDate
                                binding?.tvMovieReleaseDate?.visibility = View.VISIBLE
                            }
                        }

                    } catch (ignored: Exception) {
                    }

                    try {
                        if (jsonObjectSeasons?.getString("director") != null) {
                            if (director == null || director?.length == 0 || director == "N/A") {
                                director = jsonObjectSeasons!!.getString("director")
                                if (director == null || director?.isEmpty() == true) {
                                    director = ""
                                } else if (director == "N/A") {
                                    director = ""
                                }

                                binding?.tvMovieDirector?.text = director
                            }
                        }

                    } catch (ignored: Exception) {
                    }
                    try {
                        if (jsonObjectSeasons?.get("tmdb_id") != null) {
                            if (tmdbID == null || tmdbID?.length == 0) {
                                // A numeric id goes through toInt, so a Double 1234.0 becomes
                                // "1234" and not "1234.0".
                                tmdbID = if (jsonObjectSeasons!!.get("tmdb_id") is Number) {
                                    (jsonObjectSeasons!!.get("tmdb_id") as? Number)?.toInt().toString()
                                } else {
                                    jsonObjectSeasons!!.get("tmdb_id").toString()
                                }

                            }
                        }
                    } catch (ignored: Exception) {
                    }
                }

                try {
                    if (seasons != null &&
                        seasons != "[]"
                    ) {
                        // Throws when "seasons" is an object rather than an array. The catch lets
                        // the object attempt below take over.
                        try {
                            val seasonsJsonArray = obj?.getJSONArray("seasons")
                            val size = seasonsJsonArray?.length()
                            seasonsDetailCallbacks1.clear()

                            // size!! throws when obj or the array is null. The catch treats that
                            // as no seasons.
                            for (i in 0 until size!!) {
                                val jsonObject = seasonsJsonArray!![i]
                                if (jsonObject is JSONObject) {
                                    seasonSetFromJson1(jsonObject)
                                }
                            }
                        } catch (e: Exception) {
                        }
                        // Seasons may be an array or an object keyed by season, so both shapes are
                        // tried. The clear comes after getJSONObject, so an array shape makes this
                        // throw before clearing and the array entries are kept.
                        run {
                            try {
                                jsonObjectSeasons = obj?.getJSONObject("seasons")
                                val iterSeasons = jsonObjectSeasons?.keys()
                                seasonsDetailCallbacks1.clear()
                                while (iterSeasons != null && iterSeasons.hasNext()) {
                                    val key = iterSeasons.next()
                                    val jsonObject = jsonObjectSeasons?.get(key)
                                    if (jsonObject is JSONObject) {
                                        seasonSetFromJson2(jsonObjectSeasons!!, key)
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                } catch (ignore: Exception) {
                }

                try {
                    if (episodes != null &&
                        episodes != "[]"
                    ) {
                        try {
                            val episodesJsonArray = obj?.getJSONArray("episodes")
                            val size = episodesJsonArray?.length()
                            episdoeDetailsCallbacksList.clear()
                            // Each entry is itself an array of episodes, one list per season.
                            // Other entry types are skipped.
                            for (i in 0 until size!!) {
                                val jsonObject = episodesJsonArray!![i]
                                if (jsonObject is JSONArray) {
                                    val jsonArray = JSONArray(jsonObject.toString())
                                    val length = jsonArray.length()
                                    episodeSetFromJson(jsonArray, length)
                                }
                            }
                        } catch (e: Exception) {
                        }
                        run {
                            // This has no inner try. When "episodes" is an array, getJSONObject
                            // throws into the outer catch before the clear, so the entries from
                            // the array pass stay.
                            val jsonObject = obj?.getJSONObject("episodes")
                            episdoeDetailsCallbacksList.clear()
                            val iter = jsonObject?.keys()
                            // iter!! throws when "episodes" is not an object. The outer catch
                            // absorbs it.
                            while (iter!!.hasNext()) {
                                val key = iter.next()
                                val jsonObjectChild = jsonObject!!.get(key)
                                if (jsonObjectChild is JSONArray) {
                                    val jsonArray =
                                        JSONArray(jsonObject.get(key).toString())
                                    val length = jsonArray.length()
                                    episodeSetFromJson(jsonArray, length)
                                }
                            }
                        }
                    }
                } catch (ignore: Exception) {
                }

            }
        } catch (ignored: Exception) {
        }

        // Runs even when info was null or unreadable, using whatever the lists already hold.
        set_episode_data()

        if (seasonsArray.isNotEmpty()) {
            // For example, 3 entries in seasonsArray shows "3 Seasons". The text stays as it was
            // when there are no entries.
            binding?.tvMovieDuration?.text = "${seasonsArray.size} Seasons"
        }

        // With a TMDB id, cast is looked up by id. Otherwise the show is searched by title.
        if (tmdbID != null && tmdbID?.isNotEmpty() == true) {
            searchTVShowsPresenter?.getTVShowsCast(
                Common.parseIntZero(tmdbID ?: "")
            )
        } else {
            searchTVShowsPresenter?.getTVShowsInfo(title)
        }
    }

    override fun getSeriessImages(callback: TMDBMovieImageCallback?) {
        try {
            // Only the first logo's path is kept.
            if (callback?.logos != null && (callback.logos?.isNotEmpty() == true)) {
                if ((callback.logos?.size ?: 0) >= 0) {
                    tmdbMovieNameFilePathFinal = callback.logos?.get(0)?.filePath.toString()
                }
            }

        } catch (ignored: Exception) {
        }
        // Runs whether or not a logo was found, so the screen finishes loading either way.
        allSeriessInfoFetchedSuccessfully()
    }

    override fun getSeriessImagesFailed() {
        // A failed image lookup ends the same way as a successful one, so the details are not held
        // back by a missing logo.
        allSeriessInfoFetchedSuccessfully()
    }

}
