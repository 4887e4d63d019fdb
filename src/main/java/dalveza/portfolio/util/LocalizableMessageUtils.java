/*
 * Defines the string keys for status messages and their parameters, and turns a list of work
 * folder errors into LocalizableMessage objects. The one method walks the errors in order and maps
 * each recognized error to a message carrying the matching key. Only a low-disk-space message gets
 * a parameter: the minimum size in GB, added as a minGB attribute.
 */
package dalveza.portfolio.util;

import dalveza.esp.dto.Attribute;
import dalveza.esp.dto.LocalizableMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Tool to convert to LocalizableMessage.
 */
public class LocalizableMessageUtils
{
	/**
	 * Message keys handed to LocalizableMessage; within this class only the five work folder keys
	 * are used.
	 */
	public static final String MSG_StartupDriveSpaceUnderMinimum = "STATUS_MSG_STARTUP_DRIVE_SPACE_UNDER_MINIMUM";
	public static final String MSG_WorkFolderDoesNotExist = "STATUS_MSG_WORK_FOLDER_DOES_NOT_EXIST";
	public static final String MSG_WorkFolderNotWriteable = "STATUS_MSG_WORK_FOLDER_NOT_WRITEABLE";
	public static final String MSG_WorkFolderNotReadable = "STATUS_MSG_WORK_FOLDER_NOT_READABLE";
	public static final String MSG_WorkFolderNotSymlinkable = "STATUS_MSG_WORK_FOLDER_NOT_SYMLINKABLE";
	public static final String MSG_WorkFolderDiskSpaceLow = "STATUS_MSG_WORK_FOLDER_DISK_SPACE_LOW";
	public static final String MSG_WorkFolderCantGetStatus = "STATUS_MSG_WORK_FOLDER_CANT_GET_STATUS";
	public static final String MSG_ElasticsearchIndexStatusRed = "STATUS_MSG_ELASTICSEARCH_INDEX_STATUS_RED";
	public static final String MSG_ElasticsearchIndexUninitializedShards = "STATUS_MSG_ELASTICSEARCH_INDEX_UNINITIALIZED_SHARDS";
	public static final String MSG_ElasticsearchIndexNotAllShardsActive = "STATUS_MSG_ELASTICSEARCH_INDEX_NOT_ALL_SHARDS_ACTIVE";
	public static final String MSG_ElasticsearchCantGetStatus = "STATUS_MSG_ELASTICSEARCH_CANT_GET_STATUS";
	public static final String MSG_CantGetErrorsFromServer = "STATUS_MSG_CANT_GET_ERRORS_FROM_SERVER";
	public static final String MSG_VaultFolderNotFound = "VaultFolderNotFound";
	public static final String MSG_StartupFailure = "startupFailure";
	public static final String MSG_CantGetServerHealth = "STATUS_MSG_CANT_GET_SERVER_HEALTH";
	public static final String MSG_NativeAgentNotRunning = "STATUS_MSG_NATIVE_AGENT_NOT_RUNNING";
	public static final String MSG_SystemMemoryBelowRequirements = "STATUS_MSG_SYSTEM_MEMORY_BELOW_REQUIREMENTS";
	public static final String MSG_SystemMemoryPossiblyInaccurate = "STATUS_MSG_SYSTEM_MEMORY_POSSIBLY_INACCURATE";
	/**
	 * Attribute names for message parameters; only PARAM_minGB is used in this class.
	 */
	public static final String PARAM_indexName = "indexName";
	public static final String PARAM_path = "path";
	public static final String PARAM_reason = "reason";
	public static final String PARAM_minGB = "minGB";
	public static final String PARAM_value = "value";

	/**
	 * Converts work folder errors from FolderUtils to localizable messages.
	 * @param errors
	 * @return the messages, one per recognized error.
	 */
	public static List<LocalizableMessage> workFolderErrorsToLocalizedMessages(List<FolderUtils.WorkFolderError> errors, long minimumDiskSpaceForWorkFolderGB) {
		// Output keeps input order, and each duplicate error adds its own message; an empty list
		// gives an empty result, while a null list or null element throws NullPointerException.
		List<LocalizableMessage> result = new ArrayList<LocalizableMessage>();
		for(FolderUtils.WorkFolderError error : errors) {
			// An error value without a case here adds nothing, since there is no default branch,
			// so the result can be shorter than the input.
			switch(error) {
				case notADirectory:
					result.add(new LocalizableMessage( MSG_WorkFolderDoesNotExist ));
					break;
				case notWriteable:
					result.add(new LocalizableMessage( MSG_WorkFolderNotWriteable ));
					break;
				case notReadable:
					result.add(new LocalizableMessage( MSG_WorkFolderNotReadable ));
					break;
				case notSymLinkable:
					result.add(new LocalizableMessage( MSG_WorkFolderNotSymlinkable ));
					break;
				case diskSpaceLow:
					// The minimum is passed as decimal text, for example 20 becomes the attribute
					// minGB="20".
					result.add(new LocalizableMessage( MSG_WorkFolderDiskSpaceLow , 
							new Attribute( PARAM_minGB , String.valueOf( minimumDiskSpaceForWorkFolderGB ) ) ));
					break;
			}
		}
		return result;
	}
}
