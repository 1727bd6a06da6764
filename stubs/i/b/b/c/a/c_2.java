// Stand-in for the vivo identifier client (reads the OAID from the vivo ID content provider); without that provider it reports no id.
package i.b.b.c.a;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class c_2 {
    public static Context a;
    public static boolean b;
    public static d_2 c;
    public static String h;
    public static c_2 i;

    public static synchronized c_2 a(Context context) {
        if (i == null) {
            a = context.getApplicationContext();
            b = a.getPackageManager().resolveContentProvider("com.vivo.vms.IdProvider", 0) != null;
            i = new c_2();
        }
        return i;
    }

    public void b(int type, String packageName) {
        if (type != 0) {
            return;
        }
        try (Cursor cursor = a.getContentResolver().query(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"),
                null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                h = cursor.getString(cursor.getColumnIndex("value"));
            }
        }
    }
}
