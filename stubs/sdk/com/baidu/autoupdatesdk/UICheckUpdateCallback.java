/* Stand-in for the update service's callback of its own update dialog. */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
	void onNoUpdateFound();

	void onCheckComplete();
}
