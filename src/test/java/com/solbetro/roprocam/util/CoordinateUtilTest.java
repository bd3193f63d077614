/*
 * Feeds CoordinateUtil hand-written GPS text files from the app's GPS folder. It checks the
 * polyline reader with its bounds, and the trip summary built from the same file. Malformed lines
 * and a missing file must give empty results rather than exceptions.
 */
package com.solbetro.roprocam.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solbetro.roprocam.StandIns;
import com.solbetro.roprocam.vo.YouJiItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoordinateUtilTest {

	@Test
	public void readsATrackAndItsBounds() throws Exception {
		StandIns.appFolders();
		// Each row is A or V, then a 14-digit timestamp, latitude, longitude and two more numbers.
		// The V row is left out, so four rows give three points.
		Files.write(new File(FileUtil.GPS_FILE_PATH, "a.txt").toPath(), ("A20240101120000,22.50,114.00,30.0,10.0\n"
				+ "V20240101120100,0,0,0,0\n"
				+ "A20240101121000,22.60,114.10,60.0,25.0\n"
				+ "A20240101123000,22.55,114.20,45.0,15.0\n").getBytes());
		PolylineOptions line = CoordinateUtil.getPointsFormFile("a.txt");
		assertEquals(3, line.getPoints().size());
		LatLngBounds bounds = CoordinateUtil.getLatLngBounds(line);
		// The bounds span the points: the lowest latitude is 22.50 and the highest longitude is
		// 114.20.
		assertEquals(22.50, bounds.southwest.latitude, 1e-9);
		assertEquals(114.20, bounds.northeast.longitude, 1e-9);

		YouJiItem trip = CoordinateUtil.getPointsFormFileYouji(new File(FileUtil.GPS_FILE_PATH, "a.txt"), "a.RAW");
		// Drive time 30 is the minutes from the first A row to the last one.
		assertEquals(30, trip.getDrive_time());
		// The fastest speed and the highest value are the maxima of the fourth and fifth fields
		// across the rows: 60 and 25.
		assertEquals(60.0f, trip.getFastestSpeed(), 0);
		assertEquals(25.0f, trip.getMostHighHb(), 0);
		assertEquals(15.0f, trip.getTotalHb(), 0.001);
		assertTrue(trip.getDrive_length() > 20 && trip.getDrive_length() < 30);
		// Over the 30 minutes, which is half an hour, the average speed equals twice the length.
		assertEquals(trip.getDrive_length() * 2, trip.getDrive_speed(), 0.05);
		assertTrue(trip.getStartTime().startsWith("A20240101120000"));
	}

	@Test
	public void aMalformedFileGivesAnEmptyTrack() throws Exception {
		StandIns.appFolders();
		// Each line fails in a different way: no commas, too few fields, month 13, a non-numeric
		// latitude, and a letter in the timestamp.
		Files.write(new File(FileUtil.GPS_FILE_PATH, "bad.txt").toPath(), ("garbage\nA2024,1,2\nA20241399120000,22.5,114.0,1,1\n"
				+ "A20240101120000,north,114.0,1,1\nA2023081507153x,1,2,3,4\n").getBytes());
		assertEquals(0, CoordinateUtil.getPointsFormFile("bad.txt").getPoints().size());
		YouJiItem trip = CoordinateUtil.getPointsFormFileYouji(new File(FileUtil.GPS_FILE_PATH, "bad.txt"), "bad.RAW");
		assertEquals(0, trip.getDrive_time());
		assertEquals(0, trip.getLineDetail().getPoints().size());
		// A file that does not exist also gives an empty line.
		assertEquals(0, CoordinateUtil.getPointsFormFile("missing.txt").getPoints().size());
	}
}
