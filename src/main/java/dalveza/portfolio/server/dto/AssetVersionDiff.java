/*
 * Holds the result of comparing two sets of keyed values: entries added, entries removed, and
 * entries whose values changed, the last kept as Guava ValueDifference pairs. getEditedFieldDefs
 * merges the keys of all three into one set.
 */
package dalveza.portfolio.server.dto;

import com.google.common.collect.MapDifference;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AssetVersionDiff {
    private Map<String, Object> additions;
    private Map<String, Object> removals;
    private Map<String, MapDifference.ValueDifference<Object> > modifications;
    
    public Map<String, Object> getAdditions() {
        return additions;
    }
    public void setAdditions(Map<String, Object> additions) {
        this.additions = additions;
    }
    public Map<String, Object> getRemovals() {
        return removals;
    }
    public void setRemovals(Map<String, Object> removals) {
        this.removals = removals;
    }
    public Map<String, MapDifference.ValueDifference<Object>> getModfications() {
        return modifications;
    }
    public void setModifications(
            Map<String, MapDifference.ValueDifference<Object>> modifications) {
        this.modifications = modifications;
    }
    
    /**
     * Gated on additions alone. If additions is null the set is empty; otherwise removals and
     * modifications are read too, so all three must be set together. Keys present in several maps
     * appear once.
     */
    public Set<String> getEditedFieldDefs() {
        Set<String> ret = new HashSet<String>();
        if (additions != null) {
            ret.addAll(additions.keySet());
            ret.addAll(removals.keySet());
            ret.addAll(modifications.keySet());
        }
        return ret;
    }
    
}
