package com.ralvaro.smartersprotv.activity

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.adapter.CastAndCrewAdapter
import com.ralvaro.smartersprotv.adapter.RelatedSeriessAdapter
import com.ralvaro.smartersprotv.adapter.SeriessEpisodesAdapter
import com.ralvaro.smartersprotv.adapter.SeriessSeasonsAdapter
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.model.SeriessDBModel
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * Series detail screen holding the seasons, episodes, cast and related lists with their constraint
 * sets. It also parses episode JSON and removes favourites from the Firebase Realtime Database.
 */
class SeriessInfoActivity : BaseActivity(), SearchTVShowsInterface,
    SeriessInterface {
    private var binding: ActivitySeriessInfoBinding? = null
    private var context: Context? = null

    private var seriesID: String? = null
    private var cover: String? = null
    private var title: String? = null
    private var num: String? = null
    internal var categoryID: String? = null
    private var popupWindow: PopupWindow? = null

    private var df: DateFormat? = null
    private var fr: SimpleDateFormat? = null
    private var dt: Date? = null
    private var fmw: String? = null
    private var elv: String? = null
    private var currentlySelectedSeasonIndex = 0

    private var adapterSeasons: SeriessSeasonsAdapter? = null
    private var adapterEpisodes: SeriessEpisodesAdapter? = null
    private var adapterCastAndCrew: CastAndCrewAdapter? = null
    private var adapterRelatedSeriess: RelatedSeriessAdapter? = null
    private var layoutManagerSeasons: RecyclerView.LayoutManager? = null
    private var layoutManagerEpisodes: RecyclerView.LayoutManager? = null
    private var layoutManagerCastAndCrew: RecyclerView.LayoutManager? = null
    private var layoutManagerRelatedMovies: RecyclerView.LayoutManager? = null


    private var constraintSetMain: ConstraintSet = ConstraintSet()
    private var constraintSetEpisodes: ConstraintSet = ConstraintSet()
    private var constraintSetCastAndCrew: ConstraintSet = ConstraintSet()
    private var constraintSetRelatedMovies: ConstraintSet = ConstraintSet()

    private var videoQualityList: ArrayList<String> = ArrayList()
    private var audioChannelList: ArrayList<String> = ArrayList()
    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()
    private var episodeCover: String = ""

    private var currentAppType: String = ""


    /**
     * Starts at 1 and is exposed through getScreenNumber.
     */
    private var screenNumber = 1

    private var ref: DatabaseReference? = null

    fun getBinding(): ActivitySeriessInfoBinding? {
        return binding
    }

    fun getConstraintSetMain(): ConstraintSet {
        return constraintSetMain
    }

    fun getConstraintSetEpisodes(): ConstraintSet {
        return constraintSetEpisodes
    }

    fun getConstraintSetCastAndCrew(): ConstraintSet {
        return constraintSetCastAndCrew
    }

    fun getConstraintSetRelatedMovies(): ConstraintSet {
        return constraintSetRelatedMovies
    }

    fun getAdapterSeasons(): SeriessSeasonsAdapter? {
        return adapterSeasons
    }

    fun getAdapterEpisodes(): SeriessEpisodesAdapter? {
        return adapterEpisodes
    }

    fun getAdapterCastAndCrew(): CastAndCrewAdapter? {
        return adapterCastAndCrew
    }

    fun getAdapterRelatedSeriess(): RelatedSeriessAdapter? {
        return adapterRelatedSeriess
    }

    fun getLayoutManagerSeasons(): RecyclerView.LayoutManager? {
        return layoutManagerSeasons
    }

    fun getLayoutManagerEpisodes(): RecyclerView.LayoutManager? {
        return layoutManagerEpisodes
    }

    fun getLayoutManagerCastAndCrew(): RecyclerView.LayoutManager? {
        return layoutManagerCastAndCrew
    }

    fun getLayoutManagerRelatedMovies(): RecyclerView.LayoutManager? {
        return layoutManagerRelatedMovies
    }

    fun getDf(): DateFormat? {
        return df
    }

    fun getFr(): SimpleDateFormat? {
        return fr
    }

    fun getDt(): Date? {
        return dt
    }

    fun getFmw(): String? {
        return fmw
    }

    fun getElv(): String? {
        return elv
    }

    fun getEpisodeCover(): String {
        return episodeCover
    }


    fun getScreenNumber(): Int {
        return screenNumber
    }

    fun getRef(): DatabaseReference? {
        return ref
    }



    /**
     * Removes the series from the favourites node under the root address, then updates the screen
     * and the local list when the write completes. If ref is null the call does nothing, and no
     * error reaches the caller.
     */
    fun deleteFavoriteFromFirebaseRealtimeDatabase(streamId: String) {
        var address = ""
        try {
            address = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
            println(address)
        } catch (ignored: Exception) {
        }
        try {
            val node1: DatabaseReference? = ref?.child(address)
            val node2: DatabaseReference? = node1?.child(AppConst.PARENT_PATH_FAV)
            val node3: DatabaseReference? = node2?.child(AppConst.CHILD_PATH_SERIES)
            val node4: DatabaseReference? = node3?.child(streamId)
            node4?.removeValue(object : DatabaseReference.CompletionListener {
                override fun onComplete(
                    databaseError: DatabaseError?,
                    databaseReference: DatabaseReference
                ) {
                    // The button is reset only when the removed id is the series on this screen.
                    // Removing another series leaves it unchanged.
                    if (seriesID.toString() == streamId) {
                        binding?.ivAddToFav?.setImageResource(R.drawable.icon_add_to_fav)
                        val tv: TextView? = binding?.tvAddToFav
                        tv?.setText(getString(R.string.add_fav))
                    }
                    if (!AppConst.seriessFavouritesList.isEmpty()) {
                        // Removes at most the first entry with a matching id. The break also
                        // avoids stepping on after removeAt has shifted the indices.
                        for (i in 0 until AppConst.seriessFavouritesList.size) {
                            if ((AppConst.seriessFavouritesList[i] as SeriessDBModel).getSeriessID()
                                    .equals(streamId)
                            ) {
                                AppConst.seriessFavouritesList.removeAt(i)
                                break
                            }
                        }
                    }
                    try {
                        // Lets the related-series list refresh the row for this id. Any failure
                        // there is swallowed so the favourites list update above still stands.
                        adapterRelatedSeriess?.notifySingleStreamID(streamId)
                    } catch (ignored: Exception) {
                    }
                }
            })
        } catch (ignored: Exception) {
        }
    }

    /**
     * Returns whole days from firstDate to secondDate, truncated toward zero: a gap of 36 hours
     * gives 1, and -36 hours gives -1. A null date, a parse failure or an equal pair all return 0,
     * so 0 alone does not mean the dates match.
     */
    fun df(format: SimpleDateFormat, firstDate: String?, secondDate: String?): Long {
        var diffDays: Long = 0
        try {
            val dateOne: Long = format.parse(secondDate!!)?.time!!
            val dateTwo: Long = format.parse(firstDate!!)?.time!!
            diffDays = TimeUnit.DAYS.convert(dateOne - dateTwo, TimeUnit.MILLISECONDS)
        } catch (ignored: Exception) {
        }
        return diffDays
    }

    fun dismissPopupWindow(dismiss: Boolean, seasonNum: Int?, selectedIndex: Int) {
        // The index is stored before the try, so it changes even when seasonNum is null or
        // updateSeason throws. In those cases the shown season stays as it was.
        currentlySelectedSeasonIndex = selectedIndex //position
        try {
            if (popupWindow != null && popupWindow?.isShowing == true) {
                popupWindow?.dismiss()
            }
            // A null seasonNum throws here and is caught, so the popup is dismissed but no season
            // is loaded.
            updateSeason(seasonNum!!)
        } catch (ignored: Exception) {
        }
    }


    /**
     * Parses the first size entries of jsonArrayEpisode and appends them to
     * episdoeDetailsCallbacksList, videoQualityList and audioChannelList without clearing them
     * first. If size exceeds the array length, the extra index throws and the loop stops, keeping
     * the episodes already added.
     */
    fun episodeSetFromJson(jsonArrayEpisode: JSONArray, size: Int) {
        for (i in 0 until size) {
            try {
                val jsonObjectEpisode: JSONObject = jsonArrayEpisode.getJSONObject(i)
                val model = GetEpisdoeDetailsCallback()
                try {
                    if (jsonObjectEpisode.has("id")) model.id = jsonObjectEpisode.getString("id")
                    else model.id = ""
                } catch (ignored: Exception) {
                    model.id = ""
                }
                try {
                    if (jsonObjectEpisode.has("season")) {
                        model.seasonNumber = jsonObjectEpisode.getInt("season")
                    } else model.seasonNumber = -1
                } catch (ignored: Exception) {
                    model.seasonNumber = -1
                }
                // Every episode gets the series cover here. The per-episode image goes to
                // movieImage instead.
                model.image = cover
                try {
                    if (jsonObjectEpisode.has("title")) model.title =
                        jsonObjectEpisode.getString("title")
                    else model.title = ""
                } catch (ignored: Exception) {
                    model.title = ""
                }
                try {
                    if (jsonObjectEpisode.has("direct_source")) model.directSource =
                        jsonObjectEpisode.getString("direct_source")
                    else model.directSource = ""
                } catch (ignored: Exception) {
                    model.directSource = ""
                }
                try {
                    if (jsonObjectEpisode.has("added")) {
                        // Only these two app types fill added. With any other currentAppType,
                        // model.added is not assigned here even when "added" exists.
                        if (currentAppType == AppConst.TYPE_ONESTREAM_API) {
                            model.added = Common.convertDateToTimeStamp(
                                Common.convertOneStreamDateTimeStringToHumanReadableDate(
                                    jsonObjectEpisode.getString(
                                        "added"
                                    )
                                )
                            ).toString()
                        } else if (currentAppType == AppConst.TYPE_API) {
                            model.added = jsonObjectEpisode.getString("added")
                        }
                    } else model.added = ""
                } catch (ignored: Exception) {
                    model.added = ""
                }
                try {
                    // mp4 wins over mkv. If "links" exists but holds neither key, model.links is
                    // not assigned here rather than set to "".
                    if (jsonObjectEpisode.has("links")) {
                        if (jsonObjectEpisode.getJSONObject("links").has("mp4")) model.links =
                            jsonObjectEpisode.getJSONObject("links").getString("mp4")
                        else if (jsonObjectEpisode.getJSONObject("links").has("mkv")) model.links =
                            jsonObjectEpisode.getJSONObject("links").getString("mkv")
                    } else model.links = ""
                } catch (ignored: Exception) {
                    model.links = ""
                }
                try {
                    if (jsonObjectEpisode.has("custom_sid")) {
                        model.customSid = jsonObjectEpisode.getString("custom_sid")
                    } else model.customSid = ""
                } catch (ignored: Exception) {
                    model.customSid = ""
                }
                try {
                    if (jsonObjectEpisode.has("container_extension")) {
                        model.containerExtension =
                            jsonObjectEpisode.getString("container_extension")
                    } else model.containerExtension = ""
                } catch (ignored: Exception) {
                    model.containerExtension = ""
                }
                try {
                    // An episode_num of 0 is treated like a missing one and stored as -1.
                    if (jsonObjectEpisode.has("episode_num") && jsonObjectEpisode.getInt("episode_num") != 0) {
                        model.episodeNumber = jsonObjectEpisode.getInt("episode_num")
                    } else model.episodeNumber = -1
                } catch (ignored: Exception) {
                    model.episodeNumber = -1
                }
                var jsonObjectEpisodeDetails: JSONObject? = null
                // categoryId is left unassigned rather than nulled when no category is known.
                if (categoryID != null) {
                    model.categoryId = categoryID
                }
                jsonObjectEpisodeDetails =
                    if (jsonObjectEpisode.has("info")) jsonObjectEpisode.getJSONObject("info") else null
                // Each is...Set flag guarantees the field ends as "" when "info" or the key is
                // absent. A key that exists but fails to read also ends as "".
                var isCoverImageSet = false
                if (jsonObjectEpisodeDetails != null) {
                    try {
                        if (jsonObjectEpisodeDetails.has("movie_image")) {
                            model.movieImage = jsonObjectEpisodeDetails.getString("movie_image")
                            isCoverImageSet = true
                        }
                    } catch (ignored: Exception) {
                        model.movieImage = ""
                        isCoverImageSet = true
                    }
                }
                if (!isCoverImageSet) {
                    try {
                        model.movieImage = ""
                    } catch (ignored: Exception) {
                        model.movieImage = ""
                    }
                }
                var isVideoQualitySet = false
                if (jsonObjectEpisodeDetails != null) {
                    try {
                        if (jsonObjectEpisodeDetails.has("video") && jsonObjectEpisodeDetails.getJSONObject(
                                "video"
                            ).has("width")
                        ) {
                            val width =
                                jsonObjectEpisodeDetails.getJSONObject("video").getString("width")
                            model.width = width
                            // Every episode with a width adds one entry, so repeats across
                            // episodes are kept.
                            videoQualityList.add(width)
                            isVideoQualitySet = true
                        }
                    } catch (ignored: Exception) {
                        model.width = ""
                        isVideoQualitySet = true
                    }
                }
                if (!isVideoQualitySet) {
                    try {
                        model.width = ""
                    } catch (ignored: Exception) {
                        model.width = ""
                    }
                }
                var isAudioChannelSet = false
                if (jsonObjectEpisodeDetails != null) {
                    try {
                        if (jsonObjectEpisodeDetails.has("audio") && jsonObjectEpisodeDetails.getJSONObject(
                                "audio"
                            ).has("channel_layout")
                        ) {
                            val width =
                                jsonObjectEpisodeDetails.getJSONObject("audio")
                                    .getString("channel_layout")
                            model.audioChannel = width
                            audioChannelList.add(width)
                            isAudioChannelSet = true
                        }
                    } catch (ignored: Exception) {
                        model.audioChannel = ""
                        isAudioChannelSet = true
                    }
                }
                if (!isAudioChannelSet) {
                    try {
                        model.audioChannel = ""
                    } catch (ignored: Exception) {
                        model.audioChannel = ""
                    }
                }
                var isRatingSet = false
                if (jsonObjectEpisodeDetails != null) {
                    try {
                        if (jsonObjectEpisodeDetails.has("rating")) {
                            val rating = jsonObjectEpisodeDetails["rating"]
                            // Numeric ratings are truncated to an integer string, so 7.8 becomes
                            // "7". Non-numeric values keep their own text.
                            model.rating =
                                if (rating is Number) rating.toInt().toString() else jsonObjectEpisodeDetails["rating"].toString()
                            isRatingSet = true
                        }
                    } catch (ignored: Exception) {
                        model.rating = ""
                        isRatingSet = true
                    }
                }
                if (!isRatingSet) {
                    try {
                        model.rating = ""
                    } catch (ignored: Exception) {
                        model.rating = ""
                    }
                }
                var isDurationSet = false
                if (jsonObjectEpisodeDetails != null) {
                    try {
                        if (jsonObjectEpisodeDetails.has("duration")) {
                            model.duration = jsonObjectEpisodeDetails.getString("duration")
                            isDurationSet = true
                        }
                    } catch (ignored: Exception) {
                        model.duration = ""
                        isDurationSet = true
                    }
                }
                if (!isDurationSet) {
                    try {
                        model.duration = ""
                    } catch (ignored: Exception) {
                        model.duration = ""
                    }
                }
                var isDuration_secSet = false
                if (jsonObjectEpisodeDetails != null) {
                    try {
                        if (jsonObjectEpisodeDetails.has("duration_secs")) {
                            val duration_sec = jsonObjectEpisodeDetails["duration_secs"]
                            // A numeric 1500.9 becomes "1500". Any other type is stored as its
                            // string form.
                            model.duration_sec =
                                if (duration_sec is Number) duration_sec.toInt()
                                    .toString() else jsonObjectEpisodeDetails["duration_secs"].toString()
                            isDuration_secSet = true
                        }
                    } catch (ignored: Exception) {
                        model.duration_sec = ""
                        isDuration_secSet = true
                    }
                }
                if (!isDuration_secSet) {
                    try {
                        model.duration_sec = ""
                    } catch (ignored: Exception) {
                        model.duration_sec = ""
                    }
                }
                var isDescriptionSet = false
                if (jsonObjectEpisodeDetails != null) {
                    try {
                        if (jsonObjectEpisodeDetails.has("plot")) {
                            model.desc = jsonObjectEpisodeDetails.getString("plot")
                            isDescriptionSet = true
                        }
                    } catch (ignored: Exception) {
                        model.desc = ""
                        isDescriptionSet = true
                    }
                }
                if (!isDescriptionSet) {
                    try {
                        model.desc = ""
                    } catch (ignored: Exception) {
                        model.desc = ""
                    }
                }

                // These are copied from the activity's current fields, so they must be set before
                // parsing or each episode carries nulls.
                model.seriessId = seriesID
                model.mainSeriessImg = cover
                model.seriess_num = num
                model.seriess_name = title
                episdoeDetailsCallbacksList.add(model)
            } catch (ignored: Exception) {
                // Stops at the first entry that fails outside the per-field handlers, so later
                // valid entries are not read.
                break
            }
        }
    }


    /**
     * API 33 and later take the PackageInfoFlags overload, and older levels take the int overload.
     * Throws NameNotFoundException when packageName is not installed.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        else
            getPackageInfo(packageName, flags)
}
