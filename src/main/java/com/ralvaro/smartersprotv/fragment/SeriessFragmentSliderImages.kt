/*
 * Fills SeriessFragment's slider with the first three series the database handler returns for
 * category id "-5". Each row becomes a RecentMoviesInfoModel of type "series". The slider is
 * filled only when sliderImages exists and is empty; otherwise the function returns at once.
 */
package com.ralvaro.smartersprotv.fragment

import com.ralvaro.smartersprotv.model.RecentMoviesInfoModel
import com.ralvaro.smartersprotv.utils.Common

fun SeriessFragment.loadSliderImages() {

    // Only fill the slider when the list exists and is still empty
    if (sliderImages?.isEmpty() != true) {
        return
    }
    // A null result here makes the !! below throw, and nothing in this function catches it.
    val latestSeriess =
        liveStreamDBHandlerFragment?.getAllSeriessStreamsWithCategoryId(
            "-5",
            false
        )
    // At least three rows are required, so fewer gives an empty slider; only the first
    // three are used.
    if (
        latestSeriess!!.isNotEmpty() &&
        latestSeriess.size >= 3
    ) {
        for (j in 0 until 3) {
            val recentSeriessInfoModel = RecentMoviesInfoModel()
            recentSeriessInfoModel.num =
                Common.parseIntZero(latestSeriess[j].num!!)
            recentSeriessInfoModel.name =
                latestSeriess[j].name
            recentSeriessInfoModel.streamID =
                latestSeriess[j].seriessID.toString()
            recentSeriessInfoModel.cover =
                latestSeriess[j].cover
            // This value does not last, because backdropPath is set again below from the row's
            // backdrop.
            recentSeriessInfoModel.backdropPath =
                latestSeriess[j].cover
            recentSeriessInfoModel.description =
                latestSeriess[j].plot
            recentSeriessInfoModel.cast = latestSeriess[j].cast
            recentSeriessInfoModel.director =
                latestSeriess[j].director
            recentSeriessInfoModel.genre =
                latestSeriess[j].genre
            recentSeriessInfoModel.releaseDate =
                latestSeriess[j].releaseDate
            recentSeriessInfoModel.lastModified =
                latestSeriess[j].last_modified
            recentSeriessInfoModel.rating =
                latestSeriess[j].rating
            recentSeriessInfoModel.categoryID =
                latestSeriess[j].categoryId
            recentSeriessInfoModel.youtubeTrailer =
                latestSeriess[j].youTubeTrailer
            recentSeriessInfoModel.backdropPath =
                latestSeriess[j].backdrop
            recentSeriessInfoModel.type = "series"
            // Rows are appended in result order, so slider entry j comes from row j.
            sliderImages?.add(recentSeriessInfoModel)
        }
    }
}
