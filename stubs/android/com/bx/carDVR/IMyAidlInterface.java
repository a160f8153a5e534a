// Stand-in for the DVR vendor's live service interface (com.bx.carDVR.IMyAidlInterface), in the
// shape the AIDL tool generates. The transaction order (startLive, then stopLive) is assumed.
package com.bx.carDVR;

public interface IMyAidlInterface extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements com.bx.carDVR.IMyAidlInterface {
        private static final java.lang.String DESCRIPTOR = "com.bx.carDVR.IMyAidlInterface";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.bx.carDVR.IMyAidlInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.bx.carDVR.IMyAidlInterface))) {
                return ((com.bx.carDVR.IMyAidlInterface) iin);
            }
            return new com.bx.carDVR.IMyAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startLive: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startLive();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopLive: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopLive();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.bx.carDVR.IMyAidlInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void startLive() throws android.os.RemoteException {
                call(Stub.TRANSACTION_startLive);
            }

            @Override
            public void stopLive() throws android.os.RemoteException {
                call(Stub.TRANSACTION_stopLive);
            }

            private void call(int code) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_startLive = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopLive = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void startLive() throws android.os.RemoteException;

    public void stopLive() throws android.os.RemoteException;
}
