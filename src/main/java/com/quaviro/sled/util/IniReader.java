package com.quaviro.sled.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads INI text ("[Section]" lines followed by "key=value" lines) as used in action parameters.
 * Lines before the first section go under the current section then (null); blank lines and
 * ";"/"#" comments are skipped; the current section is the last one read.
 */
public class IniReader {

    private final Map<String, Properties> sections = new LinkedHashMap<>();
    private String currentSection;

    public IniReader(String text) {
        if (text == null)
            return;
        Properties current = null;
        for (String raw : text.split("\\r?\\n")) {
            String line = raw.trim();
            if (line.length() == 0 || line.startsWith(";") || line.startsWith("#"))
                continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                currentSection = line.substring(1, line.length() - 1).trim();
                current = new Properties();
                sections.put(currentSection, current);
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0)
                continue;
            if (current == null)
                sections.put(currentSection, current = new Properties());
            current.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
    }

    public Map<String, Properties> getSections() {
        return sections;
    }

    public String getCurrentSection() {
        return currentSection;
    }

    public boolean containSection(String section) {
        return sections.containsKey(section);
    }

    /**
     * null when the section or the key is missing.
     */
    public String getValue(String section, String key) {
        Properties properties = sections.get(section);
        return properties == null ? null : properties.getProperty(key);
    }
}
