package dalveza.portfolio.server.dto;

/**
 * Status information for backup or restore of system databases.
 */
public class BackupRestoreStatus
{
	/**
	 * Backup states run PREFLIGHT, SHUTTING_DOWN, BACKING_UP, RESTARTING, then COMPLETE, FAILED or
	 * CANCELLED. Restore has no preflight or cancelled state. NONE means no operation.
	 */
	public enum BackupRestoreState
	{
		BACKUP_PREFLIGHT,
		BACKUP_SHUTTING_DOWN_SERVER,
		BACKUP_BACKING_UP_DATA,
		BACKUP_RESTARTING_SERVER,
		BACKUP_COMPLETE,
		BACKUP_FAILED,
		BACKUP_CANCELLED,
		RESTORE_SHUTTING_DOWN_SERVER,
		RESTORE_RESTORE_DATA,
		RESTORE_RESTARTING_SERVER,
		RESTORE_COMPLETE,
		RESTORE_FAILED,
		NONE
	};

	/*
	 * Date of last complete backup or restore.
	 */
	private String lastCompleteDate;

	/*
	 * Fault code for error during backup/restore
	 */
	private int faultCode;

	/*
	 * Current backup/restore operation
	 */
	private BackupRestoreState currentOperationState;

	/*
	 * Space required for restore
	 */
	private long spaceRequired;

	/*
	 * Space available for restore
	 */
	private long spaceAvailable;

	/**
	 * Kept as a string, so the date format is whatever the producer wrote.
	 */
	public String getLastCompleteDate()
	{
		return lastCompleteDate;
	}

	public void setLastCompleteDate(String lastCompleteDate)
	{
		this.lastCompleteDate = lastCompleteDate;
	}

	/**
	 * Zero is the default when no fault was ever set.
	 */
	public int getFaultCode()
	{
		return faultCode;
	}

	public void setFaultCode(int faultCode)
	{
		this.faultCode = faultCode;
	}

	/**
	 * Null until set; it does not default to NONE.
	 */
	public BackupRestoreState getCurrentOperationState()
	{
		return currentOperationState;
	}

	public void setCurrentOperationState(BackupRestoreState currentOperationState)
	{
		this.currentOperationState = currentOperationState;
	}

	public long getSpaceRequired()
	{
		return spaceRequired;
	}

	public void setSpaceRequired(long spaceRequired)
	{
		this.spaceRequired = spaceRequired;
	}

	public long getSpaceAvailable()
	{
		return spaceAvailable;
	}

	public void setSpaceAvailable(long spaceAvailable)
	{
		this.spaceAvailable = spaceAvailable;
	}
}
