/*
 * Rebuilds the continue-watching series row from a Firebase snapshot whose children are keyed by
 * series ID. Each series child holds episode records plus "timestamp" and
 * "showInContinueWatchingList" entries. The snapshot is first split into three maps on the
 * caller's context. On the IO dispatcher, episodes then become models in
 * AppConst.seriessRecentList, and last-watched ones are joined with local series data, sorted
 * newest first and reduced to one per series in AppConst.continueWatchingSeriessListFromFirebase.
 * Back on the caller's context, that shared list either refreshes the existing adapter, gets a new
 * adapter, or causes the row to be removed.
 */
package com.ralvaro.smartersprotv.fragment

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.database.DataSnapshot
import com.ralvaro.smartersprotv.adapter.ContinueWatchingMoviesSeriessAdapter
import com.ralvaro.smartersprotv.model.ContinueWatchingMoviesSeriessClass
import com.ralvaro.smartersprotv.pojo.FirebaseRecentSeriessEpisodesModel
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the recently watched series episodes from a Firebase snapshot and refreshes the
 * continue watching series row.
 */
suspend fun HomeFragment.loadRecentlyWatchedSeries(snapshot: DataSnapshot) {
    // Both shared lists are emptied first, so each snapshot replaces earlier results instead of
    // adding to them, and a snapshot with no usable episodes ends in the removal branch at the
    // bottom.
    AppConst.seriessRecentList.clear()
    AppConst.continueWatchingSeriessListFromFirebase.clear()

    // All three maps are keyed by series ID. The first holds the timestamp, the second the
    // visibility flag, and the third maps episode ID to that episode's raw fields. LinkedHashMap
    // keeps snapshot order, which later decides ties.
    val seriesIDTimeStampMap = LinkedHashMap<String, Any>()
    val seriesIDshowInRecentWatchListMap = LinkedHashMap<String, Any>()
    val seriessMapLastWatched = LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Any>>>()
    for (lastWatched in snapshot.children) {
        val singleSeriesItems = LinkedHashMap<String, LinkedHashMap<String, Any>>()
        for (postSnapshot in snapshot.child(lastWatched.key.toString()).children) {
            val singleSeriesObject = LinkedHashMap<String, Any>()
            // The two per-series flag entries are stored apart and skipped with continue, so they
            // never become episode records.
            if (postSnapshot.key.toString() == "timestamp") {
                seriesIDTimeStampMap[lastWatched.key.toString()] = postSnapshot.value!!
                continue
            }
            if (postSnapshot.key.toString() == "showInContinueWatchingList") {
                seriesIDshowInRecentWatchListMap[lastWatched.key.toString()] = postSnapshot.value!!
                continue
            }
            // Any other child is treated as an episode, and its fields are copied without any type
            // conversion.
            for (episodeField in postSnapshot.children) {
                singleSeriesObject[episodeField.key.toString()] = episodeField.value!!
            }
            singleSeriesItems[postSnapshot.key.toString()] = singleSeriesObject
        }
        seriessMapLastWatched[lastWatched.key.toString()] = singleSeriesItems
    }

    val tempSeriessContList = ArrayList<ContinueWatchingMoviesSeriessClass>()
    val allEpisodesTempList = ArrayList<FirebaseRecentSeriessEpisodesModel>()

    withContext(Dispatchers.IO) {
        try {
            for ((seriesId, episodes) in seriessMapLastWatched) {
                for ((episodeId, episodeData) in episodes) {
                    val episodesModel = FirebaseRecentSeriessEpisodesModel().apply {
                        try { this.seriessID = seriesId } catch (_: Exception) {}
                        try { this.episodeID = episodeId } catch (_: Exception) {}
                        try {
                            // Numeric values may arrive as any of these types, and each is
                            // narrowed to Long, so 1234.9 becomes 1234. A missing key or another
                            // type leaves the model's default.
                            when (val d = episodeData["duration"]) {
                                is Long -> this.episodeTotalDuration = d
                                is Int -> this.episodeTotalDuration = d.toLong()
                                is Float -> this.episodeTotalDuration = d.toLong()
                                is Double -> this.episodeTotalDuration = d.toLong()
                            }
                        } catch (_: Exception) {}
                        try {
                            when (val t = episodeData["timeline"]) {
                                is Long -> this.episodeElapsedTime = t
                                is Int -> this.episodeElapsedTime = t.toLong()
                                is Float -> this.episodeElapsedTime = t.toLong()
                                is Double -> this.episodeElapsedTime = t.toLong()
                            }
                        } catch (_: Exception) {}
                        // The as? casts drop values that are not strings, so a Boolean true stored
                        // for lastWatched is ignored, and only the string "true" marks an episode
                        // in the checks below.
                        try { (episodeData["lastWatched"] as? String)?.let { this.isLastWatched = it } } catch (_: Exception) {}
                        try { (episodeData["season"] as? String)?.let { this.seasonNum = it } } catch (_: Exception) {}
                        try { (episodeData["episodeName"] as? String)?.let { this.episodeName = it } } catch (_: Exception) {}
                        try { (episodeData["thumbnail"] as? String)?.let { this.episodeThumbnail = it } } catch (_: Exception) {}
                    }
                    allEpisodesTempList.add(episodesModel)
                }
            }
        } catch (_: Exception) {}

        // Every parsed episode goes into seriessRecentList, not only the last-watched ones.
        if (allEpisodesTempList.isNotEmpty()) {
            AppConst.seriessRecentList.addAll(allEpisodesTempList)
        }

        try {
            // Both one-shot flags are reset before the broadcast, so the episode-info update is
            // sent once per return from the player or per finished series, not on every snapshot.
            if (AppConst.isBackPressedFromPlayerScreen || AppConst.isSeriessWatchedCompletely) {
                AppConst.isSeriessWatchedCompletely = false
                AppConst.isBackPressedFromPlayerScreen = false
                if (contextt != null) {
                    val updateEpisodeInfoIntent = Intent(AppConst.ACTION_UPDATE_RECENTLY_PLAYED_EPISODE_INFO)
                    updateEpisodeInfoIntent.action = AppConst.ACTION_UPDATE_RECENTLY_PLAYED_EPISODE_INFO
                    LocalBroadcastManager.getInstance(contextt!!).sendBroadcast(updateEpisodeInfoIntent)
                }
            }
        } catch (_: Exception) {}

        if (allEpisodesTempList.isNotEmpty()) {
            try {
                for (recentlyWatched in allEpisodesTempList) {
                    if (recentlyWatched.isLastWatched == "true") {
                        // Each last-watched episode is looked up in the local series table by its
                        // series ID. A series with no local record returns an empty seriessID and
                        // is skipped.
                        val seriessStreams = liveStreamDBHandlerFragment?.getSeriessStreamsWithSeriessId(recentlyWatched.seriessID)!!
                        if (!seriessStreams.seriessID.isNullOrEmpty()) {
                            tempSeriessContList.add(
                                ContinueWatchingMoviesSeriessClass().apply {
                                    // Timestamp and visibility come from the per-series maps, so
                                    // every episode of one series carries the same values.
                                    this.timestamp = seriesIDTimeStampMap[recentlyWatched.seriessID].toString().toLong()
                                    this.showInContinueWatchingList = seriesIDshowInRecentWatchListMap[recentlyWatched.seriessID].toString()
                                    this.seriessID = recentlyWatched.seriessID
                                    this.episodeNumber = recentlyWatched.episodeID
                                    this.id = recentlyWatched.episodeID
                                    this.movieElapsedTime = recentlyWatched.episodeElapsedTime
                                    this.movieDuration = recentlyWatched.episodeTotalDuration
                                    // The episode thumbnail fills all four image fields.
                                    this.seriessCover = recentlyWatched.episodeThumbnail
                                    this.categoryID = seriessStreams.categoryId
                                    this.mainSeriessImage = recentlyWatched.episodeThumbnail
                                    this.streamIcon = recentlyWatched.episodeThumbnail
                                    this.movieImage = recentlyWatched.episodeThumbnail
                                    this.recentlyWatchedStatus = recentlyWatched.isLastWatched
                                    this.name = recentlyWatched.episodeName
                                    this.seasonNumber = Common.parseIntZero(recentlyWatched.seasonNum)
                                    this.streamType = "series"
                                    this.rating = seriessStreams.rating
                                    this.seriessName = seriessStreams.name
                                }
                            )
                        }
                    }
                }
            } catch (_: Exception) {}
        }

        try {
            if (tempSeriessContList.isNotEmpty()) {
                // This sorts ascending on timestamp and then reverses, giving newest
                // first. For example, 5, 9, 7 becomes 5, 7, 9 and then 9, 7, 5.
                Collections.sort(tempSeriessContList) { o1, o2 -> o1.timestamp.compareTo(o2.timestamp) }
                tempSeriessContList.reverse()
                // Newest first, so the first visible episode of each series is the one kept
                val uniqueList = ArrayList<ContinueWatchingMoviesSeriessClass>()
                for (item in tempSeriessContList) {
                    if (item.showInContinueWatchingList == "true" && item.recentlyWatchedStatus == "true") {
                        // Every episode of a series shares one timestamp, so the stable sort keeps
                        // their snapshot order and the reverse flips it. The kept episode is
                        // therefore the last qualifying one in the snapshot. For example, if
                        // episodes e1 and e2 of series 7 are both flagged, e2 is kept.
                        if (uniqueList.none { it.seriessID == item.seriessID }) {
                            uniqueList.add(item)
                        }
                    }
                }
                // The contains check guards against items already in the shared list. If no item
                // passed the filters, the list is cleared instead.
                if (uniqueList.isNotEmpty()) {
                    for (item in uniqueList) {
                        if (!AppConst.continueWatchingSeriessListFromFirebase.contains(item)) {
                            AppConst.continueWatchingSeriessListFromFirebase.add(item)
                        }
                    }
                } else {
                    AppConst.continueWatchingSeriessListFromFirebase.clear()
                }
            }
        } catch (_: Exception) {}
    }

    // From here the code runs on the caller's context again, after withContext returns, so the
    // adapter and binding are touched outside the IO dispatcher.
    if (AppConst.continueWatchingSeriessListFromFirebase.isNotEmpty()) {
        showContinueWatchingSeriessRecyclerviewPreview()
        // An adapter that already has items keeps its instance and only gets the re-sorted list.
        // The early return skips creating a new adapter.
        if (adapterContinueWatchingSeriess != null && adapterContinueWatchingSeriess?.itemCount != 0) {
            try {
                Collections.sort(AppConst.continueWatchingSeriessListFromFirebase) { o1, o2 -> o1.timestamp.compareTo(o2.timestamp) }
                AppConst.continueWatchingSeriessListFromFirebase.reverse()
            } catch (_: Exception) {}
            adapterContinueWatchingSeriess?.updateDataSet(AppConst.continueWatchingSeriessListFromFirebase)
            return
        }
        try {
            Collections.sort(AppConst.continueWatchingSeriessListFromFirebase) { o1, o2 -> o1.timestamp.compareTo(o2.timestamp) }
            AppConst.continueWatchingSeriessListFromFirebase.reverse()
        } catch (_: Exception) {}
        // This runs when there is no adapter or when the existing one reports zero items, and the
        // shared list is passed in directly as its data.
        adapterContinueWatchingSeriess = ContinueWatchingMoviesSeriessAdapter(
            contextt!!,
            AppConst.continueWatchingSeriessListFromFirebase,
            binding?.posterBGColorPalleteView!!,
            lifecycleScope,
            rq,
            fr,
            dt,
            df,
            elv,
            fmw,
            ukd,
            unad,
            uk,
            una,
            AppConst.rowIndexContinueWatching,
            loginPreferencesSharedPref,
            "series"
        )
        binding?.rvContinueWatchingSeriess?.adapter = adapterContinueWatchingSeriess
    } else {
        // An empty result removes the series row rather than showing an empty one.
        removeContinueWatchingSeriessAndNotifyAdapter()
    }
}
