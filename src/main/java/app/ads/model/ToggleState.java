/*
 * Wraps one public, mutable on/off flag set at construction.
 */
package app.ads.model;

public class ToggleState {
	public boolean enabled;
	public ToggleState(boolean enabled) {
		this.enabled = enabled;
	}

}
