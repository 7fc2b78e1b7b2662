/*
 * Stand-in for the WeWork SDK (see IWWAPI): sendMessage hands the text on to the WeWork app by an intent.
 */
package com.tencent.wework.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.wework.api.model.WWBaseMessage;
import com.tencent.wework.api.model.WWMediaText;

public class WWAPIFactory {

    private static final String WEWORK_PACKAGE = "com.tencent.wework";

    public static IWWAPI createWWAPI(final Context context) {
        return new IWWAPI() {
            private String schema;

            @Override
            public boolean registerApp(String schema) {
                this.schema = schema;
                return true;
            }

            @Override
            public boolean sendMessage(WWBaseMessage message) {
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEWORK_PACKAGE).setType("text/plain")
                        .putExtra("schema", schema).putExtra("appId", message.appId)
                        .putExtra("agentId", message.agentId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (message instanceof WWMediaText) {
                    intent.putExtra(Intent.EXTRA_TEXT, ((WWMediaText) message).text);
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
