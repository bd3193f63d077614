/*
 * Talks to the camera from StandIns.camera() through the HttpUtils requests and the ParseXml
 * readers, and through SocketService for pushed events. The file-list test lays out a card, reads
 * it back split into named lists, deletes through the same protocol and lists again. The socket
 * test connects the service, makes the camera emit an event, and reads the broadcast the service
 * sends.
 */
package com.solbetro.roprocam.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import camera.CameraStandIn;

import com.solbetro.roprocam.StandIns;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import x1.Studio.Xml.ParseXml;

@RunWith(RobolectricTestRunner.class)
public class CameraProtocolTest {

	@Test
	public void versionProbeReadsTheCameraVersion() throws Exception {
		StandIns.camera();
		// The version reply is a Function element whose string value must equal
		// CameraStandIn.DEFAULT_VERSION.
		String reply = HttpUtils.submitGetData(HttpUtils.getCurrVersion);
		assertEquals(CameraStandIn.DEFAULT_VERSION, new ParseXml().readStringXmlOutString(reply));
	}

	@Test
	public void fileListSplitsAndDeleteRemovesFromTheNextList() throws Exception {
		StandIns.camera();
		// The card holds one normal clip with its .THM thumbnail, one clip under RO, one under
		// MOVIE_VIEW and one photo. The thumbnail does not become a video entry, so videoList has
		// one item.
		StandIns.cardFile("CARDV/MOVIE/2024_0101_120000_001.MP4", new byte[100]);
		StandIns.cardFile("CARDV/MOVIE/2024_0101_120000_001.THM", new byte[10]);
		StandIns.cardFile("CARDV/MOVIE/RO/2024_0101_120100_002.MP4", new byte[100]);
		StandIns.cardFile("CARDV/MOVIE_VIEW/2024_0101_120000_001.TS", new byte[50]);
		StandIns.cardFile("CARDV/PHOTO/2024_0101_120200_003.JPG", new byte[20]);
		Map<String, ArrayList<SDCardFileEntity>> lists = new ParseXml().readDownLoadFileFromXml(HttpUtils.submitGetData(HttpUtils.FileList));
		assertEquals(1, lists.get("videoList").size());
		// Paths come back in camera form, with drive A: and backslashes.
		assertEquals("A:\\CARDV\\MOVIE\\2024_0101_120000_001.MP4", lists.get("videoList").get(0).getPath());
		// A clip under MOVIE/RO lands in lockList.
		assertEquals("2024_0101_120100_002.MP4", lists.get("lockList").get(0).getName());
		assertEquals(1, lists.get("videoViewList").size());
		// Sizes are strings, so the 20-byte photo reports "20".
		assertEquals("20", lists.get("imageList").get(0).getSize());

		// Backslashes are sent as %5c when a path replaces FileNameXXX in the delete URL.
		String path = lists.get("imageList").get(0).getPath().replace("\\", "%5c");
		String reply = HttpUtils.submitGetData(HttpUtils.deleteOneFile.replace("FileNameXXX", path));
		assertEquals(0, new ParseXml().readStringXmlOut(reply));
		String locked = lists.get("lockList").get(0).getPath().replace("\\", "%5c");
		// Deleting the locked clip is refused with -1, and the next listing shows it still there.
		assertEquals(-1, new ParseXml().readStringXmlOut(HttpUtils.submitGetData(HttpUtils.deleteOneFile.replace("FileNameXXX", locked))));
		lists = new ParseXml().readDownLoadFileFromXml(HttpUtils.submitGetData(HttpUtils.FileList));
		assertTrue(lists.get("imageList").isEmpty());
		assertEquals(1, lists.get("lockList").size());
	}

	@Test
	public void notifyMessageReachesSocketServiceBroadcast() throws Exception {
		CameraStandIn camera = StandIns.camera();
		final List<String> received = new ArrayList<>();
		Context app = RuntimeEnvironment.getApplication();
		// Collects the content of each RcvStr broadcast sent on SocketService.SOCKER_RCV.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("RcvStr".equals(intent.getStringExtra("action"))) {
					received.add(intent.getStringExtra("content"));
				}
			}
		}, new IntentFilter(SocketService.SOCKER_RCV));
		// This static flag is cleared before the service is created and set again in finally.
		SocketService.stop = false;
		Robolectric.buildService(SocketService.class).create();
		try {
			// The setup counts as ready once the camera sees a notify client and the service
			// reports that it is connected.
			assertTrue(StandIns.waitFor(() -> camera.notifyClientCount() > 0 && SocketService.isConnected));
			camera.setRecording(true);
			assertTrue(StandIns.waitFor(() -> !received.isEmpty()));
			// Starting recording pushes an event whose status reads as 1.
			assertEquals(1, new ParseXml().readStringXmlOut(received.get(0)));
		} finally {
			// the service lets go of the camera on a disconnect, so it passes no later test's events on
			SocketService.stop = true;
			// Status 6 goes to every notify client, and the wait then confirms that the service
			// has disconnected.
			camera.notifyAll(6);
			assertTrue(StandIns.waitFor(() -> !SocketService.isConnected));
		}
	}
}
