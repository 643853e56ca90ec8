// Stand-in for the host platform: an entity's name and the properties its rows hold.
package kd.bos.entity;

import java.util.List;

public class MainEntityType {

    private final String name;
    private final List<String> properties;
    private final List<String> entries;

    public MainEntityType(String name, List<String> properties, List<String> entries) {
        this.name = name;
        this.properties = properties;
        this.entries = entries;
    }

    public String getName() {
        return name;
    }

    /** Plain and reference properties, no entries. */
    public List<String> getProperties() {
        return properties;
    }

    public List<String> getEntries() {
        return entries;
    }
}
