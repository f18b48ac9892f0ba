/*
 * Maps task ids to one of three activity classes, each a LinkAppActivity subclass, through an
 * access-ordered map that is guarded by the instance lock.
 */
package bingo.link.appcontainer.activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 窗口分离：每个任务(taskAffinityId)用一个独立任务栈中的App活动。活动类数量固定，
 * 同一任务总是得到同一个活动类；没有空闲的活动类时，最久未用的那个让给新任务。
 */
public class LinkAppActivityManager {
    private static final LinkAppActivityManager instance = new LinkAppActivityManager();

    public static LinkAppActivityManager getInstance() {
        return instance;
    }

    protected static final Class<?>[] ACTIVITY_CLASSES = {TaskActivity0.class, TaskActivity1.class, TaskActivity2.class};

    /**
     * 任务 -> 活动类，按使用先后排序
     */
    protected final LinkedHashMap<String, Class<?>> taskActivities = new LinkedHashMap<>(16, 0.75f, true);

    public synchronized Class<?> getIdleActivityClass(String taskAffinityId) {
        // With access order on, get also moves a known task to the most recently used end.
        Class<?> cls = taskActivities.get(taskAffinityId);
        if (cls != null) {
            return cls;
        }
        for (Class<?> candidate : ACTIVITY_CLASSES) {
            if (!taskActivities.containsValue(candidate)) {
                cls = candidate;
                break;
            }
        }
        // All three classes are taken, so the least recently used task loses its class: with tasks
        // A, B and C used in that order, a new task D gets A's class.
        if (cls == null) {
            Map.Entry<String, Class<?>> eldest = taskActivities.entrySet().iterator().next();
            cls = eldest.getValue();
            taskActivities.remove(eldest.getKey());
        }
        // put records the new task as the most recently used.
        taskActivities.put(taskAffinityId, cls);
        return cls;
    }

    public static class TaskActivity0 extends LinkAppActivity {
    }

    public static class TaskActivity1 extends LinkAppActivity {
    }

    public static class TaskActivity2 extends LinkAppActivity {
    }
}
