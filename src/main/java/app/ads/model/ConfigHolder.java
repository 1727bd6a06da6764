/*
 * Declares an empty class with no fields or behaviour.
 */
package app.ads.model;

public class ConfigHolder {
}
