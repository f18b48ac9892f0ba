// Stand-in for the androidx LocalBroadcastManager (not served here): in-process broadcasts,
// matched against each registered IntentFilter and delivered on the main looper.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {
    private static final Object LOCK = new Object();
    private static LocalBroadcastManager sInstance;

    private static final class Registration {
        final IntentFilter filter;
        final BroadcastReceiver receiver;
        boolean dead;

        Registration(IntentFilter filter, BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }
    }

    private final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> mRegistrations = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
    }

    /** One per application (a new Application, as each Robolectric test makes, gets a fresh one). */
    public static LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (LOCK) {
            // A new instance replaces the old one whenever the application context differs, unlike
            // androidx, which keeps one instance for the whole process.
            if (sInstance == null || sInstance.mAppContext != app)
                sInstance = new LocalBroadcastManager(app);
            return sInstance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mRegistrations) {
            mRegistrations.add(new Registration(filter, receiver));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mRegistrations) {
            for (int i = mRegistrations.size() - 1; i >= 0; i--) {
                Registration registration = mRegistrations.get(i);
                if (registration.receiver == receiver) {
                    registration.dead = true;
                    mRegistrations.remove(i);
                }
            }
        }
    }

    /** Queues the intent for every receiver whose filter matches; true if there was one. */
    public boolean sendBroadcast(Intent intent) {
        List<Registration> receivers = new ArrayList<>();
        String type = intent.resolveTypeIfNeeded(mAppContext.getContentResolver());
        synchronized (mRegistrations) {
            // Each registration is matched on its own, so a receiver registered with two matching
            // filters gets the intent twice. Androidx delivers it once per broadcast.
            for (Registration registration : mRegistrations) {
                int match = registration.filter.match(intent.getAction(), type, intent.getScheme(),
                        intent.getData(), intent.getCategories(), "LocalBroadcastManager");
                if (match >= 0)
                    receivers.add(registration);
            }
        }
        if (receivers.isEmpty())
            return false;
        mHandler.post(() -> {
            for (Registration registration : receivers) {
                if (!registration.dead)
                    registration.receiver.onReceive(mAppContext, intent);
            }
        });
        return true;
    }
}
