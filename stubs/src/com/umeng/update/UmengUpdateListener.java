// Stands in for Umeng's update listener: the status of a check (0 update, 1 none, 2 no wifi, 3 time out) and the update.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
