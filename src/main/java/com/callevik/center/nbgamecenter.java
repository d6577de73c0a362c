/*
 * Hosts the Cocos2d-x game: it loads the native "game" library, supplies a GL surface with a
 * stencil buffer, and on creation passes itself to each SDK helper. Lifecycle, activity-result and
 * back-key events are then forwarded to those helpers or to native callbacks. A static reference
 * set in onCreate is exposed through getActivity. Back-key presses are sorted into single or
 * double by timing and reported natively instead of getting the default handling.
 */
package com.callevik.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.callevik.lib.jni.NativeCallJni;
import com.callevik.lib.pay.AlipayInterface;
import com.callevik.lib.qq.QQInterface;
import com.callevik.lib.sina.SinaInterface;
import com.callevik.lib.umeng.UmengUtil;
import com.callevik.lib.util.ConnectMonitor;
import com.callevik.push.JPushUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class nbgamecenter extends Cocos2dxActivity{
	private static final String TAG = "nbgamecenter";
    /**
     * Both are implemented in the native library loaded by the static block and are called only
     * from dispatchKeyEvent.
     */
    public static native void onSingleBack();
    public static native void onDoubleBack();
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// nbgamecenter should create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	return glSurfaceView;
    }
    
    static {
        System.loadLibrary("game");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// getActivity returns null until this assignment runs.
    	instance = this;
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	NativeCallJni.init(this);
    	UmengUtil.init(this);//初始化友盟统计
    	QQInterface.init(this);
    	SinaInterface.init(this);
    	JPushUtil.init(this);
    	ConnectMonitor.init(this);
    	new AlipayInterface(this);

    }

    //友盟统计代码
    @Override 
    protected void onPause() {
        super.onPause();
        UmengUtil.onPause();
    }
    
    @Override 
    protected void onResume() {
        super.onResume();
        UmengUtil.onResume();
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	ConnectMonitor.unRegisterBroadcast();
    	// Ends the whole process after cleanup, so static state such as instance does not survive
    	// into the next launch.
    	System.exit(0); 
    }
    
    
    private static Activity instance;
    public static Object getActivity() {
    	Log.i(TAG, "getActivity");
    	return instance;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    	{
    		 Log.i(TAG, "onActivityResult");
    			// Only the QQ helper receives results; no other helper sees them.
    			QQInterface.doOnActivityResult(requestCode,resultCode,data);
    	}

    final String SCOPE = "ALL";

    long lastTimeMillis=0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // "Double" means the press comes within a second of the last single press.
            long millis=System.currentTimeMillis();
            // Zero means no back press has been recorded yet.
            if(lastTimeMillis!=0){
                    // After a double press lastTimeMillis stays the same, so a third press within
                    // that second is also double.
                    if (millis - lastTimeMillis < 1000) {
                            System.out.println("回调onBack 允许返回！");
                            onDoubleBack();
                    }else{
                            lastTimeMillis=millis;
                            onSingleBack();
                    }
            }else{
                    lastTimeMillis=millis;
                    onSingleBack();
            }
            result=true;
        } else {
            // Back-key releases and all other keys take the default dispatch.
            result= super.dispatchKeyEvent(event);
        }
        return result;
    }
	
}
