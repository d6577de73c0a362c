// Stand-in for the QQ app's sign-in screen: answers OK when an account is signed in on the device.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class SignInActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(Tencent.deviceOpenId != null ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
