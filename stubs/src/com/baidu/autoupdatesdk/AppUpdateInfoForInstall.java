// Stands in for Baidu's auto-update AppUpdateInfoForInstall: an update already downloaded (the stand-in never has one).
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
}
