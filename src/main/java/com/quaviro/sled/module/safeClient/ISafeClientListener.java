package com.quaviro.sled.module.safeClient;

import android.os.RemoteException;

/**
 * The answer of a security client to a check: whether the device may go on, else the client's
 * error code and message; onStartConnect and onProgressUpdate report a check still running.
 */
public interface ISafeClientListener {
    void onReady(boolean success, int errorCode, String errorString) throws RemoteException;

    /** The answer of a check that needed the client first: whether the device is enabled. */
    void onResult(boolean enable, int errorCode, String errorString) throws RemoteException;

    /** The client starts connecting to its server for the check. */
    void onStartConnect() throws RemoteException;

    /** The client reports progress of the running check. */
    void onProgressUpdate() throws RemoteException;
}
