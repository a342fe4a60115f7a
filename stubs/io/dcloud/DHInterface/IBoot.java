// Stand-in for the embedded web-app runtime SDK (io.dcloud) interface IBoot: a plugin started and
// stopped with the core.
package io.dcloud.DHInterface;

import android.content.Context;

public interface IBoot {
	void onStart(Context context, String[] args);

	void onStop();

	void onPause();

	void onResume();
}
