/*
 * Four sync triggers: manual, on found changes, scheduled, or timed.
 */
package dalveza.portfolio.server.dto;

public enum SyncOptions {
    manual, whenChangesAreFound, onSchedule, atSpecificTime;
}
