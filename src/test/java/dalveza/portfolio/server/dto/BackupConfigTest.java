/*
 * Checks that BackupConfig turns a weekly cron expression into a 12-hour time string plus one flag
 * per weekday, and builds the same expression back from those fields.
 */
package dalveza.portfolio.server.dto;

import junit.framework.TestCase;

public class BackupConfigTest extends TestCase {
    public void testCronToFieldsAndBack() {
        BackupConfig c = new BackupConfig();
        c.applyCronExpression("0 30 15 ? * WED,FRI");
        // Hour 15 becomes 03 with PM, and the hour is zero-padded to two digits in the time
        // string.
        assertEquals("03:30:PM", c.getBackupScheduledTime());
        assertTrue(c.isAreBackupsScheduledWednesday() && c.isAreBackupsScheduledFriday());
        assertFalse(c.isAreBackupsScheduledSunday() || c.isAreBackupsScheduledMonday() || c.isAreBackupsScheduledTuesday()
                || c.isAreBackupsScheduledThursday() || c.isAreBackupsScheduledSaturday());
        // Round trip: deriving from the parsed fields yields the input string unchanged.
        assertEquals("0 30 15 ? * WED,FRI", c.deriveCronExpression());
    }

    /** Hour 12 is noon (PM); 12 AM is hour 0. */
    public void testNoonAndMidnight() {
        BackupConfig c = new BackupConfig();
        c.applyCronExpression("0 5 12 ? * SUN,SAT");
        assertEquals("12:05:PM", c.getBackupScheduledTime());
        assertEquals("0 05 12 ? * SUN,SAT", c.deriveCronExpression());
        c.setBackupScheduledTime("12:00:AM");
        // Setting 12:00:AM maps the hour to 0, written unpadded, while the minute keeps two
        // digits.
        assertEquals("0 00 0 ? * SUN,SAT", c.deriveCronExpression());
    }

    public void testNoDayGivesNoCron() {
        BackupConfig c = new BackupConfig();
        c.setBackupScheduledTime("01:00:AM");
        // With a time set but no weekday flag, no expression is built and null comes back.
        assertNull(c.deriveCronExpression());
    }
}
