/*
 * Offers static helpers that coerce loosely typed values (map entries, JSON values, strings) into
 * Booleans, Dates, Integers, Longs, Doubles and other Number types, falling back to a default when
 * conversion fails. It also formats file sizes and progress percentages and looks up the current
 * process name, which it caches in a static field. callPhone places a phone call after a
 * CALL_PHONE permission request, and isProcessRunning checks the running tasks for a package.
 */
package com.quaviro.sled.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.R;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Util {
    /**
     * The cast is unchecked, so a wrong type surfaces as a ClassCastException only where the
     * caller assigns the result.
     */
    public static <V> V getMapValue(Map map, Object key){
        return (V)map.get(key);
    }

    /**
     * A null map, a missing key and a key mapped to null all yield the default; for example,
     * {a=null} with key "a" and default 5 gives 5.
     */
    public static <V> V getMapValue(Map map, Object key, V defaultValue){
        if(map == null)
            return defaultValue;
        V v = null;
        if(map.containsKey(key))
            v = (V)map.get(key);
        if(v == null)
            v = defaultValue;
        return v;
    }

    public static String toString(Object o){
        // JSONObject.NULL is handled like null, so the result is "" instead of "null".
        if(o == null || o == JSONObject.NULL)
            return "";
        return o.toString();
    }

    public static <T> T def(T o, T defaultValue){
        if(o == null)
            return defaultValue;
        return o;
    }

    /**
     * 逐级遍历，直到节点为空或 judge 返回 false
     * @param root 起始节点
     * @param judge 判断条件
     * @param handler 赋值逻辑
     */
    public static <T> void incursive(T root, Method.Func1<T, Boolean> judge, Method.Func1<T, T> handler){
        T node = root;
        while (node != null && judge.invoke(node)){
            node = handler.invoke(node);
        }
    }

    /**
     * Thresholds are inclusive and use String.format with the default locale. For example, 1024
     * gives "1.00 K", 1536 gives "1.50 K" and 500 gives "500.00 b".
     */
    public static String FormatFileSize(float filesize) {
        if (filesize >= 1024 * 1024 * 1024) {
            return String.format("%.2f G", (filesize / (1024.0 * 1024 * 1024)));
        } else if (filesize >= 1024 * 1024) {
            return String.format("%.2f M", (filesize / (1024.0 * 1024)));
        } else if (filesize >= 1024) {
            return String.format("%.2f K", (filesize / 1024.0));
        } else {
            return String.format("%.2f b", filesize);
        }
    }

    /**
     * Caches the process name after the first successful lookup.
     */
    protected static String curProcessName = null;

    public static String getCurProcessName(Context context){
        if(curProcessName == null){
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    curProcessName = appProcess.processName;
                    break;
                }
            }
        }
        // If no running process matched this pid, the cache stays null, so the lookup runs again
        // on the next call.
        if(curProcessName == null)
            return "";
        return curProcessName;
    }

    public static int getProgress(long increment, long totalCount){
        // Uses floating-point division, so 10 of 40 gives 25. Overshoot is clamped to 100. With
        // totalCount 0, a positive increment gives Infinity, which is cast and clamped to 100, and
        // a zero increment gives NaN, which casts to 0.
        int progress = (int) (increment * 100.0 / totalCount);
        if(progress > 100)
            progress = 100;
        return progress;
    }

    public static Boolean getBoolean(Object obj) {
        return getBoolean(obj,  false);
    }

    public static Boolean getBoolean(Object obj, Boolean defaultValue) {
        Boolean result = defaultValue;
        Object tmp = obj;
        if (tmp != null) {
            // A non-Boolean makes the cast throw ClassCastException, which falls back to text:
            // Integer 1 and "TRUE" both give true, and "yes" gives false.
            try {
                result = (Boolean)tmp;
            } catch (Exception e) {
                tmp = tmp.toString().toLowerCase();
                result = tmp.equals("1") || tmp.equals("true");
            }
        }
        return result;
    }

    public static Date getDate(Object obj) {
        return getDate(obj, null);
    }

    public static Date getDate(Object obj, Date defaultValue) {
        Date result = defaultValue;

        Object tmp = obj;
        if (tmp != null) {
            // Long and Double values are read as epoch milliseconds; any fraction of a Double is
            // truncated.
            if (tmp instanceof Date)
            {
                result = (Date)tmp;
            }
            else if(tmp instanceof Long){
                try
                {
                    result = new Date((long)((Long)tmp));
                }
                catch (Exception e1)
                {
                }
            }
            else if(tmp instanceof Double){
                try
                {
                    result = new Date(((Double)tmp).longValue());
                }
                catch (Exception e1)
                {
                }
            }
            else if (tmp instanceof String)
            {
                String tmpString = (String)tmp;
                try
                {
                    // A string is tried first as epoch milliseconds, then against sdf1, sdfGMT,
                    // sdf3, sdf2 and sdf4 in that order. The first format that parses wins, so the
                    // order decides which pattern applies to an ambiguous string, and if all fail
                    // the default is kept.
                    result = new Date(Long.parseLong(tmpString));
                }
                catch (Exception e1)
                {
                    try
                    {
                        result = AppGlobal.sdf1.parse(tmpString);
                    }
                    catch (Exception e2)
                    {
                        try
                        {
                            result = AppGlobal.sdfGMT.parse(tmpString);
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                result = AppGlobal.sdf3.parse(tmpString);
                            }
                            catch (Exception e3)
                            {
                                try
                                {
                                    result = AppGlobal.sdf2.parse(tmpString);
                                }
                                catch (Exception e4)
                                {
                                    try
                                    {
                                        result = AppGlobal.sdf4.parse(tmpString);
                                    }
                                    catch (Exception e5)
                                    {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public static Integer getInteger(Object obj){
        return getInteger(obj, null);
    }

    public static Integer getInteger(Object obj, Integer defaultValue){
        Integer result = defaultValue;
        Object tmp = obj;
        // Doubles are truncated toward zero, so 2.9 gives 2. For null, toString throws inside the
        // try and the default is returned, and "2.5" also fails parseInt and returns the default.
        if(tmp instanceof Integer){
            result = (Integer) tmp;
        }else if(tmp instanceof Double){
            result = ((Double)tmp).intValue();
        }else {
            try {
                String tmpString = tmp.toString();
                result = Integer.parseInt(tmpString);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static Long getLong(Object obj){
        return getLong(obj, null);
    }

    public static Long getLong(Object obj, Long defaultValue){
        Long result = defaultValue;
        Object tmp = obj;
        // Only a Long is taken directly. Integer 7 goes through "7" and gives 7L, while Double 1.0
        // becomes "1.0", fails parseLong and returns the default.
        if(tmp instanceof Long){
            result = (Long) tmp;
        }else {
            try {
                String tmpString = tmp.toString();
                result = Long.parseLong(tmpString);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static Double getDouble(Object obj){
        return getDouble(obj, null);
    }

    public static Double getDouble(Object obj, Double defaultValue){
        Double result = defaultValue;
        Object tmp = obj;
        // Other types go through their string form, so Integer 3 gives 3.0, while null or
        // non-numeric text returns the default.
        if(tmp instanceof Double){
            result = (Double) tmp;
        }else {
            try {
                String tmpString = tmp.toString();
                result = Double.parseDouble(tmpString);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static void callPhone(final Context context, String tel){
        try {
            // The prefix check ignores case, so "TEL:123" is kept as it is and "123" becomes
            // "tel:123".
            final String finalTel = tel.toLowerCase().startsWith("tel:") ? tel : ("tel:" + tel);
            // The call intent is started only from the success callback passed with the CALL_PHONE
            // permission request.
            new PermissionDetector(context).setSuccessCallback(new Method.Action() {
                @Override
                public void invoke() {
                    Intent callIntent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse(finalTel));
                    context.startActivity(callIntent);
                }
            }).requestEach(Manifest.permission.CALL_PHONE);
        }catch (SecurityException e){
            // A SecurityException raised while the request is being set up is logged and shown to
            // the user as a long toast.
            e.printStackTrace();
            Toast.makeText(context, UITools.getLocaleTextResource(R.string.get_execute_permission_fail), Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isProcessRunning(String processPackageName) {
        ActivityManager activityManager = (ActivityManager)BaseApplication.Instance.getSystemService(Context.ACTIVITY_SERVICE);

        // Checks at most 500 tasks and matches on each task's base activity package.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(500);
        for (ActivityManager.RunningTaskInfo task : tasks){
            if(processPackageName.equals(task.baseActivity.getPackageName()))
                return true;
        }
        return false;
    }

    public static boolean equals(Object a, Object b){
        // Two nulls are equal; null and any non-null value are not.
        return (a==b) || (a != null && a.equals(b));
    }

    public static int hash(Object... values) {
        // The hash depends on argument order, so hash(a, b) and hash(b, a) usually differ.
        return Arrays.hashCode(values);
    }

    public static <T extends Number> T safeNumber(Object v, Class<T> cls){
        if(v instanceof Number){
            Number n = (Number)v;
            // If the value already has the requested class it is returned as is; otherwise it is
            // narrowed or widened to that class, for example Double 3.7 with Integer.class gives
            // 3, and Integer 5 with Long.class gives 5L.
            if(cls.isInstance(n))
                return (T)(n);

            if(cls.isAssignableFrom(Short.class))
                return (T)((Short)n.shortValue());

            if(cls.isAssignableFrom(Byte.class))
                return (T)((Byte)n.byteValue());

            if(cls.isAssignableFrom(Integer.class))
                return (T)((Integer)n.intValue());

            if(cls.isAssignableFrom(Long.class))
                return (T)((Long)n.longValue());

            if(cls.isAssignableFrom(Float.class))
                return (T)((Float)n.floatValue());

            if(cls.isAssignableFrom(Double.class))
                return (T)((Double)n.doubleValue());

            // Reached only when cls is none of the six checked box types; the value is returned
            // uncast at runtime.
            return (T)n;
        }
        // Any non-Number, including null, ends here; null produces the message "null is not
        // number".
        throw new RuntimeException(String.format("%s is not number", v));
    }
}
