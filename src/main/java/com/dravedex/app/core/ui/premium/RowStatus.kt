package com.dravedex.app.core.ui.premium

/** Status of a row. */
public enum class RowStatus {
    /**
     * Declaration order sets each constant's ordinal, so reordering changes ordinal values and any
     * ordering built on them.
     */
    Done, InProgress, NotStarted, Locked;
}
