/*
 * Lists the members of a zone and styles each row as owner, administrator or ordinary member, with
 * an expandable panel of action buttons. The UserZone given to the constructor supplies the
 * permission flags: setting or clearing an administrator needs its isOwner, and removing a member
 * needs its isAdmin. A row click opens that row's panel and closes every other one through the
 * shared isopen flags. A confirmed action calls ValdabexDao. The result is sent out as a broadcast
 * ("com.valdabex.update.zoneuser" or "com.valdabex.delete.zoneuser"), and the list is left for
 * whatever receives it to reload or trim; only the target's isAdmin flag is updated here.
 */
package com.valdabex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.bean.UserZone;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;

import java.util.List;
import java.util.Map;

/**
 * Users adapter.
 * 
 */
public class ZoneUserAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	Context context;
	
	private List<UserZone> userZoneList;
	/**
	 * The constructor's UserZone; its isOwner and isAdmin flags decide whether the admin and
	 * remove buttons proceed or only show a notice.
	 */
	public UserZone userZone;
	/**
	 * Overwritten on every bind; listeners take their own reference, so this field only reflects
	 * the last row drawn.
	 */
	public UserZone userZonePos;
	
	private AlertDialog addDialog;
	
	public ZoneUserAdapter(Context context, List<UserZone> userZoneList,UserZone userZone) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.userZoneList = userZoneList;
		this.userZone = userZone;
	}

	@Override
	public int getCount() {
		return userZoneList.size();
	}

	@Override
	public Object getItem(int position) {

		return userZoneList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		userZonePos = userZoneList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();  
			convertView = mInflater.inflate(R.layout.item_zone_user, null);

			holder.item_layout=(LinearLayout)convertView.findViewById(R.id.item_layout);
			holder.toplayout = (LinearLayout) convertView
					.findViewById(R.id.toplayout);
			holder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.user_name_tag= (TextView) convertView
					.findViewById(R.id.user_name_tag);
			holder.moreimg = (ImageView) convertView.findViewById(R.id.moreimg);
			holder.childimg = (ImageView) convertView.findViewById(R.id.childimg);
			holder.photoimg = (ImageView) convertView.findViewById(R.id.photoimg);
			
			holder.childset = (TextView) convertView.findViewById(R.id.childset);
			holder.childlayout = (LinearLayout) convertView
					.findViewById(R.id.childlayout);
			
			holder.btn_admin_user = (LinearLayout) convertView
					.findViewById(R.id.btn_admin_user);
			holder.btn_remove_user = (LinearLayout) convertView
					.findViewById(R.id.btn_remove_user);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset to visible first because the owner branch hides both buttons and a recycled view
		// may carry that state into another row.
		holder.btn_admin_user.setVisibility(View.VISIBLE);
		holder.btn_remove_user.setVisibility(View.VISIBLE);
		// Owner is checked before admin, so an entry with both flags set is styled as owner.
		// INVISIBLE hides the buttons but keeps their layout space.
		if(userZonePos.isOwner == 1){
			holder.toplayout.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
			holder.user_name.setText(userZonePos.userName);
			holder.btn_admin_user.setVisibility(View.INVISIBLE);
			holder.btn_remove_user.setVisibility(View.INVISIBLE);
			holder.user_name_tag.setVisibility(View.VISIBLE);
			holder.moreimg.setVisibility(View.GONE);
			holder.photoimg.setBackgroundResource(R.drawable.icon_photo_red);
		}else if(userZonePos.isAdmin == 1){
			holder.photoimg.setBackgroundResource(R.drawable.icon_photo_orange);
			holder.toplayout.setGravity(Gravity.CENTER_VERTICAL);
			holder.user_name.setText(userZonePos.userName+"(群管理员)");
			holder.childset.setText("取消管理员");
			holder.childimg.setBackgroundResource(R.drawable.icon_child_person_normal);
			holder.user_name_tag.setVisibility(View.GONE);
			holder.moreimg.setVisibility(View.VISIBLE);
		}else{
			holder.toplayout.setGravity(Gravity.CENTER_VERTICAL);
			holder.photoimg.setBackgroundResource(R.drawable.icon_photo_blue);
			holder.user_name.setText(userZonePos.userName);
			holder.user_name_tag.setVisibility(View.GONE);
			holder.moreimg.setVisibility(View.VISIBLE);
			holder.childset.setText("设为管理员");
			holder.childimg.setBackgroundResource(R.drawable.icon_child_person);	
		}
		
		// The panel opens only when isopen is set and the row is not the owner's, so an owner row
		// never shows its buttons even after a click.
		if(userZonePos.isopen){
			if(userZonePos.isOwner == 1){
				holder.childlayout.setVisibility(View.GONE);
			}else{
				holder.childlayout.setVisibility(View.VISIBLE);
			}
			
		}else{
			holder.childlayout.setVisibility(View.GONE);
		}
		// One listener serves both buttons and tells them apart by view id in onClick.
		BtnUserOnclick btnUserOnclick = new BtnUserOnclick(context,userZonePos, userZone, position);
		holder.btn_admin_user.setOnClickListener(btnUserOnclick);
		holder.btn_remove_user.setOnClickListener(btnUserOnclick);
		// the view id carries the row position for the toggle listener below
		holder.item_layout.setId(position);
		holder.item_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int pos = v.getId();
				// Accordion toggle: only the clicked row flips and all others close. With row 1
				// open, clicking row 2 gives false, false, true; clicking row 2 again gives all
				// false.
				for(int i=0;i<userZoneList.size();i++){
					if(pos == i){
						if(userZoneList.get(i).isopen){
							userZoneList.get(i).isopen = false;
						}else{
							userZoneList.get(i).isopen = true;
						}
					}else{
						userZoneList.get(i).isopen = false;
					}
				}
				ZoneUserAdapter.this.notifyDataSetChanged();
			}
		});
		
		
		return convertView;
	}

	public final class ViewHolder {
		public LinearLayout item_layout;
		public LinearLayout toplayout;
		public TextView user_name;
		public TextView user_name_tag;
		ImageView moreimg;
		ImageView childimg;
		ImageView photoimg;
		
		public TextView childset;
		public LinearLayout childlayout;
		public LinearLayout btn_admin_user;
		public LinearLayout btn_remove_user;
	}
	
	
	class BtnUserOnclick implements View.OnClickListener {
		UserZone userZonePos;
		UserZone userZone;
		Context context;
		int position = 0;

		public BtnUserOnclick(Context context, UserZone userZonePos,UserZone userZone,int position) {
			this.userZonePos = userZonePos;
			this.userZone=userZone;
			this.context = context;
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.btn_admin_user:
				// Anyone whose constructor UserZone has isOwner 0 gets an information dialog, and
				// the method returns before any request.
				if(userZone.isOwner == 0){
					addDialog = new AlertDialog.Builder(context)
					.setTitle("需要群主权限才能设置管理员")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
					return;
				}
				// The target's current flag picks the direction: 0 asks to grant (passes 1),
				// anything else asks to revoke (passes 0).
				if(userZonePos.isAdmin == 0){
					addDialog = new AlertDialog.Builder(context)
					.setTitle("确认将该用户设置为管理员？")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									updateUserZoneAdmin(userZonePos,1,position);
									
								}
							}).setNegativeButton("取消", null)
							.show();
							
				}else{
					addDialog = new AlertDialog.Builder(context)
					.setTitle("确认取消该用户设置的管理员权限？")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									updateUserZoneAdmin(userZonePos,0,position);
								}
							}).setNegativeButton("取消", null)
							.show();
				}
				
				break;
			case R.id.btn_remove_user:
				// Removal is gated on isAdmin alone, so an owner whose isAdmin is 0 is refused as
				// well.
				if(userZone.isAdmin == 0){
					addDialog = new AlertDialog.Builder(context)
					.setTitle("需要群管理员权限才能删除用户")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
					return;
				}
				// Only the positive button sends the delete; the negative button just closes the
				// dialog.
				addDialog = new AlertDialog.Builder(context)
				.setTitle("确认将该用户从设备群移除？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								delUserZone(userZonePos,position);
							}
						}).setNegativeButton("取消", null)
						.show();
				
				break;
			
			default:
				break;
			}
		}
	}

	/**
	 * A success callback whose body has a non-null errorCode counts as refused and shows errorMsg.
	 * A null body or null errorCode counts as deleted: a broadcast with INDEX set to the row
	 * position goes out, and the row's removal is left to its receiver.
	 */
	public void delUserZone(UserZone userZone,final int position){
		ValdabexDao.deleteUserZone(userZone, new ResponseHandler<UserZone>(){
			@Override
			public void success(UserZone data, HttpResponse response) {
				super.success(data, response);
				if(data!=null&&data.errorCode!=null){
					SystemLog.toastMsg(context, data.errorMsg, 1000);
				}else{
					Intent intent = new Intent("com.valdabex.delete.zoneuser");
					intent.putExtra("INDEX", position);
					context.sendBroadcast(intent);
					
					SystemLog.toastMsg(context, "删除成功", 1000);
				}
			}
			
			@Override
			public void failure(NetworkError error) {
				// Network failures get no message from this adapter beyond what the base handler
				// does.
				super.failure(error);
			}
			
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("add zone success error:" + message);
			}
		} );
	}
	
	/**
	 * The isAdmin argument selects the endpoint: 0 removes the administrator role and any other
	 * value adds it, both keyed by the member's zoneSn and userSn.
	 */
	public void updateUserZoneAdmin(UserZone userZone,final int isAdmin,final int position){
		
		if(isAdmin == 0){
			ValdabexDao.deleteZoneUserAdmin(userZone.zoneSn,userZone.userSn,new ResponseHandler<Map<String, Object>>(){
				
				@Override
				public void success(Map<String, Object> data, HttpResponse response) {
					super.success(data, response);
					
					// retCode is read as a Double and only 1.0 counts as success. Then the local
					// flag is updated and an update broadcast with no extras asks the receiver to
					// refresh; any other code shows retMsg.
					if(((Double)data.get("retCode")).doubleValue() == 1.0){
						userZone.isAdmin = 0;
						Intent intent = new Intent("com.valdabex.update.zoneuser");
						context.sendBroadcast(intent);
					}else{
						SystemLog.toastMsg(context, (String)data.get("retMsg"), 1000);
					}
					
				}
				
				@Override
				public void failure(NetworkError error) {
					super.failure(error);
				}
				
				@Override
				public void error(String message, HttpResponse response) {
					super.error(message, response);
					Logger.logger("add zone success error:" + message);
				}
			} );
		}else{
			ValdabexDao.addZoneUserAdmin(userZone.zoneSn,userZone.userSn,new ResponseHandler<Map<String, Object>>(){
				@Override
				public void success(Map<String, Object> data, HttpResponse response) {
					super.success(data, response);
					
					if(((Double)data.get("retCode")).doubleValue() == 1.0){
						// Same rule as the revoke branch: on retCode 1.0 the member is marked as
						// administrator locally before the refresh broadcast.
						userZone.isAdmin = 1;
						Intent intent = new Intent("com.valdabex.update.zoneuser");
						context.sendBroadcast(intent);
					}else{
						SystemLog.toastMsg(context, (String)data.get("retMsg"), 1000);
					}
					
				}
				
				@Override
				public void failure(NetworkError error) {
					super.failure(error);
				}
				
				@Override
				public void error(String message, HttpResponse response) {
					super.error(message, response);
					Logger.logger("add zone success error:" + message);
				}
			} );
		}
	}
	
}
