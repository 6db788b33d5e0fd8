package com.ralvaro.smartersprotv.callback

/**
 * TMDB movie search by name. The app reads none of its fields.
 */
class SearchTMDBMoviesCallback
