package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

/**
 * The mail servers of the user's enterprise (receive and send hosts and ports, the mail domain
 * name), kept in the user's database; the enabled one is in use.
 */
@Table(name = "EmailServerConfig")
public class EmailServerConfig extends Model {

    @Column(name = "receiveHost")
    public String receiveHost;

    @Column(name = "receivePort")
    public String receivePort;

    @Column(name = "sendHost")
    public String sendHost;

    @Column(name = "sendPort")
    public String sendPort;

    @Column(name = "emailName")
    public String emailName;

    @Column(name = "isEnabled")
    public boolean isEnabled;

    /** The enabled configuration, or null. */
    public static EmailServerConfig getConfig() {
        return new Select().from(EmailServerConfig.class).where("isEnabled = ?", true).executeSingle();
    }

    /** Forgets every saved configuration. */
    public static void clean() {
        new Delete().from(EmailServerConfig.class).execute();
    }
}
