/*
 * Wraps ProfileViewModel.load as a no-argument function object bound to one receiver.
 */
package com.dravedex.app.feature.privacy

internal class ProfileLoadRef(private val receiver: ProfileViewModel) : Function0<Unit> {
    override fun invoke() { receiver.load() }
}
