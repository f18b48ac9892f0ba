package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * A mail newly arrived in the inbox, as the mail module hands it to the message center for
 * notification.
 */
public class EmailInboxModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
