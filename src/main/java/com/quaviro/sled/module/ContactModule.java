/*
 * Plugs the contact module into the app. setup first installs a ContactApi in ModuleApiManager,
 * then adds three search adapter factories to UnitySearchFragment, one each for users, groups and
 * service accounts. onServerConfigChanged re-runs ContactService.init. logout does nothing.
 */
package com.quaviro.sled.module;

import com.quaviro.contact.search.ContactAccountSearchAdapter;
import com.quaviro.contact.search.ContactGroupSearchAdapter;
import com.quaviro.contact.search.ContactUserSearchAdapter;
import com.quaviro.sled.fragment.ISearchAdapter;
import com.quaviro.sled.fragment.ISearchAdapterFactory;
import com.quaviro.sled.fragment.unitysearch.UnitySearchFragment;
import com.quaviro.sled.http.ContactService;

/**
 * Registers ContactApi and the people, group and service account searches of the unified search;
 * a server change points the contact service at the new address.
 */
public class ContactModule extends IModule {
    @Override
    public void setup() {
        // From here on, ModuleApiManager serves this ContactApi to other modules.
        ModuleApiManager.setContactApi(new ContactApi());

        // Each factory builds a new adapter on every createSearchAdapter call. The priorities 999,
        // 998 and 997 give users, groups and accounts a fixed order among themselves.
        UnitySearchFragment.addSearchAdapterFactory(new ISearchAdapterFactory() {
            @Override
            protected int getPriority() {
                return 999;
            }

            @Override
            public ISearchAdapter createSearchAdapter() {
                return new ContactUserSearchAdapter();
            }
        });
        UnitySearchFragment.addSearchAdapterFactory(new ISearchAdapterFactory() {
            @Override
            protected int getPriority() {
                return 998;
            }

            @Override
            public ISearchAdapter createSearchAdapter() {
                return new ContactGroupSearchAdapter();
            }
        });
        UnitySearchFragment.addSearchAdapterFactory(new ISearchAdapterFactory() {
            @Override
            protected int getPriority() {
                return 997;
            }

            @Override
            public ISearchAdapter createSearchAdapter() {
                return new ContactAccountSearchAdapter();
            }
        });
    }

    @Override
    public void onServerConfigChanged() {
        // Re-initialises the contact service so later contact requests use the changed server
        // settings.
        ContactService.init();
    }

    @Override
    public void logout() {

    }
}
