/*
 * Checks the two Firebase services against the push server returned by StandIns.server(). An
 * incoming message must become a notification that opens MainMenuActivity. A token refresh must
 * register the user on the server and save the id and the token in preferences, or save nothing
 * when the server refuses. Results are polled for, or awaited with a fixed sleep when there is
 * nothing to poll.
 */
package com.solbetro.roprocam.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.solbetro.roprocam.StandIns;
import com.solbetro.roprocam.activity.MainMenuActivity;
import com.solbetro.roprocam.util.Utils;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PushServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private PushServerStandIn server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = StandIns.server();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aPushBecomesANotificationThatOpensTheMainMenu() throws Exception {
		// The notification is read back at id 0. It must carry the message body as its text and
		// name a channel that exists.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage("sender", null, "New firmware for your camera"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("New firmware for your camera", shadowOf(n).getContentText());
		assertTrue(nm.getNotificationChannel(n.getChannelId()) != null);
		// The saved intent behind the content PendingIntent must point at MainMenuActivity.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainMenuActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void aNewTokenRegistersTheUserThenUpdatesIt() throws Exception {
		// The stored camera version is split at its underscore: the part before it is sent as
		// firmWareModel and the part after it as firmWareVersion.
		Utils.setValueToPrefrence(app, Utils.curDeviceVersionPrefence, "TVDASH_1.0");
		MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
		service.onTokenRefresh();
		// The same token the service obtained during the refresh.
		String token = FirebaseInstanceId.getInstance().getToken();
		// the id is stored first, then the token
		assertTrue(StandIns.waitFor(() -> token.equals(Utils.getValueFromPrefrence(app, Utils.pushTokenPrefence))));
		// The server keys its users by the id stored in pushIdPrefence.
		Map<String, String> user = server.users.get(Integer.valueOf(Utils.getValueFromPrefrence(app, Utils.pushIdPrefence)));
		assertEquals("TVDASH", user.get("firmWareModel"));
		assertEquals("1.0", user.get("firmWareVersion"));
		assertEquals("2", user.get("sysLanguage"));

		// A second refresh with a new version updates the same user record instead of adding one,
		// so the server keeps one user.
		Utils.setValueToPrefrence(app, Utils.curDeviceVersionPrefence, "TVDASH_1.1");
		service.onTokenRefresh();
		assertTrue(StandIns.waitFor(() -> "1.1".equals(user.get("firmWareVersion"))));
		assertEquals(1, server.users.size());
	}

	@Test
	public void aRefusedRegistrationStoresNothing() throws Exception {
		MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
		// no camera model stored: the server refuses the registration (retCode 2)
		service.onTokenRefresh();
		// There is nothing positive to poll for, so the test waits a fixed second before checking
		// that nothing was saved.
		Thread.sleep(1000);
		assertEquals(0, server.users.size());
		// The id preference keeps its empty default.
		assertEquals("", Utils.getValueFromPrefrence(app, Utils.pushIdPrefence));
	}
}
