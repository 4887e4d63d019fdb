/*
 * Holds one watched folder's settings: id, path, sync mode with its frequency and start time,
 * removal of missing items, cataloging options and a status code. The legacy* methods fold the
 * sync mode, frequency, start time and scan flag into three integers, and updateFromLegacyValues
 * reads such integers back into the fields. equals compares every setting except the status. Two
 * static factories build the fixed vault entry and a default folder that scans continuously and
 * syncs when changes are found.
 */
package dalveza.portfolio.server.dto;

public class WatchFolder {
	
	private static int ONE_DAY_IN_SECONDS = 86400;

	/**
	 * Legacy sentinels, which updateFromLegacyValues tests before it treats a frequency as a plain
	 * schedule.
	 */
	private static int LEGACY_SYNC_MANUAL = -1;
	private static int LEGACY_START_TIME_IGNORE = -1;
	private static int LEGACY_SYNC_ON_CHANGES_FOUND = -2;

	public enum DetailType {
		ItemsBeingAdded, ItemsBeingUpdated, CurrentOperation, CatalogPreset
	};

	protected String watchFolderId;
	protected String path;
	protected boolean scanContinuouslyForChanges;
	protected SyncOptions synchronize;
	protected int syncFrequencyInSeconds;
	protected int syncStartTimeInSecondsFromMidnight;
	protected boolean removeMissingItems;
	protected String catalogingOptionsId;
	protected int currentStatus;

	public String getWatchFolderId() {
		return watchFolderId;
	}

	public void setWatchFolderId(String watchFolderId) {
		this.watchFolderId = watchFolderId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public SyncOptions getSynchronize() {
		return synchronize;
	}

	public void setSynchronize(SyncOptions synchronize) {
		this.synchronize = synchronize;
	}

	public int getSyncFrequencyInSeconds() {
		return syncFrequencyInSeconds;
	}

	public void setSyncFrequencyInSeconds(int syncFrequencyInSeconds) {
		this.syncFrequencyInSeconds = syncFrequencyInSeconds;
	}

	public Boolean getScanContinuouslyForChanges() {
		return scanContinuouslyForChanges;
	}

	/**
	 * Takes a Boolean but stores a primitive, so passing null throws NullPointerException while
	 * unboxing.
	 */
	public void setScanContinuouslyForChanges(Boolean scanContinuouslyForChanges) {
		this.scanContinuouslyForChanges = scanContinuouslyForChanges;
	}

	public int getSyncStartTimeInSecondsFromMidnight() {
		return syncStartTimeInSecondsFromMidnight;
	}

	public void setSyncStartTimeInSecondsFromMidnight(int syncStartTimeInSecondsFromMidnight) {
		this.syncStartTimeInSecondsFromMidnight = syncStartTimeInSecondsFromMidnight;
	}

	public boolean getRemoveMissingItems() {
		return removeMissingItems;
	}

	public void setRemoveMissingItems(boolean removeMissingItems) {
		this.removeMissingItems = removeMissingItems;
	}

	public String getCatalogingOptionsId() {
		// Null and the empty string both come back as "0", the same id that makeDefaultWatchFolder
		// sets.
		return (catalogingOptionsId != null && !catalogingOptionsId.equals("")) ? catalogingOptionsId : "0";
	}

	public void setCatalogingOptionsId(String catalogingOptionsId) {
		this.catalogingOptionsId = catalogingOptionsId;
	}

	public int getCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}

	/**
	 * A null synchronize passes through every branch and yields LEGACY_SYNC_MANUAL, as manual
	 * does. onSchedule with 3600 stored yields 3600, and atSpecificTime yields 86400 whatever
	 * frequency is stored.
	 */
	public int legacySyncFrequencyInSeconds() {
		int syncFrequency = LEGACY_SYNC_MANUAL;

		if (getSynchronize() == SyncOptions.whenChangesAreFound) {
			syncFrequency = LEGACY_SYNC_ON_CHANGES_FOUND;
		} else if (getSynchronize() == SyncOptions.onSchedule) {
			syncFrequency = getSyncFrequencyInSeconds();
		} else if (getSynchronize() == SyncOptions.atSpecificTime) {
			syncFrequency = ONE_DAY_IN_SECONDS;
		}

		return syncFrequency;
	}

	/**
	 * For any mode but atSpecificTime the stored start time is hidden, so onSchedule with 500
	 * stored still reports -1.
	 */
	public int legacySyncStartTimeInSecondsFromMidnight() {
		int syncStartTime = LEGACY_START_TIME_IGNORE;

		if (getSynchronize() == SyncOptions.atSpecificTime) {
			syncStartTime = getSyncStartTimeInSecondsFromMidnight();
		}

		return syncStartTime;
	}

