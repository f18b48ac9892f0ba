// Stand-in for DBFlow's SQLCondition (not served here): a condition that writes its SQL with ? marks and adds its values to args.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLCondition {
    void appendConditionToQuery(StringBuilder query, List<Object> args);

    /** The joining word before this condition in a group, "AND" or "OR". */
    String separator();

    SQLCondition separator(String separator);
}
