/*
 * Binds a list of MessageBean records to item_message rows, reusing row views through a ViewHolder
 * kept as the view tag. Each row shows a reformatted date, the title, the content and an icon
 * chosen from the type string.
 */
package com.valdabex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.bean.MessageBean;
import com.valdabex.utils.SystemUtil;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private List<MessageBean> messageBeans;
	private Context context;
	/**
	 * Overwritten on each getView with the row being bound; it reflects the last bind, not a
	 * selection.
	 */
	public  MessageBean messageBean;
	private LayoutInflater mInflater;

	public MessageAdapter(Context context, List<MessageBean> messageBeans) {
		this.context = context;
		this.messageBeans = messageBeans;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return messageBeans.size();
	}

	public Object getItem(int position) {
		return messageBeans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		messageBean = messageBeans.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_message, null);
			holder.message_date = (TextView) convertView
					.findViewById(R.id.item_message_date);
			holder.message_title = (TextView) convertView
					.findViewById(R.id.item_message_msg_title);
			holder.message_content = (TextView) convertView
					.findViewById(R.id.item_message_msg_content);
			holder.message_line = (LinearLayout) convertView
					.findViewById(R.id.item_message_line);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.item_message_msg_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The stored date string is parsed by SystemUtil.string2Date, turned into milliseconds
		// with getTime, then formatted again by SystemUtil.getDateYYYYMMDD_HHmmss.
		holder.message_date.setText(SystemUtil.getDateYYYYMMDD_HHmmss(SystemUtil.string2Date(messageBean.getDate()).getTime()));
		holder.message_title.setText(messageBean.getTitle());
		holder.message_content.setText(messageBean.getContent());
		// Type "1" gets the system logo and "0" the user logo; any other type leaves the
		// background unchanged, which on a recycled row is what the previous row set.
		if(messageBean.getType().equals("1")) {
			holder.imageView.setBackgroundResource(R.drawable.message_system_logo);
		}
		if(messageBean.getType().equals("0")){
			holder.imageView.setBackgroundResource(R.drawable.message_user_logo);
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView message_date;
		public ImageView imageView;
		public TextView message_title;
		public TextView message_content;
		public LinearLayout message_line;
	}

}
