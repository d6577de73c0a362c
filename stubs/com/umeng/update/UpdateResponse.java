// Stand-in for Umeng's update SDK: a release on the update server.
package com.umeng.update;

public class UpdateResponse {
	final int versionCode;
	final String versionName;
	final String notes;

	public UpdateResponse(int versionCode, String versionName, String notes) {
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.notes = notes;
	}
}
