/*
 * Holds reminder texts in a shared list and posts them as status-bar notifications that open
 * MainActivity. Messages arrive through onStartCommand or sendMessage. checkPushStatue pulls out
 * one message whose due time has passed and copies its text into mmessage, which showNotification
 * then reads. onCreate starts a timer with two tasks: one every 50 seconds delivers due messages
 * and the noon and 18:00 meal prompts, and one every hour checks how long ago the last login was.
 * Every path sets mmessage immediately before calling showNotification.
 */
package com.quadania.loltd;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * 消息通知服务 
 */  
@SuppressLint("SimpleDateFormat")
public class CCNotifitionService extends Service {
	
    /**
     * Static, so messages queued through any instance land in one list; the synchronized wrapper
     * locks each add, get and remove call on its own.
     */
    static List<NotificationMessage> mMessageList = Collections.synchronizedList(new ArrayList<NotificationMessage>());
    String mmessage = "";
    private final IBinder binder = new MyBinder();
    /**
     * Runs both reminder tasks one after the other, so they never set mmessage at the same time;
     * onDestroy cancels it.
     */
    private Timer mTimer = null;
    
    boolean isshowLuch = false;
    boolean isShowDinner = false;
    /** 
     * 构造 
     */  
    public CCNotifitionService() {
    	System.out.println("CCNotifitionService.CCNotifitionService()");
    }  
          
    public CCNotifitionService(Context context) {
    	
    }
  
    /** 
     * 返回服务实例的 Binder 
     */  
    public class MyBinder extends Binder {
        CCNotifitionService getService() {
        	return CCNotifitionService.this;
        }
    }

    /**
     * Polls checkPushStatue about once a millisecond with no exit; an interruption is only printed
     * and the loop carries on.
     */
    public class PushThread implements Runnable {

		@Override
		public void run() {
			System.out.println("CCNotifitionService.PushThread.run()"+mMessageList.size());
            while (true) {
	            try {
	                Thread.sleep(1);// 毫秒    
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	            
	            if(checkPushStatue()){
	            	showNotification();
	            }
			}
		}
    	
    }

    /**
     * Removes the first non-null message whose mark is earlier than System.currentTimeMillis,
     * leaves its text in mmessage and returns true. At most one message leaves per call. Null
     * entries are skipped and stay in the list. Example: with marks 5000 and 9000 and now at 8000,
     * only the 5000 entry is removed.
     */
    public boolean checkPushStatue(){
    	long curMark = System.currentTimeMillis();
		if(mMessageList.size()>0){
        	int size = mMessageList.size();
        	for (int i = 0; i < size; i++) {
        		NotificationMessage notificationMessage = mMessageList.get(i);
        		if(notificationMessage!=null&&notificationMessage.getMark()<curMark){
        			mmessage = notificationMessage.getMessage();
        			mMessageList.remove(i);
        			return true;
        		}
			}
        }
		return false;
    }
    
    /**  
     * 清除消息堆栈  
     */  
    public void clearPushMessageList() {
        mMessageList.clear();
    }  
     
    public boolean isThreeDayShow()
    {
    	// Reads the private preferences file lastLogin; isWeekShow reads the same key and differs
    	// only in its day range and hour.
    	SharedPreferences lastLogin = getSharedPreferences(
				"lastLogin", Context.MODE_PRIVATE);
        Long lastTime = lastLogin.getLong("lastTime", 0);
        Long nowTime= (System.currentTimeMillis()/1000);
        // lastTime is in seconds, so this is whole days since the last login; 3.9 days gives 3.
        // With no stored value, the default 0 yields days since the epoch, so neither window
        // matches.
        Long disTime = (nowTime-lastTime)/(24*60*60);
        
        
        Time t=new Time();
        t.setToNow(); // 取得系统时间。
        int hour = t.hour;    // 0-23
        
        // True only during the 17:00 hour on day 3.
        if(disTime>=3 && disTime<4 && hour==17)
            return true;
        else
        {
        	return false;
        }
    }	
    /**
     * Same calculation as isThreeDayShow: a login 7.2 days ago with the clock at 11:xx gives
     * disTime 7 and returns true.
     */
    public boolean isWeekShow()
    {
        SharedPreferences lastLogin = getSharedPreferences(
				"lastLogin", Context.MODE_PRIVATE);
        Long lastTime = lastLogin.getLong("lastTime", 0);
        Long nowTime= (System.currentTimeMillis()/1000);
        Long disTime = (nowTime-lastTime)/(24*60*60);
        Time t=new Time();
        t.setToNow(); // 取得系统时间。
        int hour = t.hour;    // 0-23
        
        // True only during the 11:00 hour on day 7.
        if(disTime>=7 && disTime<8 && hour==11)
            return true;
        else
        {
        	return false;
        }
    }	
    