	/**
	 * updateFromLegacyValues maps only 1 back to true.
	 */
	public int legacyScanFrequency() {
		return getScanContinuouslyForChanges() ? 1 : -1;
	}

	/**
	 * Inverse of the legacy getters: 86400 with a start time other than -1 becomes atSpecificTime,
	 * and 86400 or any other positive value without one becomes onSchedule.
	 */
	public void updateFromLegacyValues(int legacySyncFrequency, int legacyStartTime, int legacyScanFrequency) {
		// Frequency and start time are stored raw whatever option is chosen. For example, (3600,
		// 500, 0) gives onSchedule, 3600 seconds, a stored start time of 500 that the legacy
		// getter hides, and no continuous scan.
		int syncFrequency = legacySyncFrequency;
		int syncStartTime = legacyStartTime;
		SyncOptions options = SyncOptions.manual;

		if (legacySyncFrequency == LEGACY_SYNC_ON_CHANGES_FOUND) {
			options = SyncOptions.whenChangesAreFound;
		} else if (legacySyncFrequency == LEGACY_SYNC_MANUAL) {
			options = SyncOptions.manual;
		} else if (legacySyncFrequency == ONE_DAY_IN_SECONDS && legacyStartTime != LEGACY_START_TIME_IGNORE) {
			options = SyncOptions.atSpecificTime;
		} else {
			options = SyncOptions.onSchedule;
		}

		setSyncFrequencyInSeconds(syncFrequency);
		setSyncStartTimeInSecondsFromMidnight(syncStartTime);
		setSynchronize(options);
		setScanContinuouslyForChanges(legacyScanFrequency == 1 ? true : false);
	}

	private boolean stringsEqual(String s1, String s2) {
		return (s1 == null && s2 == null) || (s1 != null && s1.equals(s2));
	}

	/**
	 * A null path equals only a null path. currentStatus is not compared. hashCode is not
	 * overridden, so equal instances can land in different hash buckets.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (this == o) {
			result = true;
		} else if (o instanceof WatchFolder) {
			WatchFolder other = (WatchFolder) o;
			// Compares the raw catalogingOptionsId field, so null and "" differ here although
			// getCatalogingOptionsId returns "0" for both.
			result = this.removeMissingItems == other.removeMissingItems
					&& this.scanContinuouslyForChanges == other.scanContinuouslyForChanges
					&& stringsEqual(catalogingOptionsId, other.catalogingOptionsId) && stringsEqual(path, other.path)
					&& syncFrequencyInSeconds == other.syncFrequencyInSeconds
					&& syncStartTimeInSecondsFromMidnight == other.syncStartTimeInSecondsFromMidnight
					&& synchronize == other.synchronize && stringsEqual(watchFolderId, other.watchFolderId);
		}

		return result;
	}

	@Override
	public String toString() {
		// Leaves out the continuous-scan flag, the cataloging options id and the status.
		return new StringBuilder().append("id=").append(watchFolderId).append(", path=").append(path)
				.append(", synchronize=").append(synchronize).append(", removeMissingItems=").append(removeMissingItems)
				.append(", syncFrequencyInSeconds=").append(syncFrequencyInSeconds)
				.append(", syncStartTimeInSecondsFromMidnight=").append(syncStartTimeInSecondsFromMidnight).toString();
	}

	public static final String VAULT_FOLDER_ID = "989898989";
	
	/**
	 * Sets only the path ":", the fixed vault id and status 0. synchronize stays null, so the
	 * legacy getters report manual sync, no start time and no scanning.
	 */
	public static WatchFolder makeVaultFolder(String catalogName) {
		WatchFolder wf = new WatchFolder();
		wf.setPath(":");
		wf.setWatchFolderId(VAULT_FOLDER_ID);
		wf.setCurrentStatus(0);
		return wf;
	}

	/**
	 * For whenChangesAreFound the legacy getters ignore the zeroed frequency and start time,
	 * reporting -2, -1 and, for the scan flag, 1.
	 */
	public static WatchFolder makeDefaultWatchFolder(String path) {
		WatchFolder wf = new WatchFolder();
		wf.setPath(path);
		wf.setScanContinuouslyForChanges(true);
		wf.setSynchronize(SyncOptions.whenChangesAreFound);
		wf.setSyncFrequencyInSeconds(0);
		wf.setSyncStartTimeInSecondsFromMidnight(0);
		wf.setRemoveMissingItems(false);
		wf.setCatalogingOptionsId("0");

		return wf;
	}
}
