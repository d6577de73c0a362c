// Stand-in for the QQ sign-in SDK: the sign-in screen's callbacks.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
