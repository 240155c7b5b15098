/*
 * Wraps one device as a clustering item for a Baidu map, at a position fixed at construction. The
 * clustering library reads getPosition and getBitmapDescriptor; the latter inflates a colored
 * marker layout chosen from the device status and labels it with the title. setDevice and
 * setContext must be called before the icon is requested, since both are dereferenced there.
 */
package com.valdabex.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.valdabex.R;
import com.valdabex.bean.Device;

public class SwitBdItem implements ClusterItem {
    private final LatLng mPosition;
    private Device device;
    private Context context;
    private String title;
	private Bundle bundle;

    public SwitBdItem(LatLng latLng) {
        mPosition = latLng;
        // The title starts empty, so a marker with no title set shows blank text.
        setTitle("");
        setBundle(new Bundle());
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
		// Status 1 gives red, 2 gives gray; 0 and any other value give blue.
		View v = null;
		// marker layout depends on the device status
		if(this.device.status==0)
        	v = LayoutInflater.from(context).inflate(R.layout.item_blue,null);
		else if(this.device.status==1)
			v = LayoutInflater.from(context).inflate(R.layout.item_red,null);
		else if(this.device.status==2)
			v = LayoutInflater.from(context).inflate(R.layout.item_gray,null);
		else
			v = LayoutInflater.from(context).inflate(R.layout.item_blue,null);
		
		TextView tv = (TextView) v.findViewById(R.id.icon_title);
		// Appending an empty string turns a null title into the text null.
		tv.setText(this.title+"");
		return BitmapDescriptorFactory.fromView(v);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}
}
