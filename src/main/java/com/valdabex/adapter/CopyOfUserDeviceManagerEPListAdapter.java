/*
 * Shows a user's device permissions as an expandable list, with one group per zone and one child
 * per device; a child is checked when its authView is 1. Three lists are indexed by the same group
 * position: deviceGroup gives the group rows, deviceChild their children, and groupsZones the zone
 * auth flag behind each group's switch. Checkbox taps change authView and append the touched
 * children to deviceAuths; switch taps flip a zone's auth and append the zone to selectgroups.
 * UpdateDataAuth and UpdateDataZone send these pending lists through ValdabexDao, and each list is
 * cleared only when its request succeeds. Click and network handlers call refreshListener without
 * a null check, so setRefreshListener must run before the list is used.
 */
package com.valdabex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.bean.Device;
import com.valdabex.bean.UpdateZoneInfo;
import com.valdabex.bean.UserDeviceAuth;
import com.valdabex.bean.UserDeviceAuthZone;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class CopyOfUserDeviceManagerEPListAdapter extends BaseExpandableListAdapter {
	

	static final boolean DEBUG = false;
	static final String LOG_TAG = "DeviceListAdapter";
    /**
     * Pending child changes to upload. Entries are appended on every bind of a checked row and
     * every checkbox click, with no de-duplication, until a successful upload clears the list.
     */
    List<UserDeviceAuth> deviceAuths = new ArrayList<UserDeviceAuth>(); 
    /**
     * Zones whose switch was tapped; a zone is appended again on each tap, and the list is cleared
     * only when UpdateDataZone's request succeeds.
     */
    private  List<UserDeviceAuthZone> selectgroups = new ArrayList<UserDeviceAuthZone>();
	RefreshListener refreshListener = null;  

    Activity context;  
    private LayoutInflater mInflater;  
    
    /**
     * Parallel to deviceGroup: entry i holds the children of group i.
     */
    private List<List<UserDeviceAuth>> deviceChild;
    private List<UserDeviceAuth> deviceGroup;
    /**
     * Holds the auth flag behind each group's switch, read by the same group position as
     * deviceGroup.
     */
    private List<UserDeviceAuthZone> groupsZones;
    public Device deviceInfo;  
      private String tag;
    
	public CopyOfUserDeviceManagerEPListAdapter(Activity context,List<UserDeviceAuthZone> groups,List<UserDeviceAuth> userDeviceGroup, List<List<UserDeviceAuth>> deviceGroups, String tag)  
    {  
        this.context = context; 
        mInflater = LayoutInflater.from(context);  
        deviceChild = deviceGroups;
        deviceGroup = userDeviceGroup;
        groupsZones = groups;
        this.tag = tag;
    }  
    
	public Object getChild(int groupPosition, int childPosition) {
		return deviceChild.get(groupPosition).get(childPosition);  
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;  
        if(view == null) {  
            view = mInflater.inflate(R.layout.item_device_manager_child, null);  
        }  
        UserDeviceAuth device = (UserDeviceAuth) getChild(groupPosition, childPosition);
        
        if(device != null){
            LinearLayout item_layout = (LinearLayout) view.findViewById(R.id.item_layout);
        	TextView auth_name = (TextView) view.findViewById(R.id.auth_name);
        	CheckBox check_auto_browse = (CheckBox) view.findViewById(R.id.check_auto_browse);
        	
			// A checked child is queued into deviceAuths each time its row is bound. The upload
			// therefore includes rows shown as checked even if the user never tapped them.
			if (device.authView == 1) {
				check_auto_browse.setChecked(true);
				deviceAuths.add(deviceChild.get(groupPosition).get(childPosition));
			} else {
				check_auto_browse.setChecked(false);
			}
			auth_name.setText(device.deviceName);
			
			// Listeners are rebuilt per bind so a recycled row refers to the positions it now
			// shows.
			check_auto_browse.setOnClickListener(new Child_CheckBox_Click(groupPosition, childPosition));
			item_layout.setOnClickListener(new DevicItemOnclick(context,device));
        }  
		return view;  
	}
	
	 /**
	  * Flips the child's authView (0 becomes 1, any other value becomes 0). It then sets the
	  * group's checked flag only if every child reports isChecked(); for example, three children
	  * with one unchecked leave the group false. The child is queued, the list is redrawn, and the
	  * listener refreshes its counts. This flag is read from isChecked(), while the group checkbox
	  * drawn in getGroupView reflects authView.
	  */
	 public void handleClick(int childPosition,int groupPosition) {  
	        int allChildernChecked = 0;  
	        boolean childrenAllIsChecked = true;   
	        allChildernChecked = deviceChild.get(groupPosition).size();  
	        if(deviceChild.get(groupPosition).get(childPosition).authView == 0) {  
	        	deviceChild.get(groupPosition).get(childPosition).authView=1;  
	        } else { 
	        	deviceChild.get(groupPosition).get(childPosition).authView=0;  
	        }
	        for(int i = 0; i < allChildernChecked; i++) {  
	            if(!deviceChild.get(groupPosition).get(i).isChecked()) {  
	            	childrenAllIsChecked = false;  
	            }  
	        }  
	        deviceGroup.get(groupPosition).setChecked(childrenAllIsChecked);  
	        deviceAuths.add(deviceChild.get(groupPosition).get(childPosition));
	        notifyDataSetChanged();  
	        refreshListener.refreshCount();
	  }

	
	class Child_CheckBox_Click implements View.OnClickListener {  
        private int groupPosition;
        private int childPosition;
        Child_CheckBox_Click(int groupPosition, int childPosition) {  
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }  
        public void onClick(View v) {  
            handleClick(childPosition,groupPosition);  
        }  
    }  

	public int getChildrenCount(int groupPosition) {
		// Positions past deviceGroup report no children; this is the only bound checked before
		// deviceChild is indexed.
		if (groupPosition >= deviceGroup.size()) {
			return 0;
		}
		return deviceChild.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		// Returns null rather than throwing for a position past the end of deviceGroup.
		if(groupPosition >= deviceGroup.size()){
			return null;
		}
		return deviceGroup.get(groupPosition);
	}

	public int getGroupCount() {
		return deviceGroup.size();
	}

	public long getGroupId(int groupPosition) {
	    return groupPosition;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;  
	   if(view == null) {  
	        view = mInflater.inflate(R.layout.item_device_manager_group, null);  
	   }
	    // No group data at this position: return the bare view
	    if(groupPosition >= deviceGroup.size()){
	        return view;
	    }
	    
	    final CheckBox check_auto_browse_group = (CheckBox)view.findViewById(R.id.check_auto_browse_group);
	    TextView title = (TextView) view.findViewById(R.id.group_name_text);
	    final ImageView switch_bn = (ImageView) view.findViewById(R.id.switch_bn);
        ImageView image = (ImageView) view.findViewById(R.id.item_img);	    
	    if(isExpanded){
	    	
	        image.setBackgroundResource(R.drawable.group_open);
	    }
	    else{
	    	image.setBackgroundResource(R.drawable.group_close);
	    }
	    
	    title.setText(deviceGroup.get(groupPosition).zoneName);  
	    // Any exception while reading the zone is swallowed, leaving the switch with whatever
	    // image the reused view had.
	    try {
			if (groupsZones.get(groupPosition).auth == 1) {
				switch_bn.setBackgroundResource(R.drawable.switch_on);
			} else {
				switch_bn.setBackgroundResource(R.drawable.switch_off);
			}
	    }catch (Exception e){
	    }
	    
	    switch_bn.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v){
               try {  
            	   // Tapping turns auth 1 into 0 and any other value into 1. The zone is then
            	   // queued for upload and the listener asked to refresh, which redraws the switch
            	   // from the new auth value.
            	   int at = groupsZones.get(groupPosition).auth;	            	   
       	        if (at==1) {
    	        	groupsZones.get(groupPosition).auth = 0;  
		        	switch_bn.setBackgroundResource(R.drawable.switch_on);			        	
		        } else {  
		        	groupsZones.get(groupPosition).auth = 1;
		        	switch_bn.setBackgroundResource(R.drawable.switch_off);
		        }  
       	     } catch (Exception e) {  
       	    	 groupsZones.get(groupPosition).auth = 0;
       	    	 switch_bn.setBackgroundResource(R.drawable.switch_on);
                }  
       	    selectgroups.add(groupsZones.get(groupPosition));
    	    refreshListener.refreshAdapter();
	    	}
       });
	    
	    // The group box is unchecked as soon as any child has authView 0, and checked if none do.
	    // With zero children the loop never runs, so the box keeps the recycled view's state.
	    int childrenCount = deviceChild.get(groupPosition).size();
	    for(int i = 0; i < childrenCount; i++) {  
    	  if (deviceChild.get(groupPosition).get(i).authView == 0) {
    		  check_auto_browse_group.setChecked(false);
    		  break;
    	  }  
    	  check_auto_browse_group.setChecked(true);
	    }  
	    check_auto_browse_group.setOnClickListener(new Group_CheckBox_Click(groupPosition));  
	    return view;  
	}

	public boolean hasStableIds() {  
        return false;  
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void UpdateDataZone(String userId) {	
		// Nothing is sent when no zone switch was tapped. Otherwise each queued zone's auth and
		// zoneSn are copied, in order, into the request array.
		if (selectgroups.size()>0) { 
	      UpdateZoneInfo[] updateZoneInfos = new UpdateZoneInfo[selectgroups.size()]; 
	      for (int i=0; i<selectgroups.size(); i++) {
	    		UpdateZoneInfo updateZoneInfo = new UpdateZoneInfo();
	    		updateZoneInfo.auth = selectgroups.get(i).auth;
	    		updateZoneInfo.zoneSn = selectgroups.get(i).zoneSn;
	    		updateZoneInfos[i] = updateZoneInfo;
	    	}
	      updateUserDeviceAuthZone(userId+"",updateZoneInfos);	      
		}
	}

	/**
	 * Unlike updateUserDeviceAuth, this opens no progress dialog itself, yet every callback
	 * dismisses one. A failed request leaves selectgroups intact, so a later call resends the same
	 * zones.
	 */
	public void updateUserDeviceAuthZone(String userId, UpdateZoneInfo[] userDeviceAuths) {
		ValdabexDao.updateUserDeviceAuthZone(userId, userDeviceAuths, new ResponseHandler<Void>() {
			@Override
			public void error(String errorMessage, HttpResponse response) {
				super.error(errorMessage, response);
				Logger.logger("update device auth error:" + errorMessage);
				refreshListener.error("update device auth error:" + errorMessage);
				SystemUtil.dismiessDialog();
				
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				refreshListener.error("请检查网络");
				Logger.logger("update device auth error:" + error.toString());
				SystemUtil.dismiessDialog();
				
			}

			@Override
			public void success(Void data, HttpResponse response) {
				super.success(data, response);
				refreshListener.successs("success");
				SystemUtil.dismiessDialog();
				selectgroups.clear();
			}
		});
	}
	
	public void UpdateDataAuth(String userId) {	
	      // Unlike UpdateDataZone there is no empty check, so a request is sent even when
	      // deviceAuths is empty.
	      UserDeviceAuth[] userDeviceAuths = new UserDeviceAuth[deviceAuths.size()]; 
	      for (int i=0; i<deviceAuths.size(); i++) {
	    	  userDeviceAuths[i] = deviceAuths.get(i);
	    	}
	      updateUserDeviceAuth(userId+"",userDeviceAuths);
	}
	public void updateUserDeviceAuth(String userId, UserDeviceAuth[] userDeviceAuths){
	    // The dialog opened here is dismissed in each of the three callbacks, so it closes on
	    // success, server error or network failure.
	    SystemUtil.createDialog(context,"数据提交中");
		ValdabexDao.updateUserDevicesAuth(userId, userDeviceAuths, new ResponseHandler<Void>() {
			@Override
			public void error(String errorMessage, HttpResponse response) {
				super.error(errorMessage, response);
				Logger.logger("update device auth error:" + errorMessage);
				SystemUtil.dismiessDialog();
				refreshListener.error(errorMessage);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Logger.logger("update device auth error:" + error.toString());
				SystemUtil.dismiessDialog();
				refreshListener.error(error.toString());
			}

			@Override
			public void success(Void data, HttpResponse response) {
				super.success(data, response);
				Logger.logger("update device auth success ");
				SystemUtil.dismiessDialog();
				refreshListener.successs("success");
				// Cleared only on success; after an error or network failure the queued children
				// stay and are sent again by the next UpdateDataAuth.
				deviceAuths.clear();
			}
		});
	}
	
	public void setRefreshListener(RefreshListener refreshListener){
		this.refreshListener = refreshListener;
	}
	
     /**
      * refreshAdapter follows a zone switch tap, refreshCount follows checkbox changes, and error
      * or successs follow an upload.
      */
     public interface RefreshListener {
       public void refreshAdapter();
       public void refreshCount();
       public void error(String errorMessage);
       public void successs(String msg);
    }
     
	class Group_CheckBox_Click implements View.OnClickListener {  
		private int groupPosition;  
      
      	Group_CheckBox_Click(int groupPosition) {  
	        this.groupPosition = groupPosition;  
	    }  
	  
	    /**
	     * Toggles the group's flag and copies it to every child: a checked group sets each child
	     * checked with authView 1, and an unchecked group sets checked false with authView 0. Each
	     * child is appended to deviceAuths, so a group of four queues four entries per tap.
	     */
	    public void onClick(View v) {
	        deviceGroup.get(groupPosition).toggle();  
	        int childrenCount = deviceChild.get(groupPosition).size(); 	  
	        boolean  groupIsChecked = deviceGroup.get(groupPosition).isChecked;
        
	        for(int i = 0; i < childrenCount; i++) {  
	        	deviceChild.get(groupPosition).get(i).setChecked(groupIsChecked);
	            if(!groupIsChecked) {  
	            	deviceChild.get(groupPosition).get(i).authView = 0; 
	            } else {
	            	deviceChild.get(groupPosition).get(i).authView = 1; 
	            }
	            
	            deviceAuths.add(deviceChild.get(groupPosition).get(i));
	        }  
	        notifyDataSetChanged();
	        refreshListener.refreshCount();
	    }
	}

	class DevicItemOnclick implements View.OnClickListener {
		
		UserDeviceAuth bean;
		Activity context;
		
		public DevicItemOnclick(Activity context, UserDeviceAuth bean){
			this.bean = bean;
			this.context = context;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			default:
				break;
			}
		}
	}
}
