package com.ralvaro.smartersprotv.model

/** A category whose content is locked behind the parental password. */
class AdultModel {
    var categoryID: String? = null
}
