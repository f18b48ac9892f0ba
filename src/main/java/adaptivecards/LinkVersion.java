/*
 * Turns a dotted version string into integer segments once, at construction, and compares versions
 * segment by segment, so "2.2" equals "2.2.0"; greater is true only when compareTo is positive.
 */
package adaptivecards;

/**
 * 点分的版本号，如"2.2"，按段比较数值（缺的段算0）。
 */
public class LinkVersion {
    protected final String version;
    protected final int[] parts;

    public LinkVersion(String version) {
        this.version = version == null ? "0" : version.trim();
        String[] segments = this.version.split("\\.");
        parts = new int[segments.length];
        for (int i = 0; i < segments.length; i++) {
            // Non-digits are stripped, so "2b" reads as 2 and a letter-only segment as 0.
            String digits = segments[i].replaceAll("[^0-9]", "");
            parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
    }

    public String getVersion() {
        return version;
    }

    public int compareTo(LinkVersion other) {
        int len = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < len; i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) return Integer.compare(a, b);
        }
        return 0;
    }

    public boolean greater(LinkVersion other) {
        return compareTo(other) > 0;
    }
}
