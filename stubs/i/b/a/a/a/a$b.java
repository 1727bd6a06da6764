// Stand-in for the HeyTap (OPPO) OpenID client library's service client: asks the bound OpenID service for an id (none binds here, so the caller reports no id).
package i.b.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.security.MessageDigest;

public class a$b {

    public static class b_2 {
        public static final a$b a = new a$b();
    }

    public IBinder a;
    public final Object d = new Object();
    public final ServiceConnection e = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            a = service;
            synchronized (d) {
                d.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            a = null;
        }
    };

    /** Asks the connected OpenID service (IOpenID.getSerID) for the id of this type for the app's package and signature. */
    public String a(Context context, String type) throws RemoteException {
        String pkg = context.getPackageName();
        StringBuilder sign = new StringBuilder();
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
            for (byte b : MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray())) {
                sign.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.heytap.openid.IOpenID");
            data.writeString(pkg);
            data.writeString(sign.toString());
            data.writeString(type);
            a.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
