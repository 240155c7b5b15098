// Stands in for Umeng's UpdateResponse: an update found (the stand-in never has one).
package com.umeng.update;

public class UpdateResponse {
}
