package com.quaviro.sled.email.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Store;

/**
 * The folders of each signed-in mailbox, read from its store at login.
 */
public class FolderHelper {
    private static final Map<String, List<String>> FOLDERS = new HashMap<>();

    /** Reads every folder of the store that can hold messages, by full name. */
    public static void loadFolderList(Store store, String account) throws MessagingException {
        List<String> names = new ArrayList<>();
        for (Folder folder : store.getDefaultFolder().list("*")) {
            if ((folder.getType() & Folder.HOLDS_MESSAGES) != 0)
                names.add(folder.getFullName());
        }
        synchronized (FOLDERS) {
            FOLDERS.put(account, names);
        }
    }

    /** The folders read at the account's last login, or null. */
    public static List<String> getFolderList(String account) {
        synchronized (FOLDERS) {
            return FOLDERS.get(account);
        }
    }
}
