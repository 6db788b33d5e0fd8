/*
 * Builds an explicit intent to SeriessInfoActivity that carries each field of a SeriessDBModel
 * under a fixed extra key, then starts the activity from the caller's context.
 */
package com.ralvaro.smartersprotv.fragment

import android.content.Context
import android.content.Intent
import com.ralvaro.smartersprotv.activity.SeriessInfoActivity
import com.ralvaro.smartersprotv.model.SeriessDBModel

/** Opens the series screen of [series] with the extras SeriessInfoActivity reads. */
fun openSeriessInfoActivity(context: Context, series: SeriessDBModel) {
    // These keys must match the ones SeriessInfoActivity reads. Some differ from the model's
    // names: seriessID goes under "seriesID", last_modified under "lastModified", and categoryId
    // under "categoryID".
    val intent = Intent(context, SeriessInfoActivity::class.java)
        .putExtra("num", series.num)
        .putExtra("name", series.name)
        .putExtra("streamType", series.streamType)
        .putExtra("seriesID", series.seriessID)
        .putExtra("cover", series.cover)
        .putExtra("plot", series.plot)
        .putExtra("director", series.director)
        .putExtra("genre", series.genre)
        .putExtra("releaseDate", series.releaseDate)
        .putExtra("lastModified", series.last_modified)
        .putExtra("rating", series.rating)
        .putExtra("categoryID", series.categoryId)
        .putExtra("backdrop", series.backdrop)
        .putExtra("tmdbID", series.tmdbID)
    context.startActivity(intent)
}
