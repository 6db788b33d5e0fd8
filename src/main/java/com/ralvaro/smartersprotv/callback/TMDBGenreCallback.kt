package com.ralvaro.smartersprotv.callback

/**
 * TMDB genres of a movie. The app reads none of its fields.
 */
class TMDBGenreCallback
