/*
 * Turns each push broadcast into a stored PushBean. A custom message and a notification each fill
 * title and content from their own extras, and the arrival time is stamped. MyOpenHelper.insert
 * then writes the row and sets the bean's id.
 */
package com.sellerio.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellerio.shop.my.model.PushBean;
import com.sellerio.shop.util.db.DatabaseManager;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push service's custom messages and notifications and keeps each one for the message
 * centre (MsgActivity).
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		PushBean bean = new PushBean();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			bean.setTitle(extras.getString(JPushInterface.EXTRA_TITLE));
			bean.setContent(extras.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			bean.setTitle(extras.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
			bean.setContent(extras.getString(JPushInterface.EXTRA_ALERT));
		} else {
			// Any other action from the push service is neither stored nor shown.
			return;
		}
		// Seconds since the epoch, the unit PushBean keeps.
		bean.setTime(System.currentTimeMillis() / 1000);
		DatabaseManager.getHelper().insert(bean);
	}
}
