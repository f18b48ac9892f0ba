/*
 * Represents what runs on an activity's result; besides subclasses, of builds actions that pass
 * results to an IActivityResultListener, keeping one per listener in a weak map that remove clears
 * again.
 */
package com.quaviro.utils.activity;

import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What runs with the result of an activity started through an IActivityResultActionManager.
 */
public abstract class ActivityResultAction {
    /**
     * Weak on both sides: the keys let a listener be collected, and the reference lets an action
     * go once nothing else holds it.
     */
    private static final Map<IActivityResultListener, WeakReference<ActivityResultAction>> listenerActions = new WeakHashMap<IActivityResultListener, WeakReference<ActivityResultAction>>();
    protected final IActivityResultActionManager manager;

    public ActivityResultAction(IActivityResultActionManager manager) {
        this.manager = manager;
    }

    public abstract void run(Integer requestCode, Integer resultCode, Intent data);

    /** The action that passes results to the listener (one per listener). */
    static synchronized ActivityResultAction of(IActivityResultActionManager manager, final IActivityResultListener listener) {
        WeakReference<ActivityResultAction> ref = listenerActions.get(listener);
        // A collected action counts as absent, so a new one is made and stored; an existing one is
        // returned with the manager it was made with.
        ActivityResultAction action = ref == null ? null : ref.get();
        if (action == null) {
            action = new ActivityResultAction(manager) {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    listener.onResult(requestCode, resultCode, data);
                }
            };
            listenerActions.put(listener, new WeakReference<ActivityResultAction>(action));
        }
        return action;
    }

    static synchronized ActivityResultAction remove(IActivityResultListener listener) {
        WeakReference<ActivityResultAction> ref = listenerActions.remove(listener);
        // Null when the listener had no action or it was already collected.
        return ref == null ? null : ref.get();
    }
}
