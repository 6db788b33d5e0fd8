package com.ralvaro.smartersprotv.callback

/**
 * TMDB details of a TV show (genres, creators). The app reads none of its fields.
 */
class TMDBTVShowsInfoCallback
