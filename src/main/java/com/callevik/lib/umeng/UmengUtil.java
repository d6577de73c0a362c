/*
 * Wraps Umeng analytics, update and feedback calls behind static methods that share one stored
 * Activity and one FeedbackAgent. init must run first: it stores the Activity, starts an update
 * check, enables crash capture, and creates and syncs the feedback agent. The other methods, apart
 * from getGreeting, depend on those statics being set. forceUpdate runs a manual update check
 * whose outcome is shown through a listener instead of the SDK's automatic popup.
 */
package com.callevik.lib.umeng;

import android.app.Activity;
import android.util.Log;

import com.callevik.lib.util.BaseHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Map;

public class UmengUtil {
	private static final String TAG = "UmengUtil";
	static FeedbackAgent agent;
	static Activity mActivity = null;
	public static void init(final Activity activity) {
        mActivity = activity;
        
    	UmengUpdateAgent.update(activity);
    	UmengUpdateAgent.setUpdateOnlyWifi(false);
        MobclickAgent.updateOnlineConfig(activity);
        /**
         * 友盟错误分析: 自动捕获程序的crash
         */
        MobclickAgent.onError(activity);
        
        agent = new FeedbackAgent(mActivity);
        agent.sync();
		
	}
	public static void MobclicOnEvent(String eventName){
        MobclickAgent.onEvent(mActivity, eventName);    
		
	}
	public static void onPause(){
		 MobclickAgent.onPause(mActivity);
	}
	public static void onResume(){
		 MobclickAgent.onResume(mActivity);
	}
	/**
	 * Reuses the agent's existing user info, or a new one. It adds a "UserId" entry to the remark
	 * map, so other remark entries are kept. Any exception during this merge is only printed, and
	 * the feedback screen still opens.
	 */
	public static void showFedback(int nUserId){
        try {
            /* 获取开发者自行管理的联系方式 */
            UserInfo userInfo = agent.getUserInfo();
            if(userInfo == null)
            	userInfo = new UserInfo();
            
            /* 使用remark字段记录开发者使用的联系方式 */
            Map<String, String> contact = userInfo.getRemark();
            if (contact == null) {
                contact = new HashMap<String, String>();
            }
            // Turns the number into text, so 42 is stored as "42". It replaces any earlier UserId
            // entry.
            contact.put("UserId", nUserId + "");
            userInfo.setRemark(contact);
            agent.setUserInfo(userInfo);
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        agent.startFeedbackActivity();
	}
	
	public static String getGreeting(){
		return "";
	}
	/**
	 * 增加辅助更新业务逻辑
	 */
	public static void forceUpdate() {
		Log.i(TAG,"forceUpdate");
		UmengUpdateAgent.update(mActivity);
		// With the automatic popup off, the listener below decides what the user sees.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Only statuses 0 to 3 are handled, and any other value shows nothing.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(mActivity, updateInfo);
					break;
				case 1: // has no update
					BaseHelper.showAlert(mActivity,"", "当前已是最新版本","确定");
					break;
				case 2: // none wifi
					BaseHelper.showAlert(mActivity,"", "请在wifi网络中下载更新","确定");
					break;
				case 3: // time out
					BaseHelper.showAlert(mActivity,"", "版本检查超时,请稍候重试","确定");
					Log.i(TAG,"forceUpdate3");
					break;
				}
			}
		});
	}
}
