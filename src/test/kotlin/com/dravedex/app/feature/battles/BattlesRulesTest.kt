/*
 * Checks the battles helpers under Robolectric. ContestClock gives the offset, and
 * contestStatusText gives one line per contest status. ContestReminder's toggle schedules a daily
 * alarm at BattleCountdown's next start, the receiver posts the notification, and turning the
 * toggle off cancels the alarm.
 */
package com.dravedex.app.feature.battles

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import com.dravedex.app.feature.home.BattleCountdown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Instant

/** The contest clock and status lines, and the 8 PM reminder's alarm and notification. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BattlesRulesTest {
    @Test
    fun clockOffsetAndStatusLines() {
        // The offset is server time minus device time: 10,000 − 15,000 = −5,000 ms.
        assertEquals(-5_000L, ContestClock.offset(serverNow = 10_000, nowMs = 15_000))
        val c = Contest(status = "upcoming", startMs = 3_600_000, endMs = 7_200_000)
        // An upcoming contest starting 3,600,000 ms after now shows as exactly one hour, with
        // two-digit minutes.
        assertEquals("Starts in 1h 00m", contestStatusText(c, 0))
        // A live contest with 582,000 ms left shows as 9m 42s.
        assertEquals("Live now · ends in 9m 42s", contestStatusText(c.copy(status = "live"), 7_200_000 - 582_000))
        assertEquals("Ended · the next contest is tomorrow at 8 PM", contestStatusText(c.copy(status = "ended"), 8_000_000))
    }

    @Test
    fun reminderSchedulesTheDailyAlarmNotifiesAndCancels() {
        val ctx: Context = ApplicationProvider.getApplicationContext()
        val alarms = shadowOf(ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        ContestReminder.setEnabled(ctx, true)
        // The !! fails the test here if enabling the reminder scheduled nothing.
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertTrue(ContestReminder.isEnabled(ctx))
        assertEquals(BattleCountdown.nextStart(Instant.now()).toInstant().toEpochMilli(), alarm.triggerAtMs)
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.intervalMs)

        // The receiver is called directly with an empty intent; it must post exactly one
        // notification with this title.
        ContestReminderReceiver().onReceive(ctx, Intent())
        val posted = shadowOf(ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(listOf("CodeBattle starts now"), posted.map { shadowOf(it).contentTitle })

        ContestReminder.setEnabled(ctx, false)
        assertFalse(ContestReminder.isEnabled(ctx))
        // Turning the reminder off clears the flag and also removes the pending alarm.
        assertNull(alarms.peekNextScheduledAlarm())
    }
}
