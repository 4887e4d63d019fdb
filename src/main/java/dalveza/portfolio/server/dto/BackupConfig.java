/*
 * Holds backup settings as a bean of getters and setters, and converts the schedule between a cron
 * string and a 12-hour time string plus seven day-of-week flags. applyCronExpression reads a cron
 * string into backupScheduledTime and the day flags, and deriveCronExpression builds a cron string
 * back from them. The two methods share the time format "hh:mm:AM" or "hh:mm:PM". Only the minute,
 * hour and day-of-week cron fields carry data; the other fields written are fixed.
 */
package dalveza.portfolio.server.dto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains settings regarding the backup configuration for portfolio.
 */
public class BackupConfig
{
	private static final Logger log = LoggerFactory.getLogger(BackupConfig.class);

	private String mostRecentBackupFilename;
	private String nextScheduledBackup;
	private String defaultBackupsDirectory;
	private String backupsDirectory;
	/**
	 * Number of backups to keep; starts at 1.
	 */
	private int backupsRetainCount = 1;
	private boolean areBackupsScheduled = false;
	/**
	 * Time of day as two-digit hour, two-digit minute and AM or PM joined by colons; a null value
	 * makes deriveCronExpression return null.
	 */
	private String backupScheduledTime;
	/**
	 * One flag per weekday; deriveCronExpression needs at least one to be true.
	 */
	private boolean areBackupsScheduledSunday = false;
	private boolean areBackupsScheduledMonday = false;
	private boolean areBackupsScheduledTuesday = false;
	private boolean areBackupsScheduledWednesday = false;
	private boolean areBackupsScheduledThursday = false;
	private boolean areBackupsScheduledFriday = false;
	private boolean areBackupsScheduledSaturday = false;
	private boolean isEmailNotificationEnabled = false;

	/*
	 * Maximum number of backups we will allow to be retained
	 */
	public static final int MAX_BACKUP_RETAIN_COUNT = 10;

	public String getMostRecentBackupFilename()
	{
		return mostRecentBackupFilename;
	}

	public void setMostRecentBackupFilename(String mostRecentBackupFilename)
	{
		this.mostRecentBackupFilename = mostRecentBackupFilename;
	}

	public String getNextScheduledBackup()
	{
		return nextScheduledBackup;
	}

	public void setNextScheduledBackup(String nextScheduledBackup)
	{
		this.nextScheduledBackup = nextScheduledBackup;
	}

	public String getBackupsDirectory()
	{
		return backupsDirectory;
	}

	public void setBackupsDirectory(String backupsDirectory)
	{
		this.backupsDirectory = backupsDirectory;
	}

	public int getBackupsRetainCount()
	{
		return backupsRetainCount;
	}

	public void setBackupsRetainCount(int backupsRetainCount)
	{
		this.backupsRetainCount = backupsRetainCount;
	}

	public boolean isAreBackupsScheduled()
	{
		return areBackupsScheduled;
	}

	public void setAreBackupsScheduled(boolean areBackupsScheduled)
	{
		this.areBackupsScheduled = areBackupsScheduled;
	}

	public String getBackupScheduledTime()
	{
		return backupScheduledTime;
	}

	public void setBackupScheduledTime(String backupScheduledTime)
	{
		this.backupScheduledTime = backupScheduledTime;
	}

	public boolean isAreBackupsScheduledSunday()
	{
		return areBackupsScheduledSunday;
	}

	public void setAreBackupsScheduledSunday(boolean areBackupsScheduledSunday)
	{
		this.areBackupsScheduledSunday = areBackupsScheduledSunday;
	}

	public boolean isAreBackupsScheduledMonday()
	{
		return areBackupsScheduledMonday;
	}

	public void setAreBackupsScheduledMonday(boolean areBackupsScheduledMonday)
	{
		this.areBackupsScheduledMonday = areBackupsScheduledMonday;
	}

	public boolean isAreBackupsScheduledTuesday()
	{
		return areBackupsScheduledTuesday;
	}

	public void setAreBackupsScheduledTuesday(boolean areBackupsScheduledTuesday)
	{
		this.areBackupsScheduledTuesday = areBackupsScheduledTuesday;
	}

	public boolean isAreBackupsScheduledWednesday()
	{
		return areBackupsScheduledWednesday;
	}

	public void setAreBackupsScheduledWednesday(boolean areBackupsScheduledWednesday)
	{
		this.areBackupsScheduledWednesday = areBackupsScheduledWednesday;
	}

	public boolean isAreBackupsScheduledThursday()
	{
		return areBackupsScheduledThursday;
	}

	public void setAreBackupsScheduledThursday(boolean areBackupsScheduledThursday)
	{
		this.areBackupsScheduledThursday = areBackupsScheduledThursday;
	}

	public boolean isAreBackupsScheduledFriday()
	{
		return areBackupsScheduledFriday;
	}

	public void setAreBackupsScheduledFriday(boolean areBackupsScheduledFriday)
	{
		this.areBackupsScheduledFriday = areBackupsScheduledFriday;
	}

	public boolean isAreBackupsScheduledSaturday()
	{
		return areBackupsScheduledSaturday;
	}

	public void setAreBackupsScheduledSaturday(boolean areBackupsScheduledSaturday)
	{
		this.areBackupsScheduledSaturday = areBackupsScheduledSaturday;
	}

	public String getDefaultBackupsDirectory()
	{
		return defaultBackupsDirectory;
	}

	public void setDefaultBackupsDirectory(String defaultBackupsDirectory)
	{
		this.defaultBackupsDirectory = defaultBackupsDirectory;
	}

