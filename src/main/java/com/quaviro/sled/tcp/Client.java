package com.quaviro.sled.tcp;

import android.net.Uri;
import android.text.TextUtils;

import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.sled.tcp.send.SendThread;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A TCP link: the send loop of SendThread plus a socket, a reader thread and reconnecting. While
 * not stopped, a lost connection is opened again after reconnectInterval.
 */
public abstract class Client extends SendThread<SendPackage> {

    public enum State {
        UnConnect,
        Connecting,
        Connected,
        Stop
    }

    protected volatile State clientState = State.UnConnect;
    protected Socket socket;
    protected InputStream in;
    protected Thread readThread;
    protected int connectTimeout = 15 * 1000;
    protected long reconnectInterval = 5 * 1000;
    protected long lastConnectTime;
    /** Frames written from other threads (logout) must not interleave with the send loop's. */
    protected final Object writeLock = new Object();

    protected Client() {
        super();
        setName("MessageClient");
    }

    /** host:port, with or without a scheme such as tcp://. */
    protected abstract String getServerUri();

    /** Hands one frame read from the socket to the protocol. */
    protected abstract void receivePackage(ReceivePackage receivePackage);

    public State getClientState() {
        return clientState;
    }

    protected void changeState(State newState) {
        if (clientState == State.Stop && newState != State.Stop)
            return;
        LogPrint.debug("TCP", "state " + clientState + " -> " + newState);
        clientState = newState;
        if (newState == State.Stop) {
            isRunning = false;
            closeSocket();
        }
    }

    @Override
    public void run() {
        while (isRunning) {
            try {
                if (clientState == State.UnConnect
                        && System.currentTimeMillis() - lastConnectTime > reconnectInterval) {
                    lastConnectTime = System.currentTimeMillis();
                    doConnect();
                }
                doOnce();
            } catch (Throwable e) {
                e.printStackTrace();
                onError(e);
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                break;
            }
        }
        closeSocket();
    }

    @Override
    protected void doOnce() throws Exception {
        if (clientState != State.Connected || out == null)
            return;
        super.doOnce();
    }

    protected void doConnect() throws Throwable {
        changeState(State.Connecting);
        doConnectCore();
        if (clientState == State.Connecting) {
            changeState(State.Connected);
            afterConnected();
        }
    }

    /** Opens the socket to getServerUri() and starts reading frames from it. */
    protected void doConnectCore() throws Throwable {
        String uri = getServerUri();
        if (TextUtils.isEmpty(uri))
            throw new IllegalStateException("tcp server uri empty!");
        String host;
        int port;
        if (uri.contains("://")) {
            Uri parsed = Uri.parse(uri);
            host = parsed.getHost();
            port = parsed.getPort();
        } else {
            int index = uri.lastIndexOf(':');
            host = uri.substring(0, index);
            port = Integer.parseInt(uri.substring(index + 1).trim());
        }
        Socket newSocket = new Socket();
        newSocket.setKeepAlive(true);
        newSocket.setTcpNoDelay(true);
        newSocket.connect(new InetSocketAddress(host, port), connectTimeout);
        socket = newSocket;
        out = newSocket.getOutputStream();
        in = new BufferedInputStream(newSocket.getInputStream());
        startReadThread(newSocket, in);
    }

    protected void startReadThread(final Socket readSocket, final InputStream input) {
        readThread = new Thread("MessageClientRead") {
            @Override
            public void run() {
                try {
                    while (isRunning && socket == readSocket) {
                        ReceivePackage receivePackage = ReceivePackage.read(input);
                        try {
                            receivePackage(receivePackage);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable e) {
                    if (socket == readSocket)
                        onError(e);
                }
            }
        };
        readThread.start();
    }

    @Override
    protected void outStreamWrite(SendPackage pkg) {
        synchronized (writeLock) {
            super.outStreamWrite(pkg);
        }
    }

    /** Runs on the send thread right after the socket is open. */
    protected void afterConnected() throws Exception {
    }

    /** Drops the connection; the send loop connects again unless the client is stopped. */
    public void reconnect() {
        closeSocket();
        if (clientState != State.Stop)
            changeState(State.UnConnect);
        lastConnectTime = 0;
    }

    @Override
    public void stopRun() {
        changeState(State.Stop);
        super.stopRun();
    }

    /**
     * Closes the socket and marks the client unconnected; packages still waiting are written again
     * once a new connection is up.
     */
    @Override
    protected void onError(Throwable e) {
        LogPrint.debug("TCP", "error: " + e);
        closeSocket();
        if (clientState != State.Stop)
            changeState(State.UnConnect);
        synchronized (pkgList) {
            flush();
            for (SendPackage pkg : new ArrayList<SendPackage>(pkgList)) {
                try {
                    pkg.reset();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    protected synchronized void closeSocket() {
        Socket old = socket;
        socket = null;
        out = null;
        in = null;
        if (old != null) {
            try {
                old.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Walks the waiting packages, including those not yet moved from the add queue, until func returns true. */
    public void foreachPkgList(Method.Func1E<SendPackage, Boolean> func) throws Exception {
        List<SendPackage> copy;
        synchronized (pkgList) {
            flush();
            copy = new ArrayList<SendPackage>(pkgList);
        }
        for (SendPackage pkg : copy) {
            if (Boolean.TRUE.equals(func.invoke(pkg)))
                break;
        }
    }
}
