/*
 * Checks the field rules of schedule records. A TaskRecord is built through its chained setters,
 * and a TimeRange is built the same way. check() returns one message for each broken rule, in the
 * order shown, and the record stamps its own localTime.
 */
package app.schedule

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IndexRecordTest {
    @Test
    fun recordsAreStampedAndCheckedAgainstTheirFields() {
        val task = TaskRecord().setId("n1").setPriority("Priority1").setOrder(1).setWordCount(12)
            .setSessionId("3").setBatchId("4").setIsCancel(false).setTimeToFinish(900)
        // All required fields are set to valid values, so there are no messages.
        assertEquals(emptyList<String>(), task.check())
        assertTrue((task.getValue("localTime") as String).matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))

        // A negative order falls outside the range 0 to Long.MAX_VALUE, and skipping setBatchId
        // leaves batchId missing.
        assertEquals(listOf("order -1 is not in 0..9223372036854775807", "batchId is required"),
            TaskRecord().setId("n1").setPriority("Priority1").setOrder(-1).setWordCount(12)
                .setSessionId("3").setIsCancel(false).setTimeToFinish(900).check())

        // Only end is set, so both other required fields are reported.
        assertEquals(listOf("start is required", "isOobe is required"), TimeRange().setEnd("18:00").check())
    }
}
