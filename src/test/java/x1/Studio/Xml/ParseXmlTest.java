/*
 * Tests ParseXml on literal replies: the single-value readers, the Cmd/Status and tag-to-text
 * maps, and the file-list reader that sorts File entries into named lists.
 */
package x1.Studio.Xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;

public class ParseXmlTest {
	/**
	 * Builds one File element with a fixed size and time. A null attr leaves the ATTR tag out,
	 * while an empty attr keeps an empty tag.
	 */
	private static String file(String name, String path, String attr) {
		return "<File><NAME>" + name + "</NAME><FPATH>" + path + "</FPATH><SIZE>10</SIZE>"
				+ "<TIMECODE>1</TIMECODE><TIME>2024/01/01 12:00:00</TIME>"
				+ (attr == null ? "" : "<ATTR>" + attr + "</ATTR>") + "</File>";
	}

	@Test
	public void replyValuesFollowTheirStatus() {
		ParseXml p = new ParseXml();
		// A Status of 0 returns the Value, here 7. Any other status is returned itself, as -26
		// shows, and an empty reply gives -1.
		assertEquals(7, p.readStringXmlOut("<Function><Cmd>2016</Cmd><Status>0</Status><Value>7</Value></Function>"));
		assertEquals(-26, p.readStringXmlOut("<Function><Cmd>2001</Cmd><Status>-26</Status><Value>7</Value></Function>"));
		assertEquals(-1, p.readStringXmlOut(""));
		assertEquals("NT_1.2", p.readStringXmlOutString("<Function><Cmd>3012</Cmd><Status>0</Status><String>NT_1.2</String></Function>"));
		// The string reader gives an empty string whenever the status is not 0.
		assertEquals("", p.readStringXmlOutString("<Function><Cmd>3012</Cmd><Status>-1</Status><String>NT_1.2</String></Function>"));
		// The Long reader handles values beyond int range, here 2^33.
		assertEquals(Long.valueOf(8589934592L), p.readStringXmlOutLong("<Function><Cmd>3017</Cmd><Status>0</Status><Value>8589934592</Value></Function>"));
		// Each Cmd is paired with the Status that follows it.
		Map<Integer, Integer> status = ParseXml.parse("<Function><Cmd>2007</Cmd><Status>1</Status><Cmd>2004</Cmd><Status>0</Status></Function>");
		assertEquals(Integer.valueOf(1), status.get(2007));
		assertEquals(Integer.valueOf(0), status.get(2004));
		// parseToDict maps each child tag name to its text.
		assertEquals("CAM", ParseXml.parseToDict("<LIST><SSID>CAM</SSID><PASSPHRASE>12345678</PASSPHRASE></LIST>").get("SSID"));
	}

	@Test
	public void fileListIsSortedIntoLists() {
		// The entries spread over the MOVIE, MOVIE\RO, MOVIE_VIEW, PHOTO and GPS folders with ATTR
		// 32 or 33. One MOVIE clip has an empty ATTR, and one file sits directly under CARDV.
		String xml = "<LIST><ALLFile>"
				+ file("2024_0101_120000_001.MP4", "A:\\CARDV\\MOVIE\\2024_0101_120000_001.MP4", "32")
				+ file("2024_0101_120100_002.MP4", "A:\\CARDV\\MOVIE\\2024_0101_120100_002.MP4", "32")
				+ file("2024_0101_120200_003.MOV", "A:\\CARDV\\MOVIE\\RO\\2024_0101_120200_003.MOV", "33")
				+ file("2024_0101_120300_004.TS", "A:\\CARDV\\MOVIE_VIEW\\2024_0101_120300_004.TS", "33")
				+ file("2024_0101_120400_005.jpg", "A:\\CARDV\\PHOTO\\2024_0101_120400_005.jpg", "32")
				+ file("2024_0101_120500_006.RAW", "A:\\CARDV\\GPS\\2024_0101_120500_006.RAW", "32")
				+ file("2024_0101_120600_007.MP4", "A:\\CARDV\\MOVIE\\2024_0101_120600_007.MP4", "")
				+ file("2024_0101_120700_008.TXT", "A:\\CARDV\\2024_0101_120700_008.TXT", "32")
				+ "</ALLFile></LIST>";
		Map<String, ArrayList<SDCardFileEntity>> lists = new ParseXml().readDownLoadFileFromXml(xml);
		ArrayList<SDCardFileEntity> videos = lists.get("videoList");
		// Only two of the three MOVIE MP4 entries reach videoList, and 002 leads the list even
		// though 001 comes before it in the reply.
		assertEquals(2, videos.size());
		assertEquals("2024_0101_120100_002.MP4", videos.get(0).getName());
		assertEquals("2", videos.get(0).getType());
		// The clip under MOVIE\RO goes to lockList even as a MOV, and it is the only entry there.
		assertEquals("2024_0101_120200_003.MOV", lists.get("lockList").get(0).getName());
		assertEquals(1, lists.get("lockList").size());
		assertEquals("2024_0101_120300_004.TS", lists.get("videoViewList").get(0).getName());
		// A lower-case .jpg still counts as an image, with type "1"; videos have type "2".
		assertEquals("1", lists.get("imageList").get(0).getType());
		assertEquals(1, lists.get("gpslist").size());
		// A single entry with a non-numeric ATTR makes the whole result an empty map.
		assertTrue(new ParseXml().readDownLoadFileFromXml("<LIST><ALLFile>" + file("x.MP4", "A:\\x.MP4", "z") + "</ALLFile></LIST>").isEmpty());
	}
}
