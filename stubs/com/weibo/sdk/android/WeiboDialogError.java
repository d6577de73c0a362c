// Stand-in for the Weibo SDK: an error of the authorize dialog.
package com.weibo.sdk.android;

public class WeiboDialogError {
}
