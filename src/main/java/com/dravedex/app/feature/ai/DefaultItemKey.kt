package com.dravedex.app.feature.ai

import kotlin.jvm.internal.Lambda

// Default per-item lookup: always yields null.
object DefaultItemKey : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * Lambda arity one; callers treat null as having no key.
     */
    override fun invoke(value: Any?): Any? = null
}
