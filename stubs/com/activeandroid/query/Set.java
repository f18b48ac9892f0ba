// Stand-in for ActiveAndroid's Set (not served here): the SET and WHERE parts of an UPDATE, values bound as parameters.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Set {
    private final Update update;
    private final String set;
    private String where;
    private final List<Object> setArgs = new ArrayList<>();
    private final List<Object> whereArgs = new ArrayList<>();

    Set(Update update, String set, Object... args) {
        this.update = update;
        this.set = set;
        setArgs.addAll(Arrays.asList(args));
    }

    public Set where(String where, Object... args) {
        this.where = where;
        whereArgs.clear();
        whereArgs.addAll(Arrays.asList(args));
        return this;
    }

    public String toSql() {
        return "UPDATE `" + Cache.getTableName(update.table) + "` SET " + set + (where != null ? " WHERE " + where : "");
    }

    public void execute() {
        List<Object> args = new ArrayList<>(setArgs);
        args.addAll(whereArgs);
        Cache.openDatabase().execSQL(toSql(), From.toDatabase(args));
        Model.notifyDChange(update.table);
    }
}
