// Stand-in for the embedded web-app runtime SDK (io.dcloud) class AndroidResources: shared runtime
// flags; splashBacking is set when the splash screen goes to the background.
package io.dcloud.adapter.util;

public class AndroidResources {
	public static boolean splashBacking = false;
}