	public boolean isIsEmailNotificationEnabled()
	{
		return isEmailNotificationEnabled;
	}

	public void setIsEmailNotificationEnabled(boolean isEmailNotificationEnabled)
	{
		this.isEmailNotificationEnabled = isEmailNotificationEnabled;
	}

	/**
	 * Reads field 1 as minutes, field 2 as hours and field 5 as a comma-separated day list. A null
	 * schedule changes nothing. The string needs at least six space-separated fields and a numeric
	 * hour and minute, or the array access or Integer.parseInt throws.
	 */
	public void applyCronExpression(String schedule)
	{
		if (null == schedule)
			return;

		/*
		 * Cron Format: Seconds Minutes Hours DayOfMonth Month DayOfWeek Spec: Optional (Year)
		 * 
		 * 0 0 12 ? * * * -- run at 12:00 noon daily
		 * 
		 * 0 0 12 ? * WED,FRI * -- run at 12:00 noon on Wed. and Friday each week
		 */

		String[] cronExpression = schedule.split(" ");

		// Get backup time
		String hour = cronExpression[2];
		String minutes = cronExpression[1];

		// Hours 12 to 23 become PM, and 13 to 23 also drop by 12; hours 0 to 11 stay AM unchanged,
		// so hour 0 is written as 00. Example: "0 30 14 ? * MON,WED *" gives hour 14, which
		// becomes 2 PM and the time "02:30:PM".
		String period = "AM";

		int h = Integer.parseInt(hour);
		if (h >= 12)
		{
			period = "PM";
			if (h > 12)
				h -= 12;
		}

		// Both parts are padded to two digits, so minute "5" becomes "05".
		setBackupScheduledTime(String.format("%02d", h) + ":" + String.format("%02d", Integer.parseInt(minutes)) + ":" + period);

		// Get scheduled days
		String daysOfWeek = cronExpression[5];

		// Names must match the upper-case three-letter tokens exactly; "*" or "mon" sets no flag.
		// Flags are only set to true here, so days not listed keep their earlier value.
		String[] days = daysOfWeek.split(",");

		for (String day : days)
		{
			switch (day)
			{
				case "SUN":
					setAreBackupsScheduledSunday(true);
					break;
				case "MON":
					setAreBackupsScheduledMonday(true);
					break;
				case "TUE":
					setAreBackupsScheduledTuesday(true);
					break;
				case "WED":
					setAreBackupsScheduledWednesday(true);
					break;
				case "THU":
					setAreBackupsScheduledThursday(true);
					break;
				case "FRI":
					setAreBackupsScheduledFriday(true);
					break;
				case "SAT":
					setAreBackupsScheduledSaturday(true);
					break;
			}
		}
	}

	/**
	 * Returns null when the time is null or no day is set. The time must split on colons into
	 * hour, minute and period; the minute text is copied as it is. The result has six fields.
	 * Example: "02:30:PM" with Monday and Wednesday set gives "0 30 14 ? * MON,WED".
	 */
	public String deriveCronExpression()
	{
		/*
		 * Cron Format: Seconds Minutes Hours DayOfMonth Month DayOfWeek Spec: Optional (Year)
		 * 
		 * 0 0 12 ? * * * -- run at 12:00 noon daily
		 * 
		 * 0 0 12 ? * WED,FRI * -- run at 12:00 noon on Wed. and Friday each week
		 */

		if (null == getBackupScheduledTime())
			return null;

		boolean anyDaySet = (isAreBackupsScheduledSunday() || isAreBackupsScheduledMonday() || isAreBackupsScheduledTuesday() || isAreBackupsScheduledWednesday()
				|| isAreBackupsScheduledThursday() || isAreBackupsScheduledFriday() || isAreBackupsScheduledSaturday());

		if (!anyDaySet)
			return null;

		StringBuilder result = new StringBuilder();

		// Get scheduled time
		String[] timeParts = getBackupScheduledTime().split(":");
		String hour = timeParts[0];
		String minute = timeParts[1];
		String period = timeParts[2];

		// An AM period maps 12 to 0; any other period counts as PM and adds 12 unless the hour is
		// 12. So "12:00:AM" gives 0 and "07:00:PM" gives 19.
		int h = Integer.parseInt(hour);
		if ("AM".equalsIgnoreCase(period))
		{
			if (12 == h)
				h = 0;
		}
		else
		{
			if (12 != h)
				h += 12;
		}

		// Seconds
		result.append("0 ");
		// Minutes
		result.append(minute + " ");
		// Hours
		result.append(h + " ");
		// Day of month
		result.append("? ");
		// Month
		result.append("* ");

		// Day of week
		StringBuilder days = new StringBuilder();
		// Days are always listed Sunday to Saturday, with a comma before each name except the
		// first.
		if (isAreBackupsScheduledSunday())
			days.append("SUN");
		if (isAreBackupsScheduledMonday())
		{
			if (0 < days.length())
				days.append(",");
			days.append("MON");
		}
		if (isAreBackupsScheduledTuesday())
		{
			if (0 < days.length())
				days.append(",");
			days.append("TUE");
		}
		if (isAreBackupsScheduledWednesday())
		{
			if (0 < days.length())
				days.append(",");
			days.append("WED");
		}
		if (isAreBackupsScheduledThursday())
		{
			if (0 < days.length())
				days.append(",");
			days.append("THU");
		}
		if (isAreBackupsScheduledFriday())
		{
			if (0 < days.length())
				days.append(",");
			days.append("FRI");
		}
		if (isAreBackupsScheduledSaturday())
		{
			if (0 < days.length())
				days.append(",");
			days.append("SAT");
		}
		result.append(days.toString());

		return result.toString();
	}
}
