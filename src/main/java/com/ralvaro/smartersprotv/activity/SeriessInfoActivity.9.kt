package com.ralvaro.smartersprotv.activity

import S1.h_2
import android.content.Context
import android.view.View
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.callback.SeasonsDetailCallback
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.presenter.SearchTVShowsPresenter
import com.ralvaro.smartersprotv.utils.Common
import java.util.Random
import org.json.JSONArray
import org.json.JSONObject

class SeriessInfoActivity : BaseActivity(), SeriessInterface, SearchTVShowsInterface {

    private var binding: ActivitySeriessInfoBinding? = null
    private var jsonElementResponse: X3.f_2? = null
    private val episdoeDetailsCallbacksList: ArrayList<GetEpisdoeDetailsCallback> = ArrayList()
    private val seasonsDetailCallbacks: ArrayList<SeasonsDetailCallback> = ArrayList()
    private val seasonsArray: ArrayList<Int> = ArrayList()
    private var jsonArrayBackdrop: JSONArray? = null
    private var tmdbID: String? = null
    private var title: String? = null
    private var context: Context? = null
    private var searchTVShowsPresenter: SearchTVShowsPresenter? = null
    private var backdrop: String? = null
    private var releaseDate: String? = null
    private var director: String? = null
    override fun getSeriessEpisodeInfo(jsonElementResponse: X3.f_2?) {
        this.jsonElementResponse = jsonElementResponse
        // An empty "[]" response skips parsing but still refreshes the screen below
        if (jsonElementResponse != null && jsonElementResponse.toString() != "[]") {
            try {
                // Unparsable text leaves jsonObject null. The seasons and episodes strings then
                // stay null, which guards the later jsonObject!! uses.
                val jsonObject: JSONObject? = try {
                    JSONObject(jsonElementResponse.toString())
                } catch (e: java.lang.Exception) {
                    null
                }
                var stringSeasons: String? = null
                try {
                    // The value's text is kept only to compare with "[]", so empty lists skip
                    // their parsing block.
                    if (jsonObject != null && jsonObject.has("seasons")) {
                        stringSeasons = jsonObject.getString("seasons")
                    }
                } catch (_: java.lang.Exception) {
                }
                var stringEpisodes: String? = null
                try {
                    if (jsonObject != null && jsonObject.has("episodes")) {
                        stringEpisodes = jsonObject.getString("episodes")
                    }
                } catch (_: java.lang.Exception) {
                }
                try {
                    var jsonObjectMovieData: JSONObject? = null

                    // A missing or non-object "info" becomes an empty object, so every lookup
                    // below just misses instead of throwing.
                    if (jsonObject != null && jsonObject.has("info") && jsonObject["info"] is JSONObject) {
                        jsonObjectMovieData = jsonObject.getJSONObject("info")
                    }
                    if (jsonObjectMovieData == null) {
                        jsonObjectMovieData = JSONObject()
                    }

                    try {
                        if (jsonObjectMovieData.has("backdrop_path") && jsonObjectMovieData["backdrop_path"] is JSONArray) {
                            jsonArrayBackdrop = jsonObjectMovieData.getJSONArray("backdrop_path")
                        }
                        // jsonArrayBackdrop is a field, so a response without "backdrop_path"
                        // reuses the previous array and picks again from it.
                        if (jsonArrayBackdrop != null && jsonArrayBackdrop!!.length() > 0) {
                            val random = Random()
                            // The index is uniform over 0 until length. With 3 backdrops it is 0,
                            // 1 or 2.
                            val nextInt = random.nextInt(jsonArrayBackdrop!!.length())
                            backdrop = jsonArrayBackdrop!![nextInt].toString()
                            try {
                                if (backdrop != null && context != null) {
                                    val ivMovieBackdrop = binding!!.ivMovieBackdrop
                                    G1.a_2.a(ivMovieBackdrop.context)
                                        .a(
                                            R1.g_2.a_2(ivMovieBackdrop.context)
                                                .e(backdrop).r(ivMovieBackdrop).j(R.drawable.shape_default_theme_color_bg)
                                                .g(R.drawable.shape_default_theme_color_bg)
                                                .h(R.drawable.shape_default_theme_color_bg).p(h_2.FILL)
                                                .d(750)
                                                .b(false)
                                                .a(true)
                                                .i(SeriessInfoActivityGetSeriessEpisodeInfoListener())
                                                .c()
                                        )
                                }
                            } catch (_: java.lang.Exception) {
                            }
                        }
                        try {
                            // A release date already held wins. Only a null, empty or "N/A" value
                            // is replaced from this response.
                            if (releaseDate == null || releaseDate!!.isEmpty() || releaseDate != null && releaseDate == "N/A") {
                                if (jsonObjectMovieData.has("releaseDate")) {
                                    releaseDate = jsonObjectMovieData.getString("releaseDate")
                                    if (releaseDate!!.isEmpty()) {
                                        releaseDate = ""
                                    }
                                    if (binding != null) {
                                        binding!!.tvMovieReleaseDate?.setText(releaseDate)
                                        binding!!.tvMovieReleaseDate?.setVisibility(View.VISIBLE)
                                    }
                                }
                            }
                        } catch (_: java.lang.Exception) {
                        }
                        try {
                            // Same rule as the release date: an existing director is kept unless
                            // it is null, empty or "N/A".
                            if (director == null || director!!.isEmpty() || director != null && director == "N/A") {
                                if (jsonObjectMovieData.has("director")) {
                                    director = jsonObjectMovieData.getString("director")
                                    if (director!!.isEmpty()) {
                                        director = ""
                                    }
                                    binding!!.tvMovieDirector?.setText(director)
                                }
                            }
                        } catch (_: java.lang.Exception) {
                        }
                        try {
                            if (jsonObjectMovieData.has("tmdb")) {
                                tmdbID = jsonObjectMovieData.getString("tmdb")
                            }
                        } catch (_: java.lang.Exception) {
                        }
                    } catch (_: java.lang.Exception) {
                    }

                    // Seasons may come as an array or as an object keyed by season. Each shape is
                    // tried in turn, and the one that does not match throws before its clear().
                    // That keeps what the other shape filled.
                    if (stringSeasons != null && stringSeasons != "[]") {
                        try {
                            val jSONArrayseasons = jsonObject!!.getJSONArray("seasons")
                            seasonsDetailCallbacks.clear()
                            for (i in 0 until jSONArrayseasons.length()) {
                                if (jSONArrayseasons[i] is JSONObject) {
                                    seasonSetFromJson1(jSONArrayseasons[i] as JSONObject)
                                }
                            }

                        } catch (_: java.lang.Exception) {
                        }

                        try {
                            val jSONobjectSeasons = jsonObject!!.getJSONObject("seasons")
                            val jSONobjectSeasons_keys = jSONobjectSeasons.keys()
                            seasonsDetailCallbacks.clear()
                            while (jSONobjectSeasons_keys.hasNext()) {
                                val nextkey = jSONobjectSeasons_keys.next()
                                if ((jSONobjectSeasons[nextkey] is JSONObject)) {
                                    seasonSetFromJson2(jSONobjectSeasons, nextkey)
                                }
                            }

                        } catch (_: java.lang.Exception) {
                        }
                    }


                    if (stringEpisodes != null && stringEpisodes != "[]") {
                        try {
                            val jSONArrayepisodes = jsonObject!!.getJSONArray("episodes")
                            episdoeDetailsCallbacksList.clear()
                            for (i in 0 until jSONArrayepisodes.length()) {
                                // Only nested arrays count, each holding one season's episodes.
                                // Other entries are skipped.
                                if (jSONArrayepisodes[i] is JSONArray) {
                                    val jSONArrayEpisodes = JSONArray(jSONArrayepisodes[i].toString())
                                    episodeSetFromJson(jSONArrayEpisodes, jSONArrayEpisodes.length())
                                }
                            }

                        } catch (_: java.lang.Exception) {
                        }

                        // When "episodes" is an array, this throws before the clear() below. The
                        // list built from the array above therefore survives, and the outer catch
                        // ends parsing.
                        val jSONobjectepisodes = jsonObject!!.getJSONObject("episodes")
                        episdoeDetailsCallbacksList.clear()
                        val jSONobjectepisodes_keys = jSONobjectepisodes.keys()
                        while (jSONobjectepisodes_keys.hasNext()) {
                            val nextkey = jSONobjectepisodes_keys.next()
                            if ((jSONobjectepisodes[nextkey] is JSONArray)) {
                                val jSONArrayEpisodes =
                                    JSONArray(jSONobjectepisodes[nextkey].toString())
                                episodeSetFromJson(jSONArrayEpisodes, jSONArrayEpisodes.length())
                            }
                        }
                    }
                } catch (_: java.lang.Exception) {
                }


            } catch (_: java.lang.Exception) {

            }

        }
        // Runs for null and "[]" responses too, using whatever lists are already held.
        set_episode_data()
        // The label counts seasonsArray entries. 3 entries show "3 Seasons". Nothing here clears
        // seasonsArray.
        if (!seasonsArray.isEmpty()) {
            binding?.tvMovieDuration?.setText(seasonsArray.size.toString() + " Seasons")
        }

        // With a TMDB id, cast is fetched by that id. Otherwise info is searched by title, which
        // may be null.
        if (tmdbID != null && tmdbID!!.isNotEmpty()) {
            if (searchTVShowsPresenter != null) {
                searchTVShowsPresenter!!.getTVShowsCast(Common.parseIntZero(tmdbID!!))
            }
        } else {
            if (searchTVShowsPresenter != null) {
                searchTVShowsPresenter!!.getTVShowsInfo(title)
            }
        }
    }

    class SeriessInfoActivityGetSeriessEpisodeInfoListener : R1.g_2.b
}
