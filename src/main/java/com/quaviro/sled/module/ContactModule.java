package com.quaviro.sled.module;

import com.quaviro.sled.http.ContactService;

/**
 * Registers ContactApi; a server change points the contact service at the new address.
 */
public class ContactModule extends IModule {
    @Override
    public void setup() {
        ModuleApiManager.setContactApi(new ContactApi());
    }

    @Override
    public void onServerConfigChanged() {
        ContactService.init();
    }

    @Override
    public void logout() {

    }
}
