package com.quaviro.sled.http.ssl;

import com.quaviro.sled.BaseApplication;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An HTTPS socket factory that trusts the server certificate shipped in the app's assets (the
 * configuration names it per host).
 */
public class SSLSocketFactoryCreator {

    public SSLSocketFactory create(String assetPath) throws Exception {
        InputStream in = BaseApplication.Instance.getAssets().open(assetPath);
        Certificate certificate;
        try {
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
        } finally {
            in.close();
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setCertificateEntry("server", certificate);
        return new SSLSocketFactoryEx(keyStore);
    }
}
