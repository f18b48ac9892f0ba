/*
 * Lets an EntryInfo be set on an object and read back.
 */
package com.quaviro.nativeplugin;

public interface IEntryInfoProvider {
    void setEntryInfo(EntryInfo entryInfo);

    EntryInfo getEntryInfo();
}
