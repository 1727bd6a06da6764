package f.f.d.f0.i;

import f.f.d.f0.h.c_2;
import f.f.d.i_2;

/**
 * Adds no behaviour of its own; both constructor arguments go straight to b_2.
 */
public class a_2 extends b_2 {

    public a_2(c_2 context, i_2 options) {
        super(context, options);
    }
}
