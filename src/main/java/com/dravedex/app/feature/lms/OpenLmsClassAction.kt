/*
 * Navigates the held controller to the route that Routes.lmsClass builds from the class's classId.
 */
package com.dravedex.app.feature.lms

import androidx.navigation.NavController
import com.dravedex.app.core.nav.Routes

internal class OpenLmsClassAction(
        private val nav: NavController,
        private val c: LmsClass,
) : () -> Unit {
    override fun invoke() {
        nav.navigate(Routes.lmsClass(this.c.classId))
    }
}
