package com.quaviro.sled.tcp.link;

/** The link as the app shows it: ServerOk only once the server accepted the verify package. */
public enum ConnectionState {
    UnConnect,
    Connecting,
    ServerOk
}
