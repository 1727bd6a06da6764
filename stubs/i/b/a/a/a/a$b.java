// Stand-in for the HeyTap (OPPO) OpenID client library's service client; this device has no OpenID service and reports no id.
package i.b.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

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

    /**
     * Both arguments are ignored and nothing binds e, so d is never waited on; the real client
     * binds the OpenID service first.
     */
    public String a(Context context, String type) throws RemoteException {
        // No OpenID service answers on this device: no id
        return "";
    }
}
