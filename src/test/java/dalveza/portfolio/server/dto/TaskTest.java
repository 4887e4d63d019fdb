/*
 * Checks that Task.applySettingsJSON replaces a task's settings from JSON, keeping only those its
 * type allows, and that settingsAsJSON round-trips.
 */
package dalveza.portfolio.server.dto;

import junit.framework.TestCase;

public class TaskTest extends TestCase {
    /** Only settings the task type allows are kept; the rest of the old settings go. */
    public void testApplySettingsJSONKeepsAllowedSettings() {
        Task t = new Task();
        t.setType(TaskType.rename);
        t.setSettings(new Attribute[] { new Attribute("endRenameType", "text") });
        t.applySettingsJSON("{\"frontRenameType\":\"text\",\"autoRename\":true,\"destination\":\"/tmp\"}");

        // Of the three JSON keys two are kept, so destination is dropped for rename, and the old
        // endRenameType is gone.
        assertEquals(2, t.getSettings().length);
        assertEquals("text", t.valueForSetting(TaskSetting.frontRenameType));
        // The JSON boolean true is stored as the string true.
        assertEquals("true", t.valueForSetting(TaskSetting.autoRename));
        assertNull(t.valueForSetting(TaskSetting.endRenameType));

        Task copy = new Task();
        copy.setType(TaskType.rename);
        copy.applySettingsJSON(t.settingsAsJSON());
        assertEquals(t.getSettingsByName(), copy.getSettingsByName());
    }

    public void testApplySettingsJSONIgnoredWithoutTypeOrOnBadJSON() {
        Task t = new Task();
        t.setSettings(new Attribute[] { new Attribute("destination", "/a") });
        // With no type set, the JSON is ignored and the old destination stays.
        t.applySettingsJSON("{\"destination\":\"/b\"}");
        assertEquals("/a", t.valueForSetting(TaskSetting.destination));

        t.setType(TaskType.saveOnDisk);
        // Truncated JSON also leaves the settings unchanged.
        t.applySettingsJSON("{\"destination\":");
        assertEquals("/a", t.valueForSetting(TaskSetting.destination));
    }
}
