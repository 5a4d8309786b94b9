package com.dravedex.app.feature.ai

// Default per-item lookup: always yields null.
object DefaultItemKey : kotlin.jvm.internal.Lambda<Any?>(1), kotlin.jvm.functions.Function1<Any?, Any?> {
    /**
     * Lambda arity one; callers treat null as having no key.
     */
    override fun invoke(value: Any?): Any? = null
}
