// Stands in for Baidu's auto-update UI check callback: told when a check is over.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
	void onCheckComplete();
}
