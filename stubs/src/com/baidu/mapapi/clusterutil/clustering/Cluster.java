// Stands in for Baidu's clusterutil Cluster: items grouped under one marker.
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Cluster<T extends ClusterItem> {
	final LatLng position;
	final List<T> items = new ArrayList<T>();

	Cluster(LatLng position) {
		this.position = position;
	}

	public List<T> getItems() {
		return items;
	}
}
