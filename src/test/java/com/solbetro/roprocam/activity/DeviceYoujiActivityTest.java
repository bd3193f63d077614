/*
 * Tests the trip-log screens built from GPS files on the camera card. Opening the list downloads
 * the card's GPS files into TRADE_GPS_PATH. It then shows total drive time and speed, plus one row
 * per usable trip, each with its own map. Clicking a row's map passes the trip to the detail
 * screen through the static DeviceYoujiDetailActivity.item, which must be set before that screen
 * is built. TRIP's three lines run from 12:00:00 to 12:30:00, with their fourth and fifth fields
 * peaking at 80 and 40, the values the detail screen reports as top speed and height.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garretro.trendvision.R;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.solbetro.roprocam.StandIns;
import com.solbetro.roprocam.util.CoordinateUtil;
import com.solbetro.roprocam.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceYoujiActivityTest {
	/**
	 * Lines start with A. The second card file in the first test holds one V line with zeros, and
	 * that file yields no listed trip.
	 */
	private static final String TRIP = "A20240101120000,22.50,114.00,30,10\nA20240101121000,22.60,114.00,80,40\n"
			+ "A20240101123000,22.70,114.00,50,20\n";

	@Before
	public void setUp() throws Exception {
		// Sets up the camera and the local app folders. The tests that use the camera place their
		// GPS files on its card before building an activity.
		StandIns.camera();
		StandIns.appFolders();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void downloadsTheTripsAndOpensOne() throws Exception {
		StandIns.cardFile("CARDV/GPS/2024_0101_120000.RAW", TRIP.getBytes());
		StandIns.cardFile("CARDV/GPS/2024_0102_080000.RAW", "V20240102080000,0,0,0,0\n".getBytes());
		StandIns.cardFile("CARDV/MOVIE/2024_0101_120000_001.MP4", new byte[10]);
		final DeviceYoujiActivity activity = Robolectric.buildActivity(DeviceYoujiActivity.class).setup().get();
		assertTrue(StandIns.waitFor(() -> text(activity, R.id.total_drive_time).length() > 0));
		// Both files are downloaded, even though only one of them becomes a trip row.
		assertEquals(2, new File(FileUtil.TRADE_GPS_PATH).list().length);
		// The trip spans 12:00 to 12:30, so 30.0 min. Its points climb 0.2 degrees of latitude,
		// about 22.24 km, and 22.24 km in half an hour matches the 44.48 km/h shown.
		assertEquals("30.0min", text(activity, R.id.total_drive_time));
		assertEquals("44.48KM/h", text(activity, R.id.total_drive_speed));
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_list);
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals("2024_0101_120000", ((TextView) list.getChildAt(0).findViewById(R.id.dateText)).getText().toString());

		final GoogleMap map = ((MapView) list.getChildAt(0).findViewById(R.id.list_item_map_view_mapview)).getMap();
		// The map is ready only after an asynchronous callback, so the test waits until the row
		// has set its click listener. The map's fields are then read directly.
		assertTrue(StandIns.waitFor(() -> map.onMapClickListener != null));
		// One polyline with a point for each of TRIP's three lines.
		assertEquals(3, map.polylines.get(0).getPoints().size());
		// Any click on the row's map opens the detail screen, handing over that row's trip through
		// the static item.
		map.onMapClickListener.onMapClick(new LatLng(22.5, 114.0));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DeviceYoujiDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2024_0101_120000.RAW", DeviceYoujiDetailActivity.item.getDate());
	}

	@Test
	public void aReusedTripRowDrawsAndOpensItsNewTrip() throws Exception {
		StandIns.cardFile("CARDV/GPS/2024_0101_120000.RAW", TRIP.getBytes());
		StandIns.cardFile("CARDV/GPS/2024_0102_080000.RAW", TRIP.replace("20240101", "20240102").getBytes());
		final DeviceYoujiActivity activity = Robolectric.buildActivity(DeviceYoujiActivity.class).setup().get();
		assertTrue(StandIns.waitFor(() -> text(activity, R.id.total_drive_time).length() > 0));
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_list);
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
		final GoogleMap map = ((MapView) holder.itemView.findViewById(R.id.list_item_map_view_mapview)).getMap();
		assertTrue(StandIns.waitFor(() -> map.onMapClickListener != null));
		String first = ((TextView) holder.itemView.findViewById(R.id.dateText)).getText().toString();
		// the row is scrolled off and bound to the other trip
		list.getAdapter().bindViewHolder(holder, 1);
		String second = ((TextView) holder.itemView.findViewById(R.id.dateText)).getText().toString();
		assertTrue(!first.equals(second));
		// Still one line after rebinding: the earlier trip's line is not left beside the new one.
		assertEquals(1, map.polylines.size());
		map.onMapClickListener.onMapClick(new LatLng(22.5, 114.0));
		// The listener set when the row was first bound must now open the trip bound last.
		assertEquals(second + ".RAW", DeviceYoujiDetailActivity.item.getDate());
	}

	@Test
	public void aMissingFolderOrAFailedDownloadKeepsNoFile() throws Exception {
		StandIns.cardFile("CARDV/GPS/2024_0101_120000.RAW", TRIP.getBytes());
		File folder = new File(FileUtil.TRADE_GPS_PATH);
		// With the local folder removed, the list still loads and shows no rows, because nothing
		// can be stored.
		folder.delete();
		final DeviceYoujiActivity first = Robolectric.buildActivity(DeviceYoujiActivity.class).setup().get();
		assertTrue(StandIns.waitFor(() -> text(first, R.id.total_drive_time).length() > 0));
		assertEquals(0, ((RecyclerView) first.findViewById(R.id.recyclerview_list)).getAdapter().getItemCount());

		// a file the camera does not serve is not kept as an empty trip, so a later run fetches it
		folder.mkdirs();
		// A name with a space in it, which this camera does not serve.
		StandIns.cardFile("CARDV/GPS/2024_0102_080000 A.RAW", TRIP.getBytes());
		final DeviceYoujiActivity second = Robolectric.buildActivity(DeviceYoujiActivity.class).setup().get();
		assertTrue(StandIns.waitFor(() -> text(second, R.id.total_drive_time).length() > 0));
		// Only the served file is on disk. A failed download leaves no empty file behind, so no
		// trip is kept for it.
		assertEquals("[2024_0101_120000.RAW]", Arrays.toString(folder.list()));
	}

	@Test
	public void theDetailShowsTheTripsMapChartAndTimes() throws Exception {
		File raw = new File(FileUtil.TRADE_GPS_PATH, "2024_0101_120000.RAW");
		// The file is written straight into the local folder, so no camera download takes part in
		// this test.
		Files.write(raw.toPath(), TRIP.getBytes());
		// The static item has to be set before the activity is built, because the detail screen
		// shows whatever it holds.
		DeviceYoujiDetailActivity.item = CoordinateUtil.getPointsFormFileYouji(raw, raw.getName());
		DeviceYoujiDetailActivity activity = Robolectric.buildActivity(DeviceYoujiDetailActivity.class).setup().get();
		final GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
		// Markers and the line appear only once the map is ready, so the test waits for them.
		assertTrue(StandIns.waitFor(() -> map.markers.size() == 2));
		assertEquals(3, map.polylines.get(0).getPoints().size());
		assertEquals(4, ((LineChart) activity.findViewById(R.id.chart1)).getData().dataSet.yVals.size());
		// Start and end times come from the first and last lines' timestamps.
		assertEquals("2024-01-01 12:00:00", text(activity, R.id.startTime));
		assertEquals("2024-01-01 12:30:00", text(activity, R.id.endTime));
		assertEquals("80.0KM/h", text(activity, R.id.drive_high_speed));
		assertEquals("40.0m", text(activity, R.id.haipaHighest));
	}

	@Test
	public void theSecondTravelLogListsItsTrips() throws Exception {
		// No card files are placed here. The two rows come from whatever the second log screen
		// loads by itself, and its second row shows "1min".
		DeviceYoujiActivity2 activity = Robolectric.buildActivity(DeviceYoujiActivity2.class).setup().get();
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_list);
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals("1min", ((TextView) list.getChildAt(1).findViewById(R.id.driveTime)).getText().toString());
	}
}
