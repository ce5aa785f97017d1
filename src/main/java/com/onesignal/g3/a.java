/*
 * Declares b, which may throw the checked exception b, and a, returning strings.
 */
package com.onesignal.g3;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface a {

	void b(Context context, ComponentName componentName, int versionMin) throws b;

	List<String> a();

}
