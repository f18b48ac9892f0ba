/*
 * Lets one side report the class names of its speech assistant and its voice-to-text converter to
 * another, over Binder. On the serving side, Stub.onTransact checks the interface token, calls the
 * local method and writes a no-exception marker followed by the string. On the calling side, Proxy
 * writes the token, sends the matching transaction code and reads the exception status before the
 * string. Both sides must agree on DESCRIPTOR and on the two codes.
 */
package com.quaviro.sled.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface the speech_recognition plugin publishes: it names the plugin's classes that
 * implement ISpeechAssistant and IVoiceToTextConverter (loaded with the plugin's class loader).
 */
public interface SpeechRecognitionFactory extends IInterface {

    String getSpeechAssistantClassName() throws RemoteException;

    String getVoiceToTextConverterClassName() throws RemoteException;

    /**
     * The plugin side extends Stub; the host side calls asInterface on the binder it fetched.
     */
    abstract class Stub extends Binder implements SpeechRecognitionFactory {
        /**
         * The proxy writes this as the interface token and enforceInterface checks it, so both
         * sides must hold the same string.
         */
        private static final String DESCRIPTOR = "com.quaviro.sled.util.SpeechRecognitionFactory";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION, which keeps them apart from system codes
         * such as INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_getSpeechAssistantClassName = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getVoiceToTextConverterClassName = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering under DESCRIPTOR makes queryLocalInterface return this object, so
            // asInterface in the same process skips the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder lives in this process, otherwise a proxy that
         * calls across it. A null binder gives null.
         */
        public static SpeechRecognitionFactory asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A result other than null comes only from a binder in this process that registered
            // the same descriptor.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SpeechRecognitionFactory) {
                return (SpeechRecognitionFactory) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getSpeechAssistantClassName:
                    // Reads the token that callForString wrote first; a token that does not match
                    // makes the call fail instead of running.
                    data.enforceInterface(DESCRIPTOR);
                    String assistant = getSpeechAssistantClassName();
                    // The proxy calls readException before readString, so the status must be
                    // written before the value.
                    reply.writeNoException();
                    reply.writeString(assistant);
                    return true;
                case TRANSACTION_getVoiceToTextConverterClassName:
                    data.enforceInterface(DESCRIPTOR);
                    String converter = getVoiceToTextConverterClassName();
                    reply.writeNoException();
                    reply.writeString(converter);
                    return true;
                default:
                    // Codes other than these fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements SpeechRecognitionFactory {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getSpeechAssistantClassName() throws RemoteException {
                return callForString(TRANSACTION_getSpeechAssistantClassName);
            }

            @Override
            public String getVoiceToTextConverterClassName() throws RemoteException {
                return callForString(TRANSACTION_getVoiceToTextConverterClassName);
            }

            private String callForString(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous, so reply is filled when transact returns.
                    remote.transact(code, data, reply, 0);
                    // Rethrows here any exception the serving side reported, before the string is
                    // read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
