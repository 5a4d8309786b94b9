package com.dravedex.app.feature.learn

/** Progress state of a single item. */
enum class ItemStatus { NotStarted, InProgress, Done }
