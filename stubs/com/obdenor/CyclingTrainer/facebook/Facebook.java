// Stand-in for the bundled Facebook SDK client: no network; signs in at once with a made-up token, and "stream.publish" logs (tag "Facebook") what would be posted and answers a post_id.
package com.obdenor.CyclingTrainer.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.Arrays;

public class Facebook {
	private static final String TAG = "Facebook";
	private final String appId;
	private String accessToken;
	private int posts;

	public Facebook(String appId) { this.appId = appId; }

	/** Grants the permissions at once: onComplete gets an "access_token" and no "post_id". */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = Integer.toHexString(appId.hashCode()) + Long.toHexString(System.currentTimeMillis());
		Log.i(TAG, "authorize " + appId + " permissions " + Arrays.toString(permissions));
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (!"stream.publish".equals(action)) {
			listener.onError(new DialogError("Unknown dialog action: " + action));
			return;
		}
		Log.i(TAG, action);
		for (String key : parameters.keySet()) Log.i(TAG, action + " " + key + " = " + parameters.get(key));
		Bundle values = new Bundle();
		values.putString("post_id", accessToken + "_" + (++posts));
		listener.onComplete(values);
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
