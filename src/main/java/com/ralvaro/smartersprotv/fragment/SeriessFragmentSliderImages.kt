package com.ralvaro.smartersprotv.fragment

import com.ralvaro.smartersprotv.model.RecentMoviesInfoModel
import com.ralvaro.smartersprotv.utils.Common

fun SeriessFragment.loadSliderImages() {

    // Only fill the slider when the list exists and is still empty
    if (setSliderImages?.isEmpty() != true) {
        return
    }
    val main_ =
        liveStreamDBHandlerFragment?.getAllSeriessStreamsWithCategoryId(
            "-5",
            false
        )
    // At least three rows are required, so fewer gives an empty slider; only the first
    // three are used.
    if (
        main_!!.isNotEmpty() &&
        main_.size >= 3
    ) {
        for (j in 0 until 3) {
            val recentSeriessInfoModel = RecentMoviesInfoModel()
            recentSeriessInfoModel.num =
                Common.parseIntZero(main_[j].num!!)
            recentSeriessInfoModel.name =
                main_[j].name
            recentSeriessInfoModel.streamID =
                main_[j].seriessID.toString()
            recentSeriessInfoModel.cover =
                main_[j].cover
            recentSeriessInfoModel.backdropPath =
                main_[j].cover
            recentSeriessInfoModel.description =
                main_[j].plot
            recentSeriessInfoModel.cast = main_[j].cast
            recentSeriessInfoModel.director =
                main_[j].director
            recentSeriessInfoModel.genre =
                main_[j].genre
            recentSeriessInfoModel.releaseDate =
                main_[j].releaseDate
            recentSeriessInfoModel.lastModified =
                main_[j].last_modified
            recentSeriessInfoModel.rating =
                main_[j].rating
            recentSeriessInfoModel.categoryID =
                main_[j].categoryId
            recentSeriessInfoModel.youtubeTrailer =
                main_[j].youTubeTrailer
            // This replaces the cover assigned above, so backdropPath ends up as the backdrop
            // value.
            recentSeriessInfoModel.backdropPath =
                main_[j].backdrop
            // Every slider entry is marked "series", whatever the source row holds.
            recentSeriessInfoModel.type = "series"
            setSliderImages?.add(recentSeriessInfoModel)
        }
    }
}
