package com.solbetro.roprocam.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solbetro.roprocam.vo.YouJiItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads GPS tracks: the track of a downloaded video (GPS_FILE_PATH + NAME.txt) and the camera's
 * trip files (.RAW in TRADE_GPS_PATH). Both hold one record a line,
 * "Syyyymmddhhmmss,latitude,longitude,speed,altitude": S is A for a valid fix and V for none,
 * speed in km/h, altitude in metres. Records that are not valid or do not parse are skipped.
 */
public class CoordinateUtil {

    private static class Record {
        /**
         * The whole record line is kept, because the trip's start and end times are set to it.
         */
        String line;
        long time;
        double lat;
        double lng;
        float speed;
        float altitude;
    }

    /** The track of a downloaded video; its file is GPS_FILE_PATH + fileName. */
    public static PolylineOptions getPointsFormFile(String fileName) {
        PolylineOptions line = new PolylineOptions();
        // An unreadable file gives an empty track.
        for (Record r : read(new File(FileUtil.GPS_FILE_PATH + fileName))) {
            line.add(new LatLng(r.lat, r.lng));
        }
        return line;
    }

    /** A trip file summed up: its track, drive time (min), length (km), speeds and heights. */
    public static YouJiItem getPointsFormFileYouji(File file, String name) {
        List<Record> records = read(file);
        YouJiItem item = new YouJiItem();
        item.setDate(name);
        PolylineOptions line = new PolylineOptions();
        float length = 0;
        float fastest = 0;
        float climb = 0;
        float highest = 0;
        for (int i = 0; i < records.size(); i++) {
            Record r = records.get(i);
            line.add(new LatLng(r.lat, r.lng));
            fastest = Math.max(fastest, r.speed);
            // The maximum starts from the first altitude, not 0, so a trip entirely below sea
            // level still gets its real highest point.
            highest = i == 0 ? r.altitude : Math.max(highest, r.altitude);
            if (i > 0) {
                Record prev = records.get(i - 1);
                length += distanceKm(prev.lat, prev.lng, r.lat, r.lng);
                // Only rises count toward the climb; descents add nothing.
                climb += Math.max(0, r.altitude - prev.altitude);
            }
        }
        item.setLineDetail(line);
        item.setDrive_length(round2(length));
        item.setFastestSpeed(fastest);
        item.setTotalHb(round2(climb));
        item.setMostHighHb(highest);
        // With no valid record, the times are "" and the drive time and speed stay unset.
        if (records.isEmpty()) {
            item.setStartTime("");
            item.setEndTime("");
            return item;
        }
        Record first = records.get(0);
        Record last = records.get(records.size() - 1);
        item.setStartTime(first.line);
        item.setEndTime(last.line);
        // Whole minutes, truncated: a 2 min 59 s trip counts as 2.
        int minutes = (int) ((last.time - first.time) / 60000);
        item.setDrive_time(minutes);
        // Average km/h: 12.5 km in 25 min gives 30.0. Under one minute gives 0, which also avoids
        // dividing by zero.
        item.setDrive_speed(minutes > 0 ? round2(length * 60 / minutes) : 0);
        return item;
    }

    /** The smallest bounds that hold every point of the track; the track must have points. */
    public static LatLngBounds getLatLngBounds(PolylineOptions line) {
        // build() throws when no point was included.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : line.getPoints()) {
            builder.include(point);
        }
        return builder.build();
    }

    private static List<Record> read(File file) {
        List<Record> records = new ArrayList<>();
        // A fresh format is made for each call. Non-lenient parsing rejects impossible times such
        // as month 13.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setLenient(false);
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                String[] parts = line.split(",");
                // Only valid-fix records with 14 time digits pass. Fields after the fifth are
                // ignored.
                if (parts.length < 5 || !parts[0].matches("A\\d{14}")) {
                    continue;
                }
                try {
                    Record r = new Record();
                    r.line = line;
                    // The time is read in the device's time zone; only differences between records
                    // are used.
                    r.time = format.parse(parts[0].substring(1)).getTime();
                    r.lat = Double.parseDouble(parts[1]);
                    r.lng = Double.parseDouble(parts[2]);
                    r.speed = Float.parseFloat(parts[3]);
                    r.altitude = Float.parseFloat(parts[4]);
                    // Coordinates outside ±90 / ±180 are dropped.
                    if (Math.abs(r.lat) <= 90 && Math.abs(r.lng) <= 180) {
                        records.add(r);
                    }
                } catch (NumberFormatException | ParseException e) {
                    // a damaged record is left out
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return records;
    }

    /** Great-circle distance in km. */
    private static float distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Earth radius is 6371 km, so 1° of latitude is about 111.19 km.
        return (float) (6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    private static float round2(float value) {
        // Example: 12.3456 becomes 12.35.
        return Math.round(value * 100) / 100f;
    }
}
