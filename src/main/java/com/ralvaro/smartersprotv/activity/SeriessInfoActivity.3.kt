package com.ralvaro.smartersprotv.activity

import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralvaro.smartersprotv.R_2
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import S1.h_2

/**
 * This screen shows the details of one series, taken from intent extras. Each value is also kept
 * in a field so later code can reuse it.
 */
class SeriessInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriessInterface {
    private var binding: ActivitySeriessInfoBinding? = null

    var categoryID: String? = null
    private var seriesID: String? = null
    private var streamType: String? = null
    private var num: String? = null
    private var tmdbID: String? = null
    private var cover: String? = null
    private var plot: String? = null
    private var title: String? = null
    private var director: String? = null
    private var genre: String? = null
    private var releaseDate: String? = null
    private var lastModified: String? = null
    private var seriesRating: String? = null
    private var backdrop: String? = null
    private fun loadIntentsData() {
        // Each extra is read in its own try block, so one failing extra does not stop the rest
        // from being read or shown.
        if (intent != null) {
            if (intent.hasExtra("cover")) {
                try {
                    cover = intent.getStringExtra("cover")
                    // The poster is requested as soon as the cover extra is read. It only loads if
                    // the binding is already set when this method runs.
                    loadPoster(cover)
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("num")) {
                try {
                    num = intent.getStringExtra("num")
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("name")) {
                try {
                    title = intent.getStringExtra("name")
                    // The title is kept even when the binding is not set yet, so later code can
                    // still read it.
                    if (binding != null && binding!!.tvMovieName != null) binding!!.tvMovieName!!.text =
                        intent.getStringExtra("name")
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("streamType")) {
                try {
                    streamType = intent.getStringExtra("streamType")
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("seriesID")) {
                try {
                    seriesID = intent.getStringExtra("seriesID")
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("plot")) {
                try {
                    plot = intent.getStringExtra("plot")
                    // A null or empty plot becomes "", so the description view is always set and
                    // any placeholder text is cleared.
                    if (plot == null || plot!!.length == 0) plot = ""
                    if (binding != null && binding!!.tvMovieDesc != null) binding!!.tvMovieDesc!!.text =
                        plot
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("director")) {
                try {
                    director = intent.getStringExtra("director")
                    // An empty director hides both the value and its label. INVISIBLE keeps their
                    // layout space, unlike the release date, which uses GONE.
                    if (director!!.length == 0) {
                        if (binding != null && binding!!.tvMovieDirector != null) binding!!.tvMovieDirector!!.visibility =
                            View.INVISIBLE
                        if (binding != null && binding!!.tvMovieDirectorTitle != null) binding!!.tvMovieDirectorTitle!!.visibility =
                            View.INVISIBLE
                    } else {
                        if (binding != null && binding!!.tvMovieDirector != null) binding!!.tvMovieDirector!!.text =
                            director
                        if (binding != null && binding!!.tvMovieDirectorTitle != null) binding!!.tvMovieDirectorTitle!!.visibility =
                            View.VISIBLE
                    }
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("genre")) {
                try {
                    genre = intent.getStringExtra("genre")
                    // A null or empty genre hides both the value and its label, so no label is
                    // left standing with a blank value.
                    if (genre == null || genre!!.length == 0) {
                        if (binding != null && binding!!.tvMovieGenre != null) binding!!.tvMovieGenre!!.visibility =
                            View.INVISIBLE
                        if (binding != null && binding!!.tvMovieGenreTitle != null) binding!!.tvMovieGenreTitle!!.visibility =
                            View.INVISIBLE
                    } else {
                        if (binding != null && binding!!.tvMovieGenre != null) binding!!.tvMovieGenre!!.text =
                            genre
                        if (binding != null && binding!!.tvMovieGenreTitle != null) binding!!.tvMovieGenreTitle!!.visibility =
                            View.VISIBLE
                    }
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("releaseDate")) {
                try {
                    releaseDate = intent.getStringExtra("releaseDate")
                    // An empty release date uses GONE, so the view collapses and frees its space
                    // in the layout.
                    if (releaseDate!!.length == 0) {
                        if (binding != null && binding!!.tvMovieReleaseDate != null) binding!!.tvMovieReleaseDate!!.visibility =
                            View.GONE
                    } else {
                        if (binding != null && binding!!.tvMovieReleaseDate != null) binding!!.tvMovieReleaseDate!!.text =
                            releaseDate
                    }
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("lastModified")) {
                try {
                    lastModified = intent.getStringExtra("lastModified")
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("rating")) {
                try {
                    seriesRating = intent.getStringExtra("rating")
                    // An empty rating or exactly "0" hides both the rating text and the star icon.
                    // The text is still set below, so it holds the raw value while hidden.
                    if (seriesRating!!.length == 0 || seriesRating == "0") {
                        if (binding != null && binding!!.tvMovieRating != null) binding!!.tvMovieRating!!.visibility =
                            View.INVISIBLE
                        if (binding != null && binding!!.ivFavourite != null) binding!!.ivFavourite!!.visibility =
                            View.INVISIBLE
                    } else {
                        // Single-digit ratings are shown with one decimal place
                        if (seriesRating!!.length > 0) {
                            // A one-character rating gets one decimal place, so "7" becomes "7.0".
                            // Longer values such as "7.5" or "10" are left as they are.
                            if (seriesRating != null && seriesRating!!.length == 1) {
                                seriesRating = "$seriesRating.0"
                            }
                        }
                    }
                    // This runs for every rating branch, including the hidden one.
                    if (binding != null && binding!!.tvMovieRating != null) binding!!.tvMovieRating!!.setText(
                        seriesRating.toString()
                    )
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("categoryID")) {
                try {
                    categoryID = intent.getStringExtra("categoryID")
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("tmdbID")) {
                try {
                    tmdbID = intent.getStringExtra("tmdbID")
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("backdrop")) {
                try {
                    backdrop = intent.getStringExtra("backdrop")
                    if (binding != null && binding!!.ivMovieBackdrop != null) {
                        // The backdrop uses the theme colour shape for all three drawable setters,
                        // while the poster uses the loading-failed image.
                        val imageLoader = G1.a_2.a(binding!!.ivMovieBackdrop!!.context)
                        val request: R1.g_2 =
                            R1.g_2.a_2(binding!!.ivMovieBackdrop!!.context)
                                .e(backdrop)
                                .r(binding!!.ivMovieBackdrop!!)
                                .j(R_2.drawable.shape_default_theme_color_bg)
                                .g(R_2.drawable.shape_default_theme_color_bg)
                                .h(R_2.drawable.shape_default_theme_color_bg)
                                .p(h_2.FILL)
                                .d(750)
                                .b(false)
                                .a(true)
                                .i(BackdropListener())
                                .c()
                        imageLoader.a(request)
                    }
                } catch (ignored: java.lang.Exception) {
                }
            }
        }
    }

    private fun loadPoster(cover: String?) {
        try {
            // Without a binding or poster view this does nothing. Any failure while building or
            // queuing the request is swallowed.
            if (binding != null && binding!!.ivMoviePoster != null) {
                val imageLoader = G1.a_2.a(binding!!.ivMoviePoster!!.context)
                val request: R1.g_2 =
                    R1.g_2.a_2(binding!!.ivMoviePoster!!.context)
                        .e(cover)
                        .r(binding!!.ivMoviePoster!!)
                        .j(R_2.drawable.bg_poster_loading_failed)
                        .g(R_2.drawable.bg_poster_loading_failed)
                        .h(R_2.drawable.bg_poster_loading_failed)
                        .p(h_2.FILL)
                        .d(750)
                        .b(false)
                        .a(true)
                        .i(PosterListener())
                        .c()
                imageLoader.a(request)
            }
        } catch (ignored: java.lang.Exception) {
        }
    }

    /**
     * This does nothing until the binding and the related-series list exist.
     */
    private fun focusRelatedSeriess(activity: SeriessInfoActivity) {
        if (activity.binding != null && activity.binding!!.rvRelatedSeriess != null) {
            activity.binding!!.rvRelatedSeriess!!.requestFocus()
        }
    }

    /**
     * Given a single value, ObjectAnimator animates scaleX from the view's current scale to fl
     * over 300 ms.
     */
    private fun performScaleXAnimation(fl: Float, view: View?) {
        val oa1 = ObjectAnimator.ofFloat(view, "scaleX", fl)
        oa1.duration = 300
        oa1.start()
    }

    /**
     * This matches the scaleX animation's 300 ms duration, so both axes stay in step when started
     * together.
     */
    private fun performScaleYAnimation(fl: Float, view: View?) {
        val oa1 = ObjectAnimator.ofFloat(view, "scaleY", fl)
        oa1.duration = 300
        oa1.start()
    }
}
