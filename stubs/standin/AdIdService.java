package standin;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising-id service, not the real one: a Binder answering
 * AdIdFetcher's two transactions (1: the ad id, 2: limit ad tracking, off) with an id made per
 * instance. Tests and runs register it with Robolectric for the service's intent.
 */
public final class AdIdService extends Binder {
    private static final String TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * A random id per instance; Play services keeps one per device until the user resets it.
     */
    private final String adId = UUID.randomUUID().toString();

    /**
     * The id this service hands out.
     */
    public String adId() {
        return adId;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 2) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(TOKEN);
        reply.writeNoException();
        if (code == 1) {
            reply.writeString(adId);
        } else {
            reply.writeInt(0);
        }
        return true;
    }
}
