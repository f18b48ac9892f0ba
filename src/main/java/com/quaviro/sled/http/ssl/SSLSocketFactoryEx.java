package com.quaviro.sled.http.ssl;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The HTTPS socket factory for servers without a certificate of their own in the app: it trusts
 * what the system trusts.
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

    public SSLSocketFactoryEx() throws Exception {
        super((KeyStore) null);
    }

    protected SSLSocketFactoryEx(KeyStore trustStore) throws Exception {
        super(trustStore);
    }
}
