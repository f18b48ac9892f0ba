// Stand-in for ActiveAndroid's ContentProvider uris (not served here): the uri of a model table (or one row) that observers watch.
package com.activeandroid.content;

import android.net.Uri;

import com.activeandroid.Cache;
import com.activeandroid.annotation.Table;

public final class ContentProvider {
    private ContentProvider() {
    }

    /** content://<package>/<table>[/<id>]; the table name comes from @Table, else the class name. */
    public static Uri createDUri(Class<?> type, String id) {
        Table table = type.getAnnotation(Table.class);
        String authority = Cache.getContext() != null ? Cache.getContext().getPackageName() : "com.activeandroid";
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority)
                .appendPath(table != null ? table.name() : type.getSimpleName().toLowerCase());
        if (id != null) {
            builder.appendPath(id);
        }
        return builder.build();
    }

    public static Uri createUri(Class<?> type, Long id) {
        return createDUri(type, id == null ? null : String.valueOf(id));
    }
}
