/*
 * Reads the advertising id and the limit-ad-tracking flag straight from the Google Play services
 * identifier service by binding to it and sending raw Binder transactions. fetchAdIdInfo binds an
 * AdIdConnection and waits on its queue for the binder that onServiceConnected puts there. It
 * wraps that binder in a BinderProxy and makes two transactions, then unbinds whenever the bind
 * succeeded. Any failure during the wait or the calls is swallowed and gives null. The wait can
 * block for up to ten seconds, so callers must be off the main thread.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class AdIdFetcher {

    /**
     * Returns null when bindService returns false, when no binder arrives in time, or when either
     * transaction throws; otherwise returns the id and flag together.
     */
    public static AdIdInfo fetchAdIdInfo(Context context) {
        String adId = null;

        // The poll below blocks the calling thread, so a main-thread call is rejected up front;
        // this exception is thrown before the try and so is not swallowed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        AdIdInfo adIdInfo = null;
        AdIdConnection connection = new AdIdConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                if (connection.consumed){
                    throw new IllegalStateException("Binder already consumed");
                }
                connection.consumed = true;
                // Waits up to 10 s for onServiceConnected to supply the binder; without one the
                // call below fails and null is returned.
                IBinder binder = connection.binderQueue.poll(10, TimeUnit.SECONDS);
                BinderProxy proxy = new BinderProxy(binder);
                // If no binder arrived, binder is null and this call throws a
                // NullPointerException, which the catch below turns into a null result.
                adId = proxy.getAdId();
                // adIdInfo is built only after both transactions succeed, so a result with just
                // one of the two values is never returned.
                adIdInfo = new AdIdInfo(adId, proxy.isLimitAdTracking());
            } catch (Exception e) {
            } finally {
                // Unbinding in finally releases the service on success and failure alike; it is
                // reached only when bindService returned true.
                context.unbindService(connection);
            }
        }
        return adIdInfo;
    }

    /**
     * Passes the binder from the service callback to the worker thread blocked in fetchAdIdInfo,
     * using a blocking queue.
     */
    static final class AdIdConnection implements ServiceConnection {


         boolean consumed = false;
         final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>();

         public AdIdConnection() {
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // put on an unbounded LinkedBlockingQueue does not wait for space, so the catch
                // only satisfies the checked exception.
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }


    }

    /**
     * Hand-written client for the identifier service: each method writes the interface token,
     * sends a transaction code and reads the reply, then recycles both parcels in finally.
     */
    static final class BinderProxy implements IInterface {

        private IBinder binder;

        public BinderProxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public final IBinder asBinder() {
            return this.binder;
        }

        public final String getAdId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, data, reply, 0);
                // readException rethrows any failure reported by the service before the payload is
                // read.
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public final boolean isLimitAdTracking() throws RemoteException {
            // Starts as true, so only an explicit 0 from the service reports tracking as not
            // limited; a reply of 1, or any other non-zero int, leaves it true.
            boolean limited = true;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Unlike transaction 1, transaction 2 carries one int argument after the token.
                data.writeInt(1);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                if (reply.readInt() == 0) {
                    limited = false;
                }
                return limited;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    /**
     * adId has package visibility so AdvertisingIdHelper can read it directly.
     */
    public static final class AdIdInfo {

        final String adId;
        private final boolean limitAdTracking;

        AdIdInfo(String adId, boolean limitAdTracking) {
            this.adId = adId;
            this.limitAdTracking = limitAdTracking;
        }
    }

}
