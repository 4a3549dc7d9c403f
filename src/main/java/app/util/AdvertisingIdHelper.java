/*
 * Reads an identifier string from another app's bound service using a raw Binder transaction,
 * without a generated AIDL stub. getAdvertisingId checks that the target package exists and binds
 * to it with an Intent. It then blocks in BinderConnection until the service's IBinder arrives,
 * wraps that binder in AdIdInterface to read the string, and unbinds. It must run off the main
 * thread, because Android delivers onServiceConnected on the main looper.
 */
package app.util;

import cipher.StringCipher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdHelper{

    public static String getAdvertisingId(Context context) throws Exception {

        // On the main thread it returns a fixed StringCipher value at once instead of binding,
        // since take() would wait for a callback that could never run.
        if (android.os.Looper.getMainLooper() ==  android.os.Looper.myLooper()) return  StringCipher.decrypt(new byte[]{}, "");

        // Throws when the package is not installed.
        context.getPackageManager().getPackageInfo( StringCipher.decrypt(new byte[]{}, ""), 0);

        BinderConnection conn = new BinderConnection();
        Intent i = new Intent( StringCipher.decrypt(new byte[]{}, ""));
        i.setPackage( StringCipher.decrypt(new byte[]{}, ""));
        // If bindService returns false, nothing was bound, so it skips unbinding and returns an
        // empty string.
        if (context.bindService(i, conn, Context.BIND_AUTO_CREATE)) {
            try {
                AdIdInterface adIdInterface = new AdIdInterface(conn.getBinder());
                return adIdInterface.getId();
            } finally {
                context.unbindService(conn);
            }
        }

        return "";
    }

    private static final class BinderConnection implements ServiceConnection {
        /**
         * Capacity one holds the single binder handed from onServiceConnected to the waiting
         * caller.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
        boolean bound = false;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (InterruptedException e) {
                // do nothing
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // do nothing
        }

        /**
         * Single use: a second call throws IllegalStateException, and the first call blocks until
         * onServiceConnected has put the binder.
         */
        IBinder getBinder() throws InterruptedException {
            if (bound) throw new IllegalStateException();
            bound = true;
            return binderQueue.take();
        }
    }

    private static final class AdIdInterface implements IInterface {
        private IBinder binder;

        AdIdInterface(IBinder pBinder) {
            this.binder = pBinder;
        }

        @Override
        public IBinder asBinder() {
            return this.binder;
        }

        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken( StringCipher.decrypt(new byte[]{}, ""));
                // Transaction code 1 reads the id, and readException rethrows any error the
                // service wrote ahead of the string.
                this.binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        public boolean setLimitAdTracking(boolean limit) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken( StringCipher.decrypt(new byte[]{}, ""));
                data.writeInt(limit ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                return 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
        };
    }
}
