package com.ralvaro.smartersprotv.activity

import android.animation.TimeAnimator
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonElement
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.interfaces.PlayerApiInterface
import com.ralvaro.smartersprotv.interfaces.SearchMoviesInterface
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.interfaces.VodInterface
import com.ralvaro.smartersprotv.utils.SmartersLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class ImportDataActivity : BaseActivity(), TimeAnimator.TimeListener, PlayerApiInterface,
    VodInterface, SeriessInterface, SearchMoviesInterface, SearchTVShowsInterface {

    internal var currentSeriessInfoBackdropOneStream: String? = null
    internal var currentSeriessInfoCastOneStream: String? = null
    internal var currentSeriessInfoCoverOneStream: String? = null
    internal var currentSeriessInfoDirectorOneStream: String? = null
    internal var currentSeriessInfoGenreOneStream: String? = null
    internal var currentSeriessInfoPlotOneStream: String? = null
    internal var currentSeriessInfoRatingOneStream: String? = null
    internal var currentSeriessInfoTmdbIDOneStream: String? = null
    internal var currentSeriessInfoTrailerOneStream: String? = null
    internal var currentSeriessReleaseDate: String? = null
    internal var currentSeriessReleaseDateOneStream: String? = null

    private var currentlyCompletedLive_Movies_Seriess: String = ""

    private var seriesRequestCountNumber = 0

    private val episdoeDetailsCallbacksList = java.util.ArrayList<GetEpisdoeDetailsCallback>()
    internal val seasonsArray = java.util.ArrayList<Int>()


    /**
     * Reads one series-info response: records a finished series request, refreshes the progress
     * bar, collects the distinct season numbers of its episodes into seasonsArray and then calls
     * proceedFromSeriessInfo()
     */
    private fun seriesEpisodeInfoResponse(jsonElement: JsonElement?, tmdbMovieNameFilePath: String) {
        SmartersLog.e("dashboard", "called seriesEpisodeInfoResponse()")
        try {
            // Cleared before the coroutine is launched, so the list is already empty while the
            // response is still being parsed
            seasonsArray.clear()

            lifecycleScope.launch(Dispatchers.Main) {
                // Counted for every response, including a null one, before the progress bar is
                // updated from it
                seriesRequestCountNumber++
                currentlyCompletedLive_Movies_Seriess = "series"
                updateProgressBarForSeriessInfo()

                // A null response skips all parsing but still reaches proceedFromSeriessInfo()
                if (jsonElement != null) {
                    var jsonObject: JSONObject? = null
                    try {
                        // A body that is not a JSON object leaves jsonObject null, so every later
                        // step is skipped
                        jsonObject = JSONObject(jsonElement.toString())
                    } catch (e: java.lang.Exception) {
                    }


                    var jsonArrayEpisode: String? = null
                    try {
                        if (jsonObject != null && jsonObject.has("episodes")) {
                            // getString returns the text of any value type, which lets the "[]"
                            // check below recognise an empty array before any typed access
                            jsonArrayEpisode = jsonObject.getString("episodes")
                        }


                    } catch (e: java.lang.Exception) {
                    }

                    var jsonObjects_info: JSONObject? = null
                    try {
                        // Only an object-valued "info" is used; any other type leaves
                        // jsonObjects_info null and the release date untouched
                        if (jsonObject != null && jsonObject.has("info") && jsonObject.get("info") is JSONObject) {
                            jsonObjects_info = jsonObject.getJSONObject("info")
                        }
                    } catch (e: Exception) {

                    }

                    try {
                        if (jsonObjects_info != null && jsonObjects_info.has("releaseDate")) {
                            currentSeriessReleaseDate = jsonObjects_info.getString("releaseDate")
                            // An empty release date is shown as "N/A"; a missing key keeps
                            // whatever value the field already had
                            if (currentSeriessReleaseDate?.length == 0) {
                                currentSeriessReleaseDate = "N/A"
                            }
                        }
                    } catch (e: Exception) {


                    }
                    if (jsonArrayEpisode != null) {
                        // An episodes value of exactly "[]" skips both parsing branches, so
                        // episdoeDetailsCallbacksList is not cleared for this response
                        if (jsonArrayEpisode != "[]") {
                            try {
                                // Episodes may come as an array with one inner array per season;
                                // both shapes are tried, and only the one matching the actual
                                // value runs
                                if (jsonObject?.get("episodes") is JSONArray) {

                                    val jsonArrayEpisodes = jsonObject.getJSONArray("episodes")


                                    val seasonsLength = jsonArrayEpisodes.length()
                                    // Emptied before refilling so episodes from an earlier
                                    // response are not counted again
                                    episdoeDetailsCallbacksList.clear()
                                    for (p0 in 0 until seasonsLength) {

                                        // Entries that are not arrays are skipped rather than
                                        // failing the whole list
                                        if (jsonArrayEpisodes.get(p0) is JSONArray) {
                                            val jsonArrayEpisodess =
                                                JSONArray(jsonArrayEpisodes.get(p0).toString())
                                            val jsonArrayEpisodeslength = jsonArrayEpisodess.length()
                                            episodeSetFromJson(
                                                jsonArrayEpisodess,
                                                jsonArrayEpisodeslength
                                            )

                                        }
                                    }


                                }
                            } catch (e: java.lang.Exception) {

                            }

                            try {
                                // Episodes may instead come as an object keyed by season, each
                                // value an array of episodes; keys are visited in the JSONObject's
                                // iteration order
                                if (jsonObject?.get("episodes") is JSONObject) {

                                    val objEpisodes = jsonObject.getJSONObject("episodes")
                                    episdoeDetailsCallbacksList.clear()

                                    val keys = objEpisodes.keys()
                                    while (keys.hasNext()) {
                                        val key: String = keys.next()
                                        if (objEpisodes.get(key) is JSONArray) {


                                            val jsonArrayEpisodess =
                                                JSONArray(objEpisodes.get(key).toString())
                                            val jsonArrayEpisodeslength = jsonArrayEpisodess.length()


                                            episodeSetFromJson(
                                                jsonArrayEpisodess,
                                                jsonArrayEpisodeslength
                                            )


                                        }
                                    }
                                }
                            } catch (e: java.lang.Exception) {

                            }
                        }
                    }
                    if (episdoeDetailsCallbacksList.isNotEmpty()) {
                        for (v in 0 until episdoeDetailsCallbacksList.size) {
                            // Keeps a season number only when it is non-null, not -1 and not
                            // already listed, in order of first appearance, e.g. episodes with
                            // seasons 1, 1, 2, -1, 2 give [1, 2]
                            if (episdoeDetailsCallbacksList[v].seasonNumber != null && (episdoeDetailsCallbacksList[v].seasonNumber == null || episdoeDetailsCallbacksList[v].seasonNumber != -1) && !seasonsArray.contains(
                                    episdoeDetailsCallbacksList[v].seasonNumber
                                )
                            ) {
                                seasonsArray.add(episdoeDetailsCallbacksList[v].seasonNumber!!)
                            }
                        }
                    }

                    withContext(Dispatchers.IO) {
                    }
                }
                // Reached whether or not the response parsed, since each parsing step swallows its
                // own exceptions
                proceedFromSeriessInfo()
            }
        } catch (e: java.lang.Exception) {
            // This catch only sees failures raised before or while launching; exceptions inside
            // the coroutine body do not reach it, so each path still calls
            // proceedFromSeriessInfo() at most once
            proceedFromSeriessInfo()
        }
    }

    /**
     * Same flow as seriesEpisodeInfoResponse, but also fills the OneStream detail fields and
     * finishes with proceedFromSeriessInfoOneStream()
     */
    private fun seriesEpisodeInfoResponseOneStream(
        jsonElement: JsonElement?, tmdbMovieNameFilePath: String
    ) {


        try {

            // Cleared before launching, the same as for the non-OneStream response
            seasonsArray.clear()

            lifecycleScope.launch(Dispatchers.Main) {
                seriesRequestCountNumber++
                currentlyCompletedLive_Movies_Seriess = "series"
                updateProgressBarForSeriessInfoOneStream()

                if (jsonElement != null) {
                    var jsonObject: JSONObject? = null
                    try {
                        jsonObject = JSONObject(jsonElement.toString())
                    } catch (e: java.lang.Exception) {
                    }

                    var jsonArraySeason: String? = null
                    try {
                        if (jsonObject != null && jsonObject.has("seasons")) {
                            jsonArraySeason = jsonObject.getString("seasons")
                        }
                    } catch (e: java.lang.Exception) {
                    }

                    var jsonArrayEpisode: String? = null
                    try {
                        if (jsonObject != null && jsonObject.has("episodes")) {
                            jsonArrayEpisode = jsonObject.getString("episodes")
                        }


                    } catch (e: java.lang.Exception) {
                    }

                    var jsonObjects_info: JSONObject? = null
                    try {
                        if (jsonObject != null && jsonObject.has("info") && jsonObject.get("info") is JSONObject) {
                            jsonObjects_info = jsonObject.getJSONObject("info")
                        }
                    } catch (e: Exception) {

                    }

                    // Each detail is only taken from the response while it is still unset
                    try {
                        if (currentSeriessInfoCoverOneStream.isNullOrEmpty()) {
                            // If "cover" is absent, getString throws and the catch leaves the
                            // field unset
                            if (jsonObjects_info?.getString("cover") != null) {
                                var value = jsonObjects_info.getString("cover")
                                if (value == null) {
                                    value = ""
                                }
                                // An empty value does not overwrite the field, so a later response
                                // can still supply it
                                if (value.length > 0) {
                                    currentSeriessInfoCoverOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }

                    try {
                        if (currentSeriessInfoTrailerOneStream.isNullOrEmpty()) {
                            if (jsonObjects_info != null && jsonObjects_info.has("youtube_trailer")) {
                                var value = jsonObjects_info.getString("youtube_trailer")
                                if (value == null) {
                                    value = ""
                                }
                                if (value.length > 0) {
                                    currentSeriessInfoTrailerOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }

                    try {
                        if (currentSeriessInfoGenreOneStream.isNullOrEmpty()) {
                            if (jsonObjects_info != null && jsonObjects_info.has("genre")) {
                                var value = jsonObjects_info.getString("genre")
                                if (value == null) {
                                    value = ""
                                }
                                if (value.length > 0) {
                                    currentSeriessInfoGenreOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                    try {
                        if (currentSeriessReleaseDateOneStream.isNullOrEmpty()) {
                            if (jsonObjects_info != null && jsonObjects_info.has("release_date")) {
                                var value = jsonObjects_info.getString("release_date")
                                if (value == null) {
                                    value = ""
                                }
                                if (value.length > 0) {
                                    currentSeriessReleaseDateOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }

                    try {
                        if (currentSeriessInfoPlotOneStream.isNullOrEmpty()) {
                            if (jsonObjects_info != null && jsonObjects_info.has("plot")) {

                                var value = jsonObjects_info.getString("plot")
                                if (value == null) {
                                    value = ""
                                }
                                if (value.length > 0) {
                                    currentSeriessInfoPlotOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }

                    try {
                        if (currentSeriessInfoCastOneStream.isNullOrEmpty()) {
                            if (jsonObjects_info != null && jsonObjects_info.has("cast")) {

                                var value = jsonObjects_info.getString("cast")
                                if (value == null) {
                                    value = ""
                                }
                                if (value.length > 0) {
                                    currentSeriessInfoCastOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }

                    try {
                        if (currentSeriessInfoRatingOneStream.isNullOrEmpty()) {
                            if (jsonObjects_info != null && jsonObjects_info.has("rating")) {

                                var value: String? = null
                                if (jsonObjects_info.get("rating") is Number) {
                                    // Numeric ratings are truncated to a whole number, e.g. 7.8
                                    // becomes "7"; other values are kept as their text
                                    value = (jsonObjects_info.get("rating") as Number).toInt()
                                        .toString()
                                } else {
                                    value = jsonObjects_info.get("rating").toString()
                                }

                                if (value.length > 0) {
                                    currentSeriessInfoRatingOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }

                    try {
                        if (currentSeriessInfoDirectorOneStream.isNullOrEmpty()) {
                            if (jsonObjects_info != null && jsonObjects_info.has("director")) {

                                var value = jsonObjects_info.getString("director")
                                if (value == null) {
                                    value = ""
                                }
                                if (value.length > 0) {
                                    currentSeriessInfoDirectorOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }

                    try {
                        if (currentSeriessInfoBackdropOneStream.isNullOrEmpty()) {
                            if (jsonObjects_info != null && jsonObjects_info.has("backdrop_path")) {
                                val value =
                                    jsonObjects_info.get("backdrop_path") as java.util.ArrayList<String>


                                if (value.isNotEmpty()) {


                                    currentSeriessInfoBackdropOneStream = value.get(0)
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                    try {
                        if (currentSeriessInfoTmdbIDOneStream.isNullOrEmpty()) {
                            if (jsonObjects_info != null && jsonObjects_info.has("tmdb_id")) {

                                var value: String? = null
                                // A numeric id is truncated the same way, e.g. 1399.0 becomes
                                // "1399"
                                if (jsonObjects_info.get("tmdb_id") is Number) {
                                    value = (jsonObjects_info.get("tmdb_id") as Number).toInt()
                                        .toString()
                                } else {
                                    value = jsonObjects_info.get("tmdb_id").toString()
                                }

                                if (value.length > 0) {
                                    currentSeriessInfoTmdbIDOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }

                    if (jsonArrayEpisode != null) {
                        if (jsonArrayEpisode != "[]") {
                            try {
                                // Same two episode shapes as in seriesEpisodeInfoResponse, handled
                                // identically
                                if (jsonObject?.get("episodes") is JSONArray) {

                                    val jsonArrayEpisodes = jsonObject.getJSONArray("episodes")


                                    val seasonsLength = jsonArrayEpisodes.length()
                                    episdoeDetailsCallbacksList.clear()
                                    for (p0 in 0 until seasonsLength) {

                                        if (jsonArrayEpisodes.get(p0) is JSONArray) {
                                            val jsonArrayEpisodess =
                                                JSONArray(jsonArrayEpisodes.get(p0).toString())
                                            val jsonArrayEpisodeslength = jsonArrayEpisodess.length()
                                            episodeSetFromJson(
                                                jsonArrayEpisodess,
                                                jsonArrayEpisodeslength
                                            )

                                        }
                                    }


                                }
                            } catch (e: java.lang.Exception) {

                            }

                            try {
                                if (jsonObject?.get("episodes") is JSONObject) {

                                    val objEpisodes = jsonObject.getJSONObject("episodes")
                                    episdoeDetailsCallbacksList.clear()

                                    val keys = objEpisodes.keys()
                                    while (keys.hasNext()) {
                                        val key: String = keys.next()
                                        if (objEpisodes.get(key) is JSONArray) {


                                            val jsonArrayEpisodess =
                                                JSONArray(objEpisodes.get(key).toString())
                                            val jsonArrayEpisodeslength = jsonArrayEpisodess.length()


                                            episodeSetFromJson(
                                                jsonArrayEpisodess,
                                                jsonArrayEpisodeslength
                                            )


                                        }
                                    }
                                }
                            } catch (e: java.lang.Exception) {

                            }
                        }
                    }
                    if (episdoeDetailsCallbacksList.isNotEmpty()) {
                        for (v in 0 until episdoeDetailsCallbacksList.size) {
                            // Same season rule as seriesEpisodeInfoResponse: non-null, not -1, no
                            // duplicates, in first-seen order
                            if (episdoeDetailsCallbacksList[v].seasonNumber != null && (episdoeDetailsCallbacksList[v].seasonNumber == null || episdoeDetailsCallbacksList[v].seasonNumber != -1) && !seasonsArray.contains(
                                    episdoeDetailsCallbacksList[v].seasonNumber
                                )
                            ) {
                                seasonsArray.add(episdoeDetailsCallbacksList[v].seasonNumber!!)
                            }
                        }
                    }


                    withContext(Dispatchers.IO) {
                    }
                }
                proceedFromSeriessInfoOneStream()
            }
        } catch (e: java.lang.Exception) {
            // Only failures before or during launch land here; the coroutine calls
            // proceedFromSeriessInfoOneStream() itself
            proceedFromSeriessInfoOneStream()
        }
    }

}
