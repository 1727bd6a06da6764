/*
 * Declares a public class with no fields, constructors or methods beyond the defaults.
 */
package f.f.d.f0.i.c;

public class a_2 {
}
