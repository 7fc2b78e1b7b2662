/*
 * Opens the notification-click screen with a JSON payload, given either as the intent's data URI
 * or as a string extra. It checks what the screen shows, starts and broadcasts. The screen's
 * content is a single text view listing the payload's fields. The inner extras string is sent on
 * in a broadcast, and the screen finishes only on that path.
 */
package com.taltetor.xiaoling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetor.xiaoling.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A notification click, its payload from the data URI or from extra "JMessageExtra". */
@RunWith(RobolectricTestRunner.class)
public class OpenClickActivityTest {

    /**
     * rom_type 2 selects one platform label; n_extras.extras is itself a JSON string, escaped
     * twice here, which the broadcast carries unchanged.
     */
    private static final String PAYLOAD = "{\"msg_id\":\"m1\",\"rom_type\":2,\"n_title\":\"T\",\"n_content\":\"C\","
            + "\"n_extras\":{\"extras\":\"{\\\"orderId\\\":9}\"}}";

    private OpenClickActivity click(Intent intent) {
        return Robolectric.buildActivity(OpenClickActivity.class, intent).setup().get();
    }

    /**
     * Reads the first child of the content view, which the screen fills with a text view.
     */
    private static String shown(OpenClickActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    private static List<Intent> broadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void payloadFromDataUriOrExtraOpensShellAndBroadcastsExtras() {
        Intent[] intents = {new Intent().setData(Uri.parse(PAYLOAD)), new Intent().putExtra("JMessageExtra", PAYLOAD)};
        for (Intent intent : intents) {
            OpenClickActivity activity = click(intent);
            assertTrue(shown(activity).startsWith("msgId:m1\ntitle:T\ncontent:C\nextras:"));
            assertTrue(shown(activity).endsWith("\nplatform:huawei"));
            assertEquals(WebViewActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // The latest broadcast belongs to this click; after both clicks exactly two exist.
            Intent sent = broadcasts().get(broadcasts().size() - 1);
            assertEquals("com.taltetor.xiaoling.jpushDataStr", sent.getAction());
            assertEquals("{\"orderId\":9}", sent.getStringExtra("extra"));
            assertTrue(activity.isFinishing());
        }
        assertEquals(2, broadcasts().size());
    }

    @Test
    public void emptyPayloadDoesNothingAndOneWithoutExtrasObjectOpensShellOnly() {
        // A click with neither data nor the extra starts nothing.
        assertEquals(null, shadowOf(click(new Intent())).getNextStartedActivity());
        OpenClickActivity activity = click(new Intent().putExtra("JMessageExtra", "{\"msg_id\":\"m2\",\"rom_type\":7}"));
        // rom_type 7 gets a different platform label. Without n_extras no broadcast is sent, and
        // the screen stays open.
        assertTrue(shown(activity).endsWith("\nplatform:jpush"));
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(broadcasts().isEmpty());
        assertFalse(activity.isFinishing());
    }
}
