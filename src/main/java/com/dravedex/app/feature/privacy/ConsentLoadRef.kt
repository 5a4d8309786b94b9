/*
 * Wraps ConsentViewModel.load as a no-argument function object bound to one receiver.
 */
package com.dravedex.app.feature.privacy

internal class ConsentLoadRef(private val receiver: ConsentViewModel) : Function0<Unit> {
    override fun invoke() { receiver.load() }
}
