// Stands in for Baidu's clusterutil ClusterManager: groups near items under one marker each and hands marker taps to its listeners.
package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener,
		BaiduMap.OnMarkerClickListener {
	private final Context context;
	private final BaiduMap map;
	private final List<T> items = new ArrayList<T>();
	private final Map<Marker, Cluster<T>> markers = new HashMap<Marker, Cluster<T>>();
	private float zoom;
	private OnClusterClickListener<T> onClusterClickListener;
	private OnClusterItemClickListener<T> onClusterItemClickListener;

	public ClusterManager(Context context, BaiduMap map) {
		this.context = context;
		this.map = map;
	}

	public void addItem(T item) {
		items.add(item);
	}

	public void clearItems() {
		items.clear();
	}

	/**
	 * Puts the items on the map again: each item not yet grouped takes all the others within 100 pixels of it at the
	 * map's zoom (256 pixels span the world at zoom 0); a group of one shows the item's own icon, a larger one the number of
	 * its items.
	 */
	public void cluster() {
		for (Marker marker : markers.keySet()) {
			marker.remove();
		}
		markers.clear();
		zoom = map.getMapStatus().zoom;
		double span = 360 * 100 / (256 * Math.pow(2, zoom));
		List<T> left = new ArrayList<T>(items);
		while (!left.isEmpty()) {
			LatLng centre = left.get(0).getPosition();
			Cluster<T> cluster = new Cluster<T>(centre);
			for (Iterator<T> it = left.iterator(); it.hasNext();) {
				T item = it.next();
				if (Math.abs(item.getPosition().latitude - centre.latitude) <= span
						&& Math.abs(item.getPosition().longitude - centre.longitude) <= span) {
					cluster.items.add(item);
					it.remove();
				}
			}
			MarkerOptions options = new MarkerOptions().position(centre);
			if (cluster.items.size() == 1) {
				options.icon(cluster.items.get(0).getBitmapDescriptor());
			} else {
				TextView count = new TextView(context);
				count.setText(String.valueOf(cluster.items.size()));
				options.icon(BitmapDescriptorFactory.fromView(count));
			}
			markers.put(map.addOverlay(options), cluster);
		}
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		onClusterClickListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		onClusterItemClickListener = listener;
	}

	@Override
	public void onMapStatusChangeStart(MapStatus status) {
	}

	@Override
	public void onMapStatusChange(MapStatus status) {
	}

	/** A new zoom regroups the items. */
	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		if (status.zoom != zoom) {
			cluster();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Cluster<T> cluster = markers.get(marker);
		if (cluster == null) {
			return false;
		}
		if (cluster.items.size() == 1) {
			return onClusterItemClickListener != null
					&& onClusterItemClickListener.onClusterItemClick(cluster.items.get(0));
		}
		return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
	}

	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}
}
