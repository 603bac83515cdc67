/*
 * Arrow popup for offline-download settings. It holds a wifi-only checkbox saved at once to the
 * config cache, a daily download time picked through a time picker and defaulting to 7:30, and one
 * row per active subscription with open-all and close-all buttons. reload queries the current
 * account's subscriptions into items and rebuilds the rows. Rows report back through refresh,
 * which recomputes selectionState and the radio check. saveSelection writes the row choices to
 * SubscribeDao, stores the time, and schedules or cancels automatic download and enables or
 * disables BootReceiver according to the wifi-only flag. The constructor casts its context to
 * MainActivity, so it must be given one.
 */
package com.netease.pris.hd.view;

import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.netease.activity.util.DateFormatter;
import com.netease.logging.Logger;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.storage.SubscribeDao;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.MainActivity;
import com.netease.pris.hd.app.BootReceiver;
import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PRISServiceOfflineDownload;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.widget.ArrowPopup;
import com.netease.pris.transaction.RequestManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OfflineDownloadDialog implements TimePickerDialog.OnTimeSetListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, Refreshable {
    
    
    public ArrowPopup dialog;
    
    TimePickerDialog timePickerDialog;
    
    MainActivity activity;
    Context context;
    
    CheckBox wifiOnlyCheck;
    
    public RadioGroup radioGroup;
    LinearLayout perGroupLayout;
    Button backButton;

    private LinearLayout timeSetLayout;  
    private TextView downYnText;//wifi只下载与非只下载
    private TextView timeText;//显示时间字符串
    
    
    private static final String hourKey = "hour_key";//存取小时时间用的key
    private static final String minuteKey = "minute_key";//存取分时间用的key
    private String logTag = "OfflineDownManager";
    
    //定时下载时间的默认值
    private static final int DEFAULT_HOUR = 7;
    private static final int DEFAULT_MINUTE = 30;
    
    /**
     * Time shown in the picker label; persisted only by saveTime inside saveSelection.
     */
    int hour = DEFAULT_HOUR;
    int minute = DEFAULT_MINUTE;
    
    /**
     * ListItemInfo entries built by loadSubscribes, one per active subscription.
     */
    private ArrayList items = new ArrayList(2);
    
    /**
     * OfflineMgrItemView rows currently in perGroupLayout. refresh and saveSelection read the
     * checked state from these rows, not from items.
     */
    List itemViews = new ArrayList();
    
    /**
     * 1 means every row is checked (open all), 2 means none are (close all, also the default), 3
     * means mixed.
     */
    int selectionState = 2;
    
    LayoutInflater inflater;
    
    public OfflineDownloadDialog(Context context)
    {
        inflater = LayoutInflater.from(context);
        
        this.context = context;
        this.activity = (MainActivity) context;
        int width = (int) this.context.getResources().getDimension(
                R.dimen.odm_view_width);

        dialog = new ArrowPopup(this.context, true, width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCustomViewResource(R.layout.offline_downmanager_view_middle);
        dialog.setTitle(this.context.getString(R.string.setting_offline_mgr));
        
        backButton = (Button)dialog.findCustomViewById(R.id.odm_btn_back);
        backButton.setOnClickListener(this);
        
        wifiOnlyCheck = (CheckBox) dialog.findCustomViewById(R.id.odm_onlywifi);           
        wifiOnlyCheck.setChecked(OfflineDownloadDialog.isWifiOnly());
        wifiOnlyCheck.setOnCheckedChangeListener(this);
        
        radioGroup = (RadioGroup) dialog.findCustomViewById(R.id.odm_radioGroup);
        radioGroup.setOnClickListener(this);
        dialog.findCustomViewById(R.id.odm_open_all).setOnClickListener(this);
        dialog.findCustomViewById(R.id.odm_close_all).setOnClickListener(this);
        
        perGroupLayout = (LinearLayout)dialog.findCustomViewById(R.id.odm_per_group);
        perGroupLayout.setVisibility(View.GONE);
        
        timeSetLayout = (LinearLayout) this.dialog.findCustomViewById(R.id.offline_manager_set);
        downYnText = (TextView) this.dialog.findCustomViewById(R.id.offline_manager_set_down_yn);
        timeText = (TextView) this.dialog.findCustomViewById(R.id.offline_manager_set_time);
        
        // Label colours mirror isDownloadEnabled, which is the wifi-only flag.
        if (OfflineDownloadDialog.isDownloadEnabled()) {
            downYnText.setTextColor(activity.getResources().getColor(
                        R.color.odm_download_time_clickable_true));
            timeText.setTextColor(activity.getResources().getColor(
                    R.color.odm_download_time_clickable_true));
        } else {
            downYnText.setTextColor(activity.getResources().getColor(
                        R.color.odm_download_time_clickable_false));
            timeText.setTextColor(activity.getResources().getColor(
                    R.color.odm_download_time_clickable_false));
        }
        int savedHour = OfflineDownloadDialog.getSavedHour();
        int savedMinute = OfflineDownloadDialog.getSavedMinute();
        // Both getters return -1 when nothing was stored, so the 7:30 default stays only if
        // neither key was ever saved.
        if (savedHour != -1 || savedMinute != -1) {
            hour = savedHour;
            minute = savedMinute;
        }
        timeText.setText(DateFormatter.formatHourMinute(hour,
                minute));

        // Clicking the time row hands this dialog to TimePickerClickListener, which uses it as the
        // time-set callback.
        timeSetLayout.setOnClickListener(new TimePickerClickListener(this));
        
    }
    
    public static void setWifiOnly(boolean enabled)
    {
        // Stored under SYSTEM_SETTING_OFFLINE; isWifiOnly reads it with a default of false.
        PrisHDApp.getInstance().getConfigCache().putBoolean(ConfigPreferences.SYSTEM_SETTING_OFFLINE, enabled);
    }
    
    public static boolean isWifiOnly()
    {
        return PrisHDApp.getInstance().getConfigCache().getBoolean(
                ConfigPreferences.SYSTEM_SETTING_OFFLINE, false);
    }
    /**
     * Turns the BootReceiver component on or off in the package manager. DONT_KILL_APP keeps the
     * app's process running through the change.
     */
    private void setReceiverEnabled(boolean enabled)
    {
      ComponentName receiver = new ComponentName(activity, BootReceiver.class);
      PackageManager pm = activity.getApplicationContext()
              .getPackageManager();

      if (enabled) {
          pm.setComponentEnabledSetting(receiver,
                  PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                  PackageManager.DONT_KILL_APP);
      } else {
          pm.setComponentEnabledSetting(receiver,
                  PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                  PackageManager.DONT_KILL_APP);
      }
    }
    /**
     * -1 is the sentinel for never saved.
     */
    public static int getSavedHour()
    {
       return PrisHDApp.getInstance().getConfigCache().getInt(
                hourKey, -1);
    }

    public static int getSavedMinute()
    {
        return PrisHDApp.getInstance().getConfigCache().getInt(
                minuteKey, -1);
    }

    /**
     * Returns the same flag as isWifiOnly, so the single checkbox controls both the label colours
     * and the scheduling in saveSelection.
     */
    public static boolean isDownloadEnabled()
    {
        return isWifiOnly();
    }
	
	/**
	 * A null query result leaves items empty and selectionState unchanged. A non-null empty list
	 * gives state 2. Example: three subscriptions with two offline give 2 reserved and 1
	 * cancelled, so state 3.
	 */
	private void loadSubscribes()
	{

	    items.clear();
	    int reserveCount = 0;
	    int cancelCount = 0;
	    
	    List list = SubscribeDao.queryActiveSubscribes(context, RequestManager
                .getInstance().getUserAccountOrDefault());
	    if (null != list)
	    {
	        Iterator it = list.iterator();
	        while(it.hasNext())
	        {
	            Subscribe subscribe = (Subscribe)it.next();
	            
	            String triKey = subscribe.getTitle();
	            String subKey = subscribe.getUid();
				boolean check = subscribe.isOffline();
				if (check)
				{
				    reserveCount++;
				}
				else
                {
				    cancelCount++;
                }
	
				// Each row is built from the subscription title, its uid and its current offline
				// flag.
				items.add(new ListItemInfo(this, triKey, subKey,check));
	        }
	        
	        if(reserveCount == 0)
	        {
	            selectionState = 2;
	        }
	        else if(cancelCount == 0)
	        {
	            selectionState = 1;
	        }
	        else
	        {
	            selectionState = 3;
	        }
	    }
	}
	
	/**
	 * Reads items and selectionState, so it must run after loadSubscribes. The old rows are
	 * dropped before new ones are inflated, so repeated reloads do not duplicate rows.
	 */
	private void refreshItemViews()
	{
        itemViews.clear();
        perGroupLayout.removeAllViews();
        if(selectionState == 1)
        {
            radioGroup.check(R.id.odm_open_all);
        }
        else if(selectionState == 2)
        {
            radioGroup.check(R.id.odm_close_all);
        }
        else
        {
            radioGroup.clearCheck();
        }
        
        int count = items.size();
	    if(count > 0)
	    {
	        perGroupLayout.setVisibility(View.VISIBLE);
	    	Iterator it = items.iterator();
	    	while(it.hasNext())
	    	{
	            ListItemInfo info = (ListItemInfo)it.next();
	            OfflineMgrItemView child = (OfflineMgrItemView)inflater.inflate(R.layout.offline_mgr_item, null);
	            child.setItem(info);
	            child.setItemListener(this);
                perGroupLayout.addView(child);
                itemViews.add(child);
                
                // Only the last row loses its divider.
                if(itemViews.size() == count)
                {
                    child.findViewById(R.id.omi_divider).setVisibility(View.GONE);
                }
	    	}
	    }
	}
	
	/**
	 * Writes under the same keys that getSavedHour and getSavedMinute read.
	 */
	private void saveTime()
	{
	    PrisHDApp.getInstance().getConfigCache().putInt(hourKey,hour);
	    PrisHDApp.getInstance().getConfigCache().putInt(minuteKey,minute);
	}

    public void reload()
    {
        loadSubscribes();
        refreshItemViews();
    }

    /**
     * Recounts from the rows. Rows with a null item are not counted. No rows at all gives 0
     * checked and therefore state 2. Example: 2 checked and 0 unchecked give state 1 and check
     * open-all.
     */
    @Override
    public void refresh()
    {
        
        int checkedCount = 0;
        int unCheckedCount = 0;
        Iterator it = itemViews.iterator();
        while(it.hasNext())
        {
            OfflineMgrItemView itemView = (OfflineMgrItemView)it.next();
            if(null != itemView.item)
            {
                if(itemView.item.checked)
                {
                    checkedCount ++;
                }
                else
                {
                    unCheckedCount ++;
                }
            }
        }
        if (checkedCount == 0)
        {
            selectionState = 2;
            radioGroup.check(R.id.odm_close_all);
        }
        else if (unCheckedCount == 0)
        {
            selectionState = 1;
            radioGroup.check(R.id.odm_open_all);
        }
        else
        {
            selectionState = 3;
            radioGroup.clearCheck();
        }
    }
    
    public void saveSelection()
    {
        // With no rows the stored offline flags are left untouched, so an empty list never clears them.
        boolean hasRows = null != itemViews && itemViews.size() > 0;
        // Every offline flag is cleared first, so only rows checked now end up on. When
        // selectionState is 2, the clear is the only write.
        if (hasRows)
        {
            SubscribeDao.updateAllOffline(context, false);
        }
        if (hasRows && selectionState != 2)
        {
           
            ArrayList list = new ArrayList();
            Iterator it = itemViews.iterator();
            while(it.hasNext())
            {
                OfflineMgrItemView itemView = (OfflineMgrItemView)it.next();
                if(null != itemView.item)
                {
                    if(itemView.item.checked)
                    {
                        // The checked rows' subtitle values are passed as the uid list to
                        // updateOfflineForUids.
                        list.add(itemView.item.subtitle);
                    }
                }
            }
            SubscribeDao.updateOfflineForUids(context, list, true);
        }
        
        Log.v(logTag, "saveSelectChange");
        
        // The time is saved either way. Only the wifi-only flag decides between scheduling with
        // the receiver enabled and cancelling with it disabled.
        if (OfflineDownloadDialog.isDownloadEnabled()) {
            //定时主动发起离线下载
            saveTime();
            PRISServiceOfflineDownload.scheduleAutoDownload(activity);
            setReceiverEnabled(true);
        } else {
            saveTime();
            PRISServiceOfflineDownload.cancelScheduleAutoDownload(activity);
            setReceiverEnabled(false);
        }
        
        // The receiver's state is read back after the change and written to the log.
        ComponentName receiver = new ComponentName(activity, BootReceiver.class);
        int i = activity.getPackageManager().getComponentEnabledSetting(receiver);
        if (i == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            Logger.log("OfflineDownloadMgrActivity", "receiver is enabled");
        } else if (i == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            Logger.log("OfflineDownloadMgrActivity", "receiver is disabled");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
       // Only the wifi-only box is handled. Its value is persisted right away, not deferred to
       // saveSelection.
       if (buttonView == wifiOnlyCheck) {
            if (isChecked) {
                downYnText.setTextColor(activity.getResources().getColor(
                        R.color.odm_download_time_clickable_true));
                timeText.setTextColor(activity.getResources().getColor(
                        R.color.odm_download_time_clickable_true));
            } else {
                downYnText.setTextColor(activity.getResources().getColor(
                        R.color.odm_download_time_clickable_false));
                timeText.setTextColor(activity.getResources().getColor(
                        R.color.odm_download_time_clickable_false));
            }
            setWifiOnly(isChecked);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
    }

    @Override
    public void onClick(View v)
    {
        // Back dismisses the popup without calling saveSelection here.
        if(v.getId() == R.id.odm_btn_back)
        {
            dialog.dismiss();
        }
        else if(v.getId() == R.id.odm_open_all)
        {
            // selectionState is set directly, then every row is checked.
            selectionState = 1;
            Iterator it = itemViews.iterator();
            while(it.hasNext())
            {
                OfflineMgrItemView itemView = (OfflineMgrItemView)it.next();
                itemView.setItemChecked(true);
            }
        }
        else if(v.getId() == R.id.odm_close_all)
        {
            selectionState = 2;
            Iterator it = itemViews.iterator();
            while(it.hasNext())
            {
                OfflineMgrItemView itemView = (OfflineMgrItemView)it.next();
                itemView.setItemChecked(false);
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        hour = hourOfDay;
        this.minute = minute;
        timeText.setText(DateFormatter.formatHourMinute(hour,
                this.minute));
    }
}
