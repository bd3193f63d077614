/*
 * Checks a device's response against a random challenge. verifyKey makes 4 random bytes and sends
 * them as hex in an HTTP request to the device. It pulls the CHK text out of the XML reply and
 * drops the reply's last 24 bytes. It then passes the rest, the raw challenge and the CHK bytes to
 * the native isAnw, loaded from the "anw" library when the class is first used. isAnw returning
 * "true" is the only outcome counted as a pass.
 */
package com.tortetec.nvtkit;

import android.util.Log;

import com.tortetec.util.Util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AnwVerifier {
	private static int MODE_ONE = 1;
	private static int MODE_TWO = 2;
	private static int MODE_THREE = 3;
	// Always verify
	private static boolean sEnable = true;
	private static boolean sInitailize = false;

	static {
		System.loadLibrary("anw");
	}

	public static native String isAnw(byte[] data, int size_32, byte[] key_32,
			byte[] chk_16);

	private static int sSpareCount = 0;

	/**
	 * Returns null when the XML fails to parse or has no LIST element. For each LIST index it
	 * reads the CHK element at the same index, so the last CHK found wins; with two LISTs and one
	 * CHK, CHK 0 is kept.
	 */
	private static String extractChk(String data) {
		DocumentBuilderFactory dbFactory = null;
		DocumentBuilder dBuilder = null;
		Document doc = null;
		String parseChk = null;

		// extract CHK.
		try {
			dbFactory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations so no external entities are resolved
			try {
				// Parsers that lack this feature keep their default DOCTYPE handling instead of
				// failing.
				dbFactory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			dBuilder = dbFactory.newDocumentBuilder();
			StringReader sReader = new StringReader(data);
			InputSource iSource = new InputSource(sReader);

			doc = dBuilder.parse(iSource);
			NodeList nodeList = doc.getElementsByTagName("LIST");
			if (nodeList.getLength() > 0) {
				for (int nodeIndex = 0; nodeIndex < nodeList.getLength(); nodeIndex++) {
					Node chkNode = doc.getElementsByTagName("CHK").item(nodeIndex);
					if (chkNode != null) {
						parseChk = chkNode.getTextContent();
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		return parseChk;
	}

	/**
	 * Writes two uppercase hex digits per byte, high nibble first. For example, 0xA5 gives "A5".
	 * The mask keeps only four bits even when the shift carries the sign bit of a negative byte.
	 */
	private static String toHex(byte[] bytes) {
		char hex_chars[] = "0123456789ABCDEF".toCharArray();
		String sTmp = "";

		int hi;
		int lo;

		for (int i = 0; i < bytes.length; i++) {
			hi = ((byte) (bytes[i] >> 4)) & 0x0F;
			lo = ((byte) (bytes[i] & 0x0F)) & 0x0F;
			sTmp += hex_chars[hi] + "" + hex_chars[lo];
		}
		return sTmp;
	}

	public static boolean isEnabled() {
		return sEnable;
	}

	/*
	 * return 0, pass; return != 0, failed
	 */

	protected static int verifyKey() {
		int nRet = 0;

		// Random 4 Bytes Key
		byte[] RandomBytes = new byte[4];
		// A new challenge is drawn on every call, so the device's reply matches only this request.
		new Random().nextBytes(RandomBytes);
		String sRandom = toHex(RandomBytes);
		Log.e("cvt_key", sRandom);

		String url = "http://" + Util.getDeciceIP() + "/test.htm?custom=1&cmd=3031&str="
				+ sRandom;
		String data = NvtKitCommands.httpGet(url);
		if (data == null) {
			return 1;
		}

		// Extract CHK
		String sChk = extractChk(data);
		if (sChk == null) {
			return 1;
		}
		Log.e("chk", sChk);

		// The trailing 24 bytes of the response are excluded from verification
		byte[] db = data.getBytes();
		// This guard keeps the array size below from going negative on a short reply.
		if (db.length < 24) {
			return 1;
		}
		// For example, a 124-byte reply leaves 100 bytes for the native check.
		byte[] nData = new byte[db.length - 24];
		byte[] bChk = sChk.getBytes();

		for (int i = 0; i < db.length - 24; i++) {
			nData[i] = db[i];
		}

		Log.e("qqqq", db.length - 24 + "");

		// The native side gets the raw random bytes, not the hex string that was sent.
		String ret = isAnw(nData, nData.length, RandomBytes, bChk);
		Log.e("asdf", ret);
		if (ret.equals("true")) {

			nRet = 0;
		} else {

			nRet = 1;
		}

		return nRet;
	}

}
