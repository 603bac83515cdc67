/*
 * Receives the repeating heartbeat alarm broadcast and makes StatisticService record a heartbeat
 * event and flush its buffered events.
 */
package com.netease.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeartBeatAlarm extends BroadcastReceiver
{
   @Override
   public void onReceive(Context context, Intent intent)
   {
      StatisticService.reportHeartbeat();
   };
}
