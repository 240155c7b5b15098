// Stands in for Baidu's auto-update AppUpdateInfo: an update to download (the stand-in never has one).
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
}
