/*
 * Groups UserMessageBean items under a name; the list is named alarmList and starts empty.
 */
package com.valdabex.bean;

import java.util.ArrayList;
import java.util.List;

public class MessageGroup {

	public String groupName;
	
	public List<UserMessageBean> alarmList = new ArrayList<UserMessageBean>();
}
