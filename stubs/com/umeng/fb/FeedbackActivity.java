// Stand-in for Umeng's feedback screen: an empty screen.
package com.umeng.fb;

import android.app.Activity;

public class FeedbackActivity extends Activity {
}
