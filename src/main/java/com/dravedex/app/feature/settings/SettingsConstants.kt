package com.dravedex.app.feature.settings

/** The support e-mail address. */
internal const val SUPPORT_EMAIL = "contact@learnapp.example"
