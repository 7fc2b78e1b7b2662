/*
 * Reads a notification payload as JSON from the intent's data URI, falling back to the
 * "JMessageExtra" extra. Its fields are shown in a plain TextView, and then the web screen is
 * opened. The nested "extras" string is broadcast under a fixed action, and the activity finishes.
 * With no payload, or when parsing fails, the activity stays open.
 */
package com.taltetor.xiaoling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.taltetor.xiaoling.web.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户点击通知栏后打开此 Activity
 */
public class OpenClickActivity extends Activity {

    private static final String TAG = "OpenClickActivity";
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code instead of from a layout, so it exists before showNotification
        // fills it.
        messageView = new TextView(this);
        setContentView(messageView);
        showNotification();
    }

    private void showNotification() {
        String data = null;
        Log.d(TAG, "用户点击打开了通知");
        if (getIntent().getData() != null) {
            data = getIntent().getData().toString();
        }
        // The extras are read only when the data URI gave nothing.
        if (TextUtils.isEmpty(data) && getIntent().getExtras() != null) {
            data = getIntent().getExtras().getString("JMessageExtra");
        }
        Log.w(TAG, "msg content is " + data);
        // With no payload the screen stays blank and open.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            String msgId = jsonObject.optString("msg_id");
            // The value is narrowed to a byte: a missing value gives 0, and values outside the
            // byte range wrap, for example 257 becomes 1.
            byte platform = (byte) jsonObject.optInt("rom_type");
            String title = jsonObject.optString("n_title");
            String content = jsonObject.optString("n_content");
            // optString on a nested object returns its JSON text, so the raw object is displayed.
            String extras = jsonObject.optString("n_extras");
            String platformString = getPlatformName(platform);
            messageView.setText("msgId:" + msgId + "\ntitle:" + title + "\ncontent:" + content + "\nextras:" + extras + "\nplatform:" + platformString);
            Intent intent = new Intent(this, WebViewActivity.class);
            // CLEAR_TOP brings an existing web screen in the task forward and removes the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            // getJSONObject throws if "n_extras" is missing or is not an object. The catch below
            // then skips the broadcast and finish, even though the web screen has already been
            // started.
            JSONObject n_extra = jsonObject.getJSONObject("n_extras");
            String jpushData = n_extra.optString("extras");
            // A receiver for this action gets the nested extras string under the key "extra".
            Intent dataIntent = new Intent("com.taltetor.xiaoling.jpushDataStr");
            dataIntent.putExtra("extra", jpushData);
            sendBroadcast(dataIntent);
            this.finish();

        } catch (JSONException e) {
            Log.w(TAG, "parse notification error");
        }

    }

    /**
     * Codes 0 to 6 and 8 map to labels. Any other code, such as 7 or -1, keeps the initial "jpush"
     * label.
     */
    private String getPlatformName(byte platform) {
        String platformString = "jpush";
        switch (platform) {
            case 0:
                platformString = "jpush";
                break;
            case 1:
                platformString = "xiaomi";
                break;
            case 2:
                platformString = "huawei";
                break;
            case 3:
                platformString = "meizu";
                break;
            case 4:
                platformString = "oppo";
                break;
            case 5:
                platformString = "vivo";
                break;
            case 6:
                platformString = "asus";
                break;
            case 8:
                platformString = "fcm";
                break;
        }
        return platformString;
    }
}
