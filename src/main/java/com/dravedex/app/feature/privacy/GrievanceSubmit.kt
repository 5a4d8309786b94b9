/*
 * Sends the grievance form to the API. It reads each field's current value and builds the payload
 * through PrivacyLogic.grievanceRequest. It then writes the returned ticket id on success, or the
 * failure message into error.
 */
package com.dravedex.app.feature.privacy

import androidx.compose.runtime.MutableState
import com.dravedex.app.AppContainer
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.net.apiCall

internal suspend fun submitGrievance(
    account: String,
    name: MutableState<String>, email: MutableState<String>,
    phone: MutableState<String>, role: MutableState<String>,
    type: MutableState<String>, message: MutableState<String>,
    ticket: MutableState<String>, error: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    when (val r = apiCall {
        AppContainer.api.grievance(
            PrivacyLogic.grievanceRequest(
                name.value, email.value, phone.value, role.value, type.value, account, message.value,
            ),
        )
    }) {
        is ApiResult.Success -> ticket.value = r.value.ticketId
        is ApiResult.Failure -> error.value = r.message
    }
    // Runs after either branch, so busy is cleared whether the call succeeded or failed.
    busy.value = false
}
