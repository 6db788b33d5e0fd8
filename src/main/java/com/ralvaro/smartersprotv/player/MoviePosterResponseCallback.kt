/*
 * Receives the TMDB image response for the player and chooses what it shows: the first logo's file
 * path when the body has logos, otherwise the given coverBig. The boolean passed to
 * showMovieSeriessImage is true for the logo and false for the cover. A network failure, an
 * unsuccessful or empty response, no logos, or any exception all fall back to the cover.
 */
package com.ralvaro.smartersprotv.player

import com.ralvaro.smartersprotv.callback.TMDBMovieImageCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MoviePosterResponseCallback(
    private val player: SmartersPlayerIJK,
    private val coverBig: String
) : Callback<TMDBMovieImageCallback> {
    override fun onFailure(call: Call<TMDBMovieImageCallback>, t: Throwable) {
        player.showMovieSeriessImage(coverBig, false)
    }

    override fun onResponse(
        call: Call<TMDBMovieImageCallback>,
        response: Response<TMDBMovieImageCallback>
    ) {
        if (response.isSuccessful && response.body() != null) {
            val data = response.body()!!
            try {
                if (data.logos == null || data.logos.isNullOrEmpty()) {
                    player.showMovieSeriessImage(coverBig, false)
                } else {
                    val logos = data.logos
                    if (logos == null || logos.size >= 0) {
                        // The logo path is stored on the player first and then read back from it,
                        // so the player keeps it after this call.
                        player.tmdbMovieNameFilePath = data.logos?.get(0)?.filePath.toString()
                    }
                    player.showMovieSeriessImage(player.tmdbMovieNameFilePath, true)
                }
            } catch (e: Exception) {
                player.showMovieSeriessImage(coverBig, false)
            }
        } else {
            player.showMovieSeriessImage(coverBig, false)
        }
    }
}
