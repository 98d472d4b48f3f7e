/*
 * Binder interface in the AIDL stub and proxy shape that declares no calls of its own beyond
 * asBinder. Stub registers itself under DESCRIPTOR so that a lookup in the same process finds it.
 * asInterface returns that local object when it is present and otherwise wraps the remote IBinder
 * in Proxy2. The only transaction Stub answers itself is the descriptor query; every other code
 * goes to Binder's own handling.
 */
package com.syridex.core;

public interface HimiAudio extends android.os.IInterface {

    abstract class Stub extends android.os.Binder implements com.syridex.core.HimiAudio {
        private static final String DESCRIPTOR = "com.syridex.core.HimiAudio";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. queryLocalInterface returns an object only if attachInterface
         * ran in this process with the same DESCRIPTOR, so a binder from another process ends up
         * wrapped in Proxy2.
         */
        public static com.syridex.core.HimiAudio asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.syridex.core.HimiAudio))) {
                return (com.syridex.core.HimiAudio) iin;
            }
            return new Proxy2(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * INTERFACE_TRANSACTION replies with DESCRIPTOR so that a caller can confirm which
         * interface it reached.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side for a remote binder. asBinder returns the wrapped remote rather than this
         * object, and the proxy sends no transactions of its own.
         */
        private static class Proxy2 implements com.syridex.core.HimiAudio {
            private android.os.IBinder remote;

            Proxy2(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            public String getDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
