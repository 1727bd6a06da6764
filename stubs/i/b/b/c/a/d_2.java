// Stand-in for the vivo identifier client's observer: re-reads the id when the vivo ID provider reports a change.
package i.b.b.c.a;

import android.database.ContentObserver;

public class d_2 extends ContentObserver {
    public final c_2 a;
    public final int b;
    public final String c;

    public d_2(c_2 client, int type, String packageName) {
        super(null);
        this.a = client;
        this.b = type;
        this.c = packageName;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (a != null) {
            a.b(b, c);
        }
    }
}