    @Override  
    public IBinder onBind(Intent intent) {
		return binder;
    }  
      
    @Override  
    public void onCreate() {
    	super.onCreate();
		// Daemon timer, so it does not keep the process alive. This task runs at once and then
		// every 50 seconds, so the one-minute 12:00 or 18:00 window can match once or twice.
		mTimer = new Timer(true);
		mTimer.schedule(  
        	    new TimerTask() {  
        	         public void run() {
        	     		// Posts at most one due message per tick. A meal prompt in the same tick
        	     		// overwrites mmessage afterwards and reuses the notification id, so it
        	     		// replaces that message on screen.
        	     		if(checkPushStatue()){
        	            	showNotification();
        	            }
        	            Time t=new Time();
        	            t.setToNow(); // 取得系统时间。
        	            int hour = t.hour;    // 0-23
        	            int minute = t.minute;
        	            
        	            if(hour==12&&minute==0)
        	            {
        	            	mmessage = "窈窕动人的琴女妹子邀您一起吃饭，来吗？";
        	            	showNotification();
        	            }
        	            else if(hour==18&&minute==0)
        	            {
        	            	mmessage = "窈窕动人的琴女妹子邀您一起吃饭，来吗？";
        	            	showNotification();
        	            }
        	           
        	         }  
        	    }, 0, 50000);
        
		
		// Runs once at creation and then hourly, so while the service runs about one check falls
		// in each clock hour, including the 11:00 or 17:00 hour of a matching day.
		mTimer.schedule(  
        	    new TimerTask() {  
        	         public void run() {
        	        	 if(isWeekShow())
        	        	 {
            	     		mmessage = "英雄,符文大陆还有许多怪物和美人等着你,赶快回来吧!";
        	            	showNotification();
        	        	 }
        	            
        	            // The two day ranges do not overlap, so at most one of these reminders
        	            // fires per run.
        	            if(isThreeDayShow()){
            	     		mmessage = "肉山：小样儿你好几天没刷了。大龙：不会是被打怕了吧哈哈";
        	            	showNotification();
    	        	 	}
        	         }  
        	    }, 0, 3600000);
    }  
    
    @Override  
    public void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
    }  
      
    @Override  
    public int onStartCommand(Intent intent, int flags, int startId) { 
    	// A null intent adds nothing; an intent without the extra adds null, which checkPushStatue
    	// skips.
    	if(intent!=null){
    		NotificationMessage ntm = (NotificationMessage) intent.getSerializableExtra(MainActivity.SER_KEY);
    		mMessageList.add(ntm);
    	}
        return super.onStartCommand(intent, START_STICKY, startId);
    }
    
    public void sendMessage(NotificationMessage message)
    {
        mMessageList.add(message);
    }
  
    /** 
     * 显示通知栏 
     */  
    public void showNotification() {
        
        // The title is empty, so mmessage serves as both ticker text and body.
        Notification notification = new Notification(RPackage.s_drawableIconID,  
        		mmessage, System.currentTimeMillis());
        notification.defaults = Notification.DEFAULT_SOUND;   //设置为默认的声音
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(this, "com.quadania.loltd.MainActivity");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is required to start an activity from a service; with the launcher action and
        // category, a tap acts like opening the app from the launcher.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, "", mmessage,  
                contentIntent); 
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);  
        // A fixed id, so each new notification replaces the previous one instead of stacking.
        notificationManager.notify(RPackage.s_appNameID, notification);  
    }
}
