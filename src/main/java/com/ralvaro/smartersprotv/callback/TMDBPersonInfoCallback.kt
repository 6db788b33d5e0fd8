package com.ralvaro.smartersprotv.callback

/**
 * TMDB details of a person. The app reads none of its fields.
 */
class TMDBPersonInfoCallback
