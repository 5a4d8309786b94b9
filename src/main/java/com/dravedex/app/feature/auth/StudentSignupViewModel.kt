package com.dravedex.app.feature.auth

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravedex.app.AppContainer
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.net.SessionRepository
import com.dravedex.app.core.net.models.SignupStudentOtpRequest
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.format.ResolverStyle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The steps of the student signup, stored in the SavedStateHandle by name. */
enum class SignupStep { Form, Otp, Success }

/**
 * Student signup: form, then OTP, then success.
 *  - Every form field is SavedStateHandle-backed so an OS process death mid-form
 *    does not wipe what was typed. Only the password lives in memory, never in
 *    the SavedStateHandle.
 *  - Validation covers the DOB, parent name/email for minors, the account
 *    purpose and the Privacy Notice acceptance.
 *  - `today` is injectable for deterministic DOB tests.
 */
class StudentSignupViewModel(
    private val handle: SavedStateHandle,
    private val session: SessionRepository = AppContainer.session,
    /** Reference date for DOB -> age; injectable so tests pin it. */
    private val today: () -> LocalDate = { LocalDate.now() },
) : ViewModel() {

    val step: StateFlow<SignupStep> =
        handle.getStateFlow(STEP, SignupStep.Form.name)
            .map { SignupStep.valueOf(it) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, SignupStep.valueOf(handle[STEP] ?: SignupStep.Form.name))

    // Form-entry fields live in SavedStateHandle so they survive process death.
    val name = handle.getStateFlow(NAME, "")
    val email = handle.getStateFlow(EMAIL, "")
    val dob = handle.getStateFlow(DOB, "")  // yyyy-MM-dd
    val parentName = handle.getStateFlow(PARENT_NAME, "")
    val parentEmail = handle.getStateFlow(PARENT_EMAIL, "")
    val purposes = handle.getStateFlow<ArrayList<String>>(PURPOSES, arrayListOf())
    val acceptNotice = handle.getStateFlow(ACCEPT, false)
    val schoolName = handle.getStateFlow(SCHOOL, "")
    val grade = handle.getStateFlow(GRADE, "")
    // The dial code defaults to "91" when nothing has been saved.
    val dial = handle.getStateFlow(DIAL, "91")
    val phone = handle.getStateFlow(PHONE, "")
    val code = handle.getStateFlow(CODE, "")
    // Whether the student counted as a minor when the code was sent (the server's
    // answer when it gives one); verify() uses it to decide if a password is needed.
    val minorAtOtp = handle.getStateFlow(MINOR_AT_OTP, false)
    // In memory only, never in the SavedStateHandle. Cleared after a successful verify().
    private val _password = MutableStateFlow("")
    val password = _password.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy = _busy.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error = _error.asStateFlow()
    private val _info = MutableStateFlow<String?>(null)
    val info = _info.asStateFlow()

    /** Age derived locally from DOB in whole years. */
    fun age(): Int? = ageFromDob(dob.value, today())

    fun setName(v: String) = handle.set(NAME, v.take(120))
    fun setEmail(v: String) = handle.set(EMAIL, v.take(160))
    fun setDob(v: String) {
        // The DOB is stored untrimmed and uncapped. Invalid text simply fails STRICT parsing
        // later. Clearing the error here hides a stale DOB message while the user retypes.
        handle.set(DOB, v)
        _error.value = null
    }
    fun setParentName(v: String) = handle.set(PARENT_NAME, v.take(120))
    fun setParentEmail(v: String) = handle.set(PARENT_EMAIL, v.take(160))
    fun togglePurpose(key: String) {
        // A fresh list is written back because the handle's StateFlow emits on `set`. Mutating the
        // held list in place would leave observers with stale contents. Toggling an existing key
        // removes it.
        val next = ArrayList(purposes.value)
        if (!next.remove(key)) next.add(key)
        handle.set(PURPOSES, next)
    }
    fun setAcceptNotice(v: Boolean) = handle.set(ACCEPT, v)
    fun setSchool(v: String) = handle.set(SCHOOL, v.take(160))
    fun setGrade(v: String) = handle.set(GRADE, v)
    fun setDial(v: String) = handle.set(DIAL, v)
    fun setPhone(v: String) = handle.set(PHONE, v.take(24))
    // Only digits are kept, at most 6, so pasted text like "12 34-56" becomes "123456".
    fun setCode(v: String) = handle.set(CODE, v.filter { it.isDigit() }.take(6))
    fun setPassword(v: String) {
        // Capping at 200 characters bounds the in-memory buffer against oversized pastes.
        _password.value = v.take(200) // bound the buffer
    }

    /** Returns from the OTP step to the (still-filled) Form for a corrected entry. */
    fun backToForm() {
        _error.value = null
        _info.value = null
        handle[STEP] = SignupStep.Form.name
    }

    /** Validate the form fields, then request the signup OTP. */
    fun sendCode(resend: Boolean = false) {
        // This blocks a second request while one is in flight, for example from a double tap or a
        // resend during a send.
        if (_busy.value) return
        val a = age()
        validateForm(name.value, email.value, a, parentName.value, parentEmail.value, purposes.value, acceptNotice.value)
            ?.let { _error.value = it; return }
        // The `!!` cannot throw: `validateForm` returns MSG_DOB when the age is null, so a
        // non-null age is guaranteed past that check.
        val minor = a!! < 18
        _error.value = null; _info.value = null; _busy.value = true
        viewModelScope.launch {
            val req = buildOtpRequest(name.value, email.value, schoolName.value, grade.value,
                dial.value, phone.value, dob.value, minor, parentName.value, parentEmail.value,
                purposes.value, acceptNotice.value)
            when (val r = session.requestStudentCode(req)) {
                is ApiResult.Success -> {
                    // Fall back to the locally computed age when the response
                    // carries no `minor`.
                    handle[MINOR_AT_OTP] = r.value.minor ?: minor
                    handle[STEP] = SignupStep.Otp.name
                    // Show the resend notice only when the caller asked for a resend.
                    if (resend) _info.value = "A new code is on its way."
                }
                is ApiResult.Failure -> _error.value = r.message
            }
            // This resets on both Success and Failure, so the form is never left locked after a
            // result arrives.
            _busy.value = false
        }
    }

    // Parent email and whether sending to it failed; set when the signup
    // awaits parent consent so the screen can show the consent dialog.
    private val _pendingParent = MutableStateFlow<Pair<String, Boolean>?>(null)
    val pendingParent = _pendingParent.asStateFlow()

    /** Verify the signup OTP and finish the signup. */
    fun verify() {
        // Same in-flight guard as in `sendCode`, so a double tap cannot submit the code twice.
        if (_busy.value) return
        if (code.value.isBlank()) {
            _error.value = "Enter the code we emailed you."; return
        }
        // Minors are verified on the code alone; adults must set a password.
        val minor = minorAtOtp.value
        // This uses the minor flag stored when the code was sent, which may be the server's
        // answer, rather than recomputing it from the DOB. A DOB edited after sending therefore
        // cannot change whether a password is required.
        if (!minor) passwordError(_password.value)?.let { _error.value = it; return }
        _error.value = null; _info.value = null; _busy.value = true
        viewModelScope.launch {
            val result = session.verifyStudentSignup(
                email = email.value.trim().lowercase(),
                code = code.value.trim(),
                password = if (minor) null else _password.value,
            )
            when (result) {
                is ApiResult.Success -> {
                    // Clear the held password, then route.
                    _password.value = ""
                    // While parent consent is pending, the step stays on Otp. Only the dialog
                    // state changes, and Success is never reached on this path.
                    if (result.value.pendingParentConsent) {
                        // Hand the parent email up so the screen can render
                        // the consent dialog.
                        _pendingParent.value =
                            (result.value.parentEmail ?: "") to result.value.emailFailed
                    } else {
                        handle[STEP] = SignupStep.Success.name
                    }
                }
                is ApiResult.Failure -> _error.value = result.message
            }
            _busy.value = false
        }
    }

    /** Called after dialog dismissal so the same VM can be reused. */
    fun consumePendingParent() { _pendingParent.value = null }

    companion object {
        private const val STEP = "step"
        private const val NAME = "name"
        private const val EMAIL = "email"
        private const val DOB = "dob"
        private const val PARENT_NAME = "parentName"
        private const val PARENT_EMAIL = "parentEmail"
        private const val PURPOSES = "purposes"
        private const val ACCEPT = "acceptNotice"
        private const val SCHOOL = "school"
        private const val GRADE = "grade"
        private const val DIAL = "dial"
        private const val PHONE = "phone"
        private const val CODE = "code"
        private const val MINOR_AT_OTP = "minorAtOtp"

        const val MIN_PASSWORD = 8

        const val MSG_DOB = "Please enter your date of birth."
        const val MSG_DOB_CHECK = "Please check the date of birth."
        const val MSG_PARENT = "You are under 18, so we need your parent or guardian's name and email. We will ask them to approve your account."
        const val MSG_PARENT_EMAIL = "Your parent or guardian's email looks invalid."
        const val MSG_PASSWORD = "Choose a password of at least $MIN_PASSWORD characters."
        const val MSG_NOTICE = "Please confirm you have read the Privacy Notice."
        const val MSG_ACCOUNT_PURPOSE = "Please tick \"Account & learning\" — it is needed to create an account."

        private val EMAIL_RE = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")
        // STRICT: impossible dates such as "2024-02-30" fail to parse.
        private val ISO = DateTimeFormatter.ofPattern("uuuu-MM-dd")
            .withResolverStyle(ResolverStyle.STRICT)

        /** Whole-years age from an ISO DOB, or null if unparseable or in the future. */
        fun ageFromDob(dob: String, today: LocalDate): Int? {
            val d = try {
                LocalDate.parse(dob, ISO)
            } catch (_: DateTimeParseException) { return null }
            if (d.isAfter(today)) return null
            // Worked example: a DOB of 2010-09-15 checked on 2024-09-14 gives 2024 - 2010 = 14.
            // The birthday has not come yet, so this drops to 13. On 2024-09-15 it stays 14.
            var age = today.year - d.year
            if (today.monthValue < d.monthValue ||
                (today.monthValue == d.monthValue && today.dayOfMonth < d.dayOfMonth)
            ) age -= 1
            return age
        }

        /** First failing rule's message, or null if the form may proceed. Order:
         *  identity/age, then parent for minors, then the account purpose, then
         *  the Privacy Notice acceptance. */
        fun validateForm(
            name: String, email: String, age: Int?,
            parentName: String, parentEmail: String,
            purposes: List<String>, acceptNotice: Boolean,
        ): String? {
            if (name.isBlank() || email.isBlank()) return "Name and email are required."
            // Both emails are trimmed before matching, mirroring the trimming applied when the
            // request is built.
            if (!EMAIL_RE.matches(email.trim())) return "That email looks invalid."
            if (age == null) return MSG_DOB
            // A parsed age under 4 is treated as a likely typo rather than a real student.
            if (age < 4) return MSG_DOB_CHECK
            // Minors return here, before the purpose and notice checks. `buildOtpRequest` also
            // sends empty purposes and `acceptNotice = false` for minors, so those fields are
            // never required of them.
            if (age < 18) {
                if (parentName.isBlank() || parentEmail.isBlank()) return MSG_PARENT
                if (!EMAIL_RE.matches(parentEmail.trim())) return MSG_PARENT_EMAIL
                return null
            }
            // "account" must be ticked for adults, and it is checked before the notice, so the
            // account message shows first.
            if ("account" !in purposes) return MSG_ACCOUNT_PURPOSE
            if (!acceptNotice) return MSG_NOTICE
            return null
        }

        /**
         * Only the length is checked here. Any content of at least MIN_PASSWORD characters passes.
         */
        fun passwordError(password: String): String? =
            if (password.length < MIN_PASSWORD) MSG_PASSWORD else null

        /** Assemble the signup request. Parent fields are only sent for minors;
         *  consent purposes and the notice acceptance only for adults. Emails
         *  are trimmed and lowercased. */
        fun buildOtpRequest(
            name: String, email: String, school: String, grade: String,
            dial: String, phone: String, dob: String = "", minor: Boolean = false,
            parentName: String = "", parentEmail: String = "",
            purposes: List<String> = emptyList(), acceptNotice: Boolean = false,
        ): SignupStudentOtpRequest {
            val digits = phone.filter { it.isDigit() }
            return SignupStudentOtpRequest(
                name = name.trim(),
                email = email.trim().lowercase(),
                phone = digits.takeIf { it.isNotEmpty() }?.let { "+$dial $it" },
                schoolName = school.trim().ifEmpty { null },
                grade = grade,
                dob = dob,
                parentName = if (minor) parentName.trim() else "",
                parentEmail = if (minor) parentEmail.trim().lowercase() else "",
                // Only known purposes, in their canonical order.
                purposes = if (minor) emptyList()
                    else SIGNUP_PURPOSES.map { it.key }.filter { it in purposes },
                acceptNotice = !minor && acceptNotice,
                registerIndependent = true,
            )
        }
    }
}
