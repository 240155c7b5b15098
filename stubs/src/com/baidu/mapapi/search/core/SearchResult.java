// Stands in for the Baidu search SDK's SearchResult: whether a search found anything.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public ERRORNO error;

	public enum ERRORNO {
		NO_ERROR
	}
}
