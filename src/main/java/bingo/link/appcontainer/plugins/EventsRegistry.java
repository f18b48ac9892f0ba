/*
 * Tracks which listeners, identified by hash codes, are registered for each event name. It reports
 * the first registration and the last removal of each name through two optional callbacks.
 * registEvent and unregistEvent share eventsMap, so each callback fires on a change between no
 * listeners and some.
 */
package bingo.link.appcontainer.plugins;

import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.utils.Method;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面事件注册表
 */
public class EventsRegistry {
    /**
     * Lists stay in the map after they empty; an empty list counts as unregistered, so the next
     * registEvent fires onEventRegist again.
     */
    protected Map<String, List<Integer>> eventsMap = new HashMap<>();
    protected Method.Action1<String> onEventRegist;
    protected Method.Action1<String> onEventUnregist;

    public void registEvent(String eventName, int listenerHashCode) throws Throwable {
        List<Integer> list = eventsMap.get(eventName);
        if(ArrayUtil.isEmpty(list)){
            if(onEventRegist != null) {
                onEventRegist.invoke(eventName);
            }
            list = new ArrayList<>();
            eventsMap.put(eventName, list);
        }
        // A hash code already registered for this name is stored only once.
        if(list.contains(listenerHashCode)){
            return;
        }
        list.add(listenerHashCode);
    }

    public void unregistEvent(String eventName, int listenerHashCode) throws Throwable {
        List<Integer> list = eventsMap.get(eventName);
        if(ArrayUtil.isEmpty(list)){
            return;
        }
        // remove by value, not by index
        list.remove(Integer.valueOf(listenerHashCode));
        // Fires only when this removal leaves the list empty; removing an unknown code from a
        // non-empty list changes nothing.
        if(ArrayUtil.isEmpty(list)){
            if(onEventUnregist != null) {
                onEventUnregist.invoke(eventName);
            }
        }
    }

    public void setOnEventRegist(Method.Action1<String> onEventRegist) {
        this.onEventRegist = onEventRegist;
    }

    public void setOnEventUnregist(Method.Action1<String> onEventUnregist) {
        this.onEventUnregist = onEventUnregist;
    }
}
