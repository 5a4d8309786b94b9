/*
 * Wraps ConsentViewModel.askParent as a no-argument function object bound to one receiver.
 */
package com.dravedex.app.feature.privacy

internal class ConsentAskParentRef(private val receiver: ConsentViewModel) : Function0<Unit> {
    override fun invoke() { receiver.askParent() }
}
