/*
 * Checks that once Robolectric has created the application, getInstance returns that same
 * application, a current Parse installation exists, and the first service it started is the
 * Applozic MQTT intent service with subscribe set.
 */
package cyviro;

import android.content.Intent;

import com.applozic.mobicomkit.api.conversation.ApplozicMqttIntentService;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CyviRoApplicationTest extends AppTest {
    @Test
    public void onCreateInitialisesParseAndStartsTheChatService() {
        CyviRoApplication app = (CyviRoApplication) RuntimeEnvironment.getApplication();
        assertSame(app, CyviRoApplication.getInstance());
        assertNotNull(ParseInstallation.getCurrentInstallation());
        // getNextStartedService takes the earliest recorded start, so the chat service must be the
        // first service the app launches.
        Intent chat = shadowOf(app).getNextStartedService();
        assertEquals(ApplozicMqttIntentService.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getBooleanExtra("subscribe", false));
    }
}
