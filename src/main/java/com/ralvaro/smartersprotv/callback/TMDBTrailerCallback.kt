package com.ralvaro.smartersprotv.callback

/**
 * TMDB videos (trailers) of a movie or TV show. The app reads none of its fields.
 */
class TMDBTrailerCallback
