/*
 * Checks how WatchFolder turns its sync option, frequency and start time into legacy numeric
 * values, and how it reads them back. The folder helper fixes the frequency at 3600 and the start
 * at 7200, so each assertion shows which of these a legacy getter keeps or replaces for each
 * option. The second test feeds legacy triples into updateFromLegacyValues on one reused folder.
 */
package dalveza.portfolio.server.dto;

import junit.framework.TestCase;

public class WatchFolderTest extends TestCase {
    private static WatchFolder folder(SyncOptions sync) {
        WatchFolder wf = new WatchFolder();
        wf.setSynchronize(sync);
        wf.setSyncFrequencyInSeconds(3600);
        wf.setSyncStartTimeInSecondsFromMidnight(7200);
        return wf;
    }

    public void testLegacyValues() {
        // The sentinels asserted here are -2 for change-driven sync and -1 for manual or no
        // option, and a fixed daily time reports a frequency of 86400. onSchedule passes 3600
        // through, but its start time reads -1.
        assertEquals(-2, folder(SyncOptions.whenChangesAreFound).legacySyncFrequencyInSeconds());
        assertEquals(3600, folder(SyncOptions.onSchedule).legacySyncFrequencyInSeconds());
        assertEquals(-1, folder(SyncOptions.onSchedule).legacySyncStartTimeInSecondsFromMidnight());
        assertEquals(86400, folder(SyncOptions.atSpecificTime).legacySyncFrequencyInSeconds());
        assertEquals(7200, folder(SyncOptions.atSpecificTime).legacySyncStartTimeInSecondsFromMidnight());
        assertEquals(-1, folder(SyncOptions.manual).legacySyncFrequencyInSeconds());
        assertEquals(-1, folder(null).legacySyncFrequencyInSeconds());
        assertEquals(1, WatchFolder.makeDefaultWatchFolder("/w").legacyScanFrequency());
    }

    public void testUpdateFromLegacyValues() {
        WatchFolder wf = new WatchFolder();
        // A third argument of 1 turns continuous scanning on and 0 turns it off; the later calls
        // pass -1 where scanning is not checked.
        wf.updateFromLegacyValues(-2, -1, 1);
        assertEquals(SyncOptions.whenChangesAreFound, wf.getSynchronize());
        assertTrue(wf.getScanContinuouslyForChanges());

        wf.updateFromLegacyValues(-1, -1, 0);
        assertEquals(SyncOptions.manual, wf.getSynchronize());
        assertFalse(wf.getScanContinuouslyForChanges());

        // A day-long frequency with a real start time maps to atSpecificTime; the next call, with
        // a start of -1, turns the same frequency into onSchedule.
        wf.updateFromLegacyValues(86400, 7200, -1);
        assertEquals(SyncOptions.atSpecificTime, wf.getSynchronize());
        assertEquals(86400, wf.getSyncFrequencyInSeconds());
        assertEquals(7200, wf.getSyncStartTimeInSecondsFromMidnight());
        assertEquals(7200, wf.legacySyncStartTimeInSecondsFromMidnight());

        wf.updateFromLegacyValues(86400, -1, -1);
        assertEquals(SyncOptions.onSchedule, wf.getSynchronize());
    }
}
