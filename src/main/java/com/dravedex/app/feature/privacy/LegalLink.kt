package com.dravedex.app.feature.privacy

/** A legal page identified by its title and web path. */
data class LegalLink(val title: String, val path: String)
