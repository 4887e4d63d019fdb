/*
 * Describes one task on a catalog: its name, ids, type and a list of name/value setting
 * attributes, plus enums for the values those settings take. setSettings keeps the attribute list
 * and a map keyed by setting in step, and applySettingsJSON also writes through it, so
 * valueForSetting sees the same data. Settings round-trip as a flat JSON object, filtered on the
 * way in by the type's valid settings. The remaining queries derive requirements from the type and
 * settings.
 */
package dalveza.portfolio.server.dto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Task {
    private static Logger log = LoggerFactory.getLogger(Task.class);
    public static final int CONSTRAINED_NAME_MAX_LENGTH = 100;

    public static enum Unit {
	pixels, inches, centimeters, millimeters;
    }

    public static enum ColorMode {
	RGB,
	CMYK,
	Grayscale;
    }

    public static enum OutputFileFormat {
	JPEG, TIFF, DNG, SID, AVI, FLV, MOV, MP4, MPG;
    }

    public static enum OutputDestination {
	sameFolder, replace;
    }

    public static enum RenameType {
	filename, text, numberFrom;
    }

    public enum DNGEmbedRawFile {
	embedRawFile("true"), //$NON-NLS-1$
	dontEmbedRawFile("false"); //$NON-NLS-1$

	String token;

	DNGEmbedRawFile(String s) {
	    this.token = s;
	}

	/**
	 * Returns "true" or "false" rather than the constant name, so valueOf on that text throws; use
	 * name() to get the constant back.
	 */
	public String toString() {
	    return token;
	}
    }

    public enum WatermarkType {
	/**
	 * Only text maps to "true"; image and metadata share "false", so the token cannot tell those
	 * two apart.
	 */
	text("true"), //$NON-NLS-1$
	image("false"), //$NON-NLS-1$
	metadata("false"); //$NON-NLS-1$

	String token;

	WatermarkType(String t) {
	    token = t;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
	    return token;
	}
    }

    public enum WatermarkPosition {
	/**
	 * center yields "true"; every other position yields "false".
	 */
	center("true"), //$NON-NLS-1$
	fit("false"), //$NON-NLS-1$

	topLeft("false"), //$NON-NLS-1$
	topRight("false"), //$NON-NLS-1$

	bottomLeft("false"), //$NON-NLS-1$
	bottomRight("false"); //$NON-NLS-1$

	String token;

	WatermarkPosition(String t) {
	    token = t;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
	    return token;
	}
    }

    public enum AddToCatalog {
	addToCatalog("true"), //$NON-NLS-1$
	dontAddToCatalog("false"); //$NON-NLS-1$

	String token;

	AddToCatalog(String s) {
	    this.token = s;
	}

	public String toString() {
	    return token;
	}
    }

    public enum CompressionType {
	None, Zip, JPEG, LZW
    }

    public enum DngJpegPreviewType {
	None, Medium, Large
    }

    public enum DngCameraRawVersion {
	FiveFourPlus("5-4-plus"), //$NON-NLS-1$
	FourSixPlus("4-6-plus"), //$NON-NLS-1$
	FourOnePlus("4-1-plus"), //$NON-NLS-1$
	TwoFourPlus("2-4-plus"); //$NON-NLS-1$

	String token;

	DngCameraRawVersion(String s) {
	    this.token = s;
	}

	public String toString() {
	    return token;
	}
    }

    public enum ResizeType {
	percent, fitWithin, expandCrop
    }

    private String name;
    private String catalogId;
    private String taskId;
    private TaskType type;
    private List<Attribute> settings = new ArrayList<Attribute>();
    /**
     * Rebuilt on each setSettings call; for a repeated name the later attribute's value wins here,
     * while the list keeps both.
     */
    private Map<TaskSetting, String> settingsByName = new HashMap<TaskSetting, String>();

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public TaskType getType() {
	return type;
    }

    public void setType(TaskType type) {
	this.type = type;
    }

    public Attribute[] getSettings() {
	if (null == settings) {
	    return null;
	}
	return settings.toArray(new Attribute[0]);
    }

    /**
     * A null array resets both structures to empty. Otherwise the list wraps the given array at a
     * fixed size, so later writes to that array show through it, and each attribute name must
     * resolve through TaskSetting.valueOf.
     */
    public void setSettings(Attribute[] settings) {
	if (null == settings) {
	    this.settings = new ArrayList<Attribute>();
	    this.settingsByName = new HashMap<TaskSetting, String>();
	} else {
	    this.settings = Arrays.asList(settings);
	    this.settingsByName = new HashMap<TaskSetting, String>();
	    for (Attribute a : this.settings) {
		settingsByName.put(TaskSetting.valueOf(a.getName()), a.getValue());
	    }
	}
    }

    public String getCatalogId() {
	return catalogId;
    }

    public void setCatalogId(String catalogId) {
	this.catalogId = catalogId;
    }

    @XmlElement(required = true, nillable = true)
    public String getTaskId() {
	return taskId;
    }

    public void setTaskId(String taskId) {
	this.taskId = taskId;
    }

    public String valueForSetting(TaskSetting setting) {
	return settingsByName.get(setting);
    }

    /**
     * Defaults to true; the listed types work from metadata alone. The type must be set, since
     * switching on null throws NullPointerException.
     */
    public boolean needsAssetContents() {
	boolean result = true;

	// these task types don't need asset contents, just metadata
	switch (getType()) {
	case updateAssetProperties:
	case contactSheet:
	case updatePath:
	case exportData:
	case fixContentVersions:
	case addSuggestedKeywords:
	    result = false;
	    break;
	default:
	    break;
	}

	return result;
    }

    /**
     * A rename has three parts; indexes 0, 1 and 2 of the two arrays below pair the front, middle
     * and end type with its value.
     */
    public static final int kNumberOfRenameParts = 3;
    public static final TaskSetting[] renameSettingTypes = { TaskSetting.frontRenameType,
	    TaskSetting.middleRenameType, TaskSetting.endRenameType };
    public static final TaskSetting[] renameSettingValues = { TaskSetting.frontRenameValue,
	    TaskSetting.middleRenameValue, TaskSetting.endRenameValue };

    public boolean requiresImagePro() {
	boolean result = false;

	// Only convert tasks qualify, and only when the output format is none of JPEG, TIFF, DNG or
	// SID. MP4 gives true and JPEG false; a missing outputFileFormat leaves null, which matches
	// none of the four and gives true.
	if (getType() == TaskType.convert) {
	    String outputFormat = null;
	    for (Attribute a : getSettings()) {
		if (TaskSetting.outputFileFormat.name().equals(a.getName())) {
		    outputFormat = a.getValue();
		    break;
		}
	    }
	    result = (false == OutputFileFormat.JPEG.name().equals(outputFormat))
		    && (false == OutputFileFormat.TIFF.name().equals(outputFormat))
		    && (false == OutputFileFormat.DNG.name().equals(outputFormat))
		    && (false == OutputFileFormat.SID.name().equals(outputFormat));
	}

	return result;
    }

    public boolean requiresSmartKeywords() {
	return getType() == TaskType.addSuggestedKeywords;
    }

    /**
     * Kept out of XML binding; returns the live map, and edits made to it never reach the settings
     * list.
     */
    @XmlTransient
    public Map<TaskSetting, String> getSettingsByName() {
	return settingsByName;
    }

    public String settingsAsJSON() {
	// LinkedHashMap keeps attribute order in the output, and a repeated name keeps its last value;
	// outputFileFormat=MP4 becomes {"outputFileFormat":"MP4"}.
	Map<String, String> m = new LinkedHashMap<>();
	if (null != settings) {
	    for (Attribute a : settings) {
		m.put(a.getName(), a.getValue());
	    }
	}
	return JSONValue.toJSONString(m);
    }

    public void applySettingsJSON(String json) {
	// Null or empty input, a type without a valid-settings list, or unparsable JSON (after
	// logging) all leave the current settings as they are.
	if (null == json || json.isEmpty()) {
	    return;
	}
	if (null == type || null == type.getValidSettings()) {
	    return;
	}
	JSONParser parser = new JSONParser();
	Map<String, ?> jsonMap = null;
	try {
	    jsonMap = (Map<String, ?>) parser.parse(json);
	} catch (ParseException e) {
	    log.error("Unable to parse task json", e);
	    return;
	}
	// only settings valid for this task type are kept
	List<Attribute> newSettings = new ArrayList<Attribute>();
	// Replaces the settings rather than merging: keys that are not valid for the type and JSON
	// nulls are dropped. Each kept value is stored through toString, so the JSON number 5 becomes
	// "5", and the order follows getValidSettings.
	for (TaskSetting s : type.getValidSettings()) {
	    Object value = jsonMap.get(s.name());
	    if (null != value) {
		newSettings.add(new Attribute(s.name(), jsonMap.get(s.name()).toString()));
	    }
	}
	setSettings(newSettings.toArray(new Attribute[newSettings.size()]));
    }
}
