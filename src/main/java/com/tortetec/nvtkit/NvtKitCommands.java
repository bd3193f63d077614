package com.tortetec.nvtkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tortetec.gps.NVTKitGPS;
import com.tortetec.gps.NVTKitGPSFile;
import com.tortetec.util.FileItem;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every member is static, so the fields below act as process-wide settings. Nothing here
 * synchronises them, so concurrent callers share one handler, one timeout and one heartbeat state.
 */
public final class NvtKitCommands
{
	private static boolean busy;

	/**
	 * Marker text returned by command methods whose reply has Status "0" and no data worth
	 * returning. Null stands for no reply, an unparseable reply or a non-zero status.
	 */
	private static String successValue = "success";

	/**
	 * When httpGet times out, it receives a message with what 1 and an Integer object of -1001 or
	 * -1002. Null turns these messages off. setHandler and clearHandler change it together with
	 * DeviceSocketManager.notifyHandler.
	 */
	static Handler handler;

	/**
	 * Callback that sendHeartbeat calls when writing to the notify socket fails. It must be set
	 * through setHeartbeatModel before that failure path can run.
	 */
	private static SocketHBModel heartbeatModel;
	/**
	 * Guard that stops startHeartbeat from launching a second NotifySocketTask thread until
	 * stopHeartbeat clears it.
	 */
	static boolean heartbeatStarted;
	static Socket socket;

	static int maxRetries = 12;
	/**
	 * In this class only setVideoBrokenMapTolerate writes it, mapping a level from 0 to 5 onto a
	 * stored value.
	 */
	static int brokenMapTolerate;

	/**
	 * Read timeout in milliseconds for httpGet; the connect timeout is half of it. With the
	 * default, that gives 15000 ms to connect and 30000 ms to wait for data.
	 */
	private static int timeoutMs = 30000;

	/**
	 * Reads the first Cmd, Status, Value and String under each Function element into one
	 * ParseResult. When there are several Function elements, later ones overwrite fields set by
	 * earlier ones, and a missing tag leaves its field unset. Null input and any parse or I/O
	 * error return null, so null means "no usable reply" and not "empty fields".
	 */
	private static ParseResult parseFunctionResult(String xmlData)
	{
		Element mElement;
		Node mNode;
		ParseResult parseResult = new ParseResult();
		if (xmlData == null)
			return null;
		String elementName;
		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			StringReader reader = new StringReader(xmlData);
			Document doc = dBuilder.parse(new InputSource(reader));
			NodeList mFunctionNodeList = doc.getElementsByTagName ("Function");

			for (int i = 0; i < mFunctionNodeList.getLength(); i++)
			{
				mNode = mFunctionNodeList.item(i);

				if (mNode.getNodeType() == Node.ELEMENT_NODE)
				{
					mElement = (Element) mNode;
					// getElementsByTagName searches all descendants, so a Cmd nested deeper inside
					// the Function is found too. item(0) is null when the tag is absent, which is
					// why every read is guarded.
					if(mElement.getElementsByTagName ("Cmd").item(0)!=null){
						elementName = mElement.getElementsByTagName ("Cmd").item(0).getTextContent();
						parseResult.setCmd(elementName);
					}

					if(mElement.getElementsByTagName ("Status").item(0)!=null) {
						elementName = mElement.getElementsByTagName("Status").item(0).getTextContent();
						parseResult.setStatus(elementName);
					}

					if (mElement.getElementsByTagName ("Value").item(0) != null) {
						elementName = mElement.getElementsByTagName("Value").item(0).getTextContent();
						parseResult.setValue(elementName);
					}
					if(mElement.getElementsByTagName ("String").item(0)!=null){
						elementName = mElement.getElementsByTagName ("String").item(0).getTextContent();
						parseResult.setString(elementName);
					}
				}
			}
			return parseResult;
		} catch (UnsupportedEncodingException unsupportedEncodingException) {
			unsupportedEncodingException.printStackTrace();
			return null;
		} catch (SAXException saxException) {
			saxException.printStackTrace();
			return null;
		} catch (IOException ioException) {
			ioException.printStackTrace();
			return null;
		} catch (ParserConfigurationException parserConfigurationException) {
			parserConfigurationException.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the String element of the reply only when Status is "0". No reply, an unparseable
	 * reply and a non-zero status all give null.
	 */
	protected static String qryFWUploadURL()
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3026");
		if (getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return result.getString();
	}

	/**
	 * Builds a map with exactly two keys, "ssid" and "passphrase", from the SSID and PASSPHRASE
	 * tags. parseResponse reads those tags only inside a LIST element, so a reply without LIST
	 * leaves both entries at the getters' unset values. Status is not checked.
	 */
	protected static Map getWifiSettings() {
		String getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3029");
		if (getString == null)
			return null;
		ParseResult parseResult = parseResponse(getString);
		Map localMap = new HashMap();
		localMap.put("ssid", parseResult.getSSID());
		localMap.put("passphrase", parseResult.getPASSPHRASE());
		return localMap;
	}

	/**
	 * Returns the whole ParseResult without checking Status. For a LIST reply it carries the Index
	 * and Name lists of the entries whose Type is "4".
	 */
	protected static ParseResult qryDeviceRecSizeList(){
		String getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3030");
		if (getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		return result;
	}

	/**
	 * Builds a sorted map from each Item's command text to a sorted map of option index to option
	 * Id. A reply with no Item gives an empty map, and a parse or I/O error gives null.
	 */
	protected static TreeMap getMenuList() {
		String getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3031&str=11223344");
		if (getString == null)
			return null;
		TreeMap menuMap = new TreeMap();
		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			StringReader reader = new StringReader(getString);
			Document doc = dBuilder.parse(new InputSource(reader));
			NodeList mItemNodeList = doc.getElementsByTagName("Item");

			if (mItemNodeList.getLength() > 0) {
				for (int i = 0; i < mItemNodeList.getLength(); i++) {
					TreeMap optionMap = new TreeMap();
					Element targetElement = (Element) mItemNodeList.item(i);
					NodeList menuListNode = targetElement.getElementsByTagName("MenuList");
					if (menuListNode.getLength() > 0) {
						for (int j = 0; j < menuListNode.getLength(); j++) {
							Element menuElement = (Element) menuListNode.item(j);
							NodeList optionListNode = menuElement.getElementsByTagName("Option");
							if (optionListNode.getLength() > 0) {
								for (int k = 0; k < optionListNode.getLength(); k++) {
									// Index and Id are read by position k inside the menu element,
									// so the k-th Option is paired with the k-th Index and Id.
									// Example: Index "7" becomes key "07", which sorts before "10"
									// under string order. A non-numeric Index throws
									// NumberFormatException, which none of the catch clauses
									// handles.
									String index;
									String id;
									// single-digit indexes get a leading zero so the TreeMap keeps them in order
									if (Integer.valueOf(menuElement.getElementsByTagName("Index").item(k).getTextContent()).intValue() >= 10) {
										index = menuElement.getElementsByTagName("Index").item(k).getTextContent();
										id = menuElement.getElementsByTagName("Id").item(k).getTextContent();
									} else {
										index = "0" + menuElement.getElementsByTagName("Index").item(k).getTextContent();
										id = menuElement.getElementsByTagName("Id").item(k).getTextContent();
									}
									optionMap.put(index, id);
								}
							}
						}
					}
					// Each Item is keyed by the i-th Cmd element of the whole document, not by a
					// Cmd inside that Item. The pairing holds only when Cmd elements appear once
					// per Item and in the same order.
					menuMap.put(doc.getElementsByTagName("Cmd").item(i).getTextContent(), optionMap);
				}
				return menuMap;
			}
			return menuMap;
		} catch (ParserConfigurationException parserConfigurationException) {
			parserConfigurationException.printStackTrace();
		} catch (SAXException saxException) {
			saxException.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike most commands here, it also returns null when the reply has no Status element, before
	 * comparing it.
	 */
	protected static String devAPPSessionOpen()
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3035");
		if (getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (result.getStatus() == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	protected static String devAPPSessionClose()
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3036");
		if (getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	protected static String qryMode()
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3037");
		if (getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return result.getValue();
	}

	/**
	 * Success carries no data, so the marker text is returned. The same Status "0" rule applies as
	 * for the other commands.
	 */
	protected static String delAllDeviceFile()
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=4004");
		if (getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Returns the raw response stream, and the caller is the one to read and close it. It skips
	 * httpGet, so the enable check, the configured timeouts and the handler timeout messages do
	 * not apply. Every exception is logged and turned into null.
	 */
	protected static InputStream takePicOnrecord()
	{
		try{
		    HttpGet request = new HttpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2018");
		    DefaultHttpClient httpClient = new DefaultHttpClient();
		    HttpEntity httpEntity = httpClient.execute(request).getEntity();
		    if(httpEntity != null){
		        return httpEntity.getContent();
		    }else{
		        return null;
		    }
		}catch(Exception e){
		    e.printStackTrace();
		}
		return null;
	}

	/**
	 * Shared GET used by nearly every command. It returns the body as text, or null on any
	 * failure.
	 */
	public static String httpGet(String url)
	{
		// If AnwVerifier reports the kit as not enabled, the method logs and returns null without
		// contacting the device.
		if (!AnwVerifier.isEnabled()) {
			Log.e("NVTKiTModel", "NVTKIT init fail");
			return null;
		}
		try
		{
			BasicHttpParams localBasicHttpParams = new BasicHttpParams();
			// Integer division halves the read timeout. Example: setTimeout(1001) gives a 500 ms
			// connect timeout and a 1001 ms read timeout.
			HttpConnectionParams.setConnectionTimeout(localBasicHttpParams,timeoutMs/2);
			HttpConnectionParams.setSoTimeout(localBasicHttpParams, timeoutMs);
			// This requests a socket buffer of 10 * 1024 * 1024 = 10485760 bytes for large replies
			// such as file lists.
			HttpConnectionParams.setSocketBufferSize(localBasicHttpParams,10*1024*1024);
			HttpGet request = new HttpGet(url);
			DefaultHttpClient httpclient = new DefaultHttpClient(localBasicHttpParams);
			HttpEntity httpEntity = httpclient.execute(request).getEntity();
			// EntityUtils uses the charset declared by the response and falls back to UTF-8 only
			// when none is declared. A reply with no entity falls through to the final null.
			if(httpEntity != null)
				return EntityUtils.toString(httpEntity, "UTF-8");
		} catch (ClientProtocolException clientProtocolException) {
			clientProtocolException.printStackTrace();
		} catch (ParseException parseException) {
			parseException.printStackTrace();
		} catch (SocketTimeoutException socketTimeoutException) {
			// A read timeout is reported to the handler as -1001 and a connect timeout as -1002,
			// each with what 1, so the UI can tell them apart. The exception is still swallowed
			// and null is returned.
			if (handler != null) {
				Message localMessage = handler.obtainMessage(1, -1001);
				handler.sendMessage(localMessage);
			}
			socketTimeoutException.printStackTrace();
		} catch (ConnectTimeoutException connectTimeoutException) {
			if (handler != null) {
				Message localMessage = handler.obtainMessage(1, -1002);
				handler.sendMessage(localMessage);
			}
			connectTimeoutException.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}
		// The HTTP status code is never checked, so an error page body is returned as if it were a
		// reply. The XML parsing then decides the outcome.
		return null;
	}

	/**
	 * Sends the two values as "ssid:password" in the str parameter. Each value is percent-encoded
	 * first, so a ':' inside either value becomes "%3A" and the separator stays unambiguous.
	 */
	protected static String setCredentials(String ssid, String password)
	{
		// Uri.encode's second argument is a set of characters to leave unescaped. "UTF-8" lists
		// only letters, a digit and '-', which are left unescaped anyway, so the call behaves like
		// the one-argument form.
		String getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3032&str=" + Uri.encode(ssid, "UTF-8") + ":" + Uri.encode(password, "UTF-8"));
		if (getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * The three parts are joined with '-' and sent without encoding, so they must not contain
	 * characters that change the query string.
	 */
	protected static String setMovieDate(String year, String month, String day)
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3005&str=" + year + "-" + month + "-" + day);
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Toggles a setting by sending par=1 or par=0 between a preview pause and a preview resume.
	 * The two branches differ only in that parameter.
	 */
	protected static String setMovieWDR(boolean enabled)
	{
		String  response;
		if(enabled == false)
		{
			// Preview is paused before the setting is sent and resumed after the reply is parsed.
			// The same bracket is used by the other toggles below.
			setPreview(false);
			response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2004&par=0");
			// When no reply arrives, the method returns here, before the resume call runs.
			if(response == null)
			return null;
			ParseResult result = parseResponse(response);
			// Preview is resumed before Status is checked, so a non-zero status still restores it.
			setPreview(true);
			if (!result.getStatus().equals("0"))
				return null;
		}
		else{
			setPreview(false);
			response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2004&par=1");
			if(response == null)
				return null;
			ParseResult result = parseResponse(response);
			setPreview(true);
			if (!result.getStatus().equals("0"))
				return null;
			setPreview(true);
		}
		return successValue;

	}

	/**
	 * Walks pull-parser events and collects one FileItem per File element. Each item's fields are
	 * filled from the NAME, FPATH, SIZE, TIMECODE, TIME and ATTR child tags.
	 */
	private static ArrayList<FileItem> parseFileList(XmlPullParser parser) throws XmlPullParserException, IOException {
		ArrayList<FileItem> fileList = null;
		FileItem item = null;
		int i = parser.getEventType();
		while (i != XmlPullParser.END_DOCUMENT)
		{
			switch (i)
			{
			// The list is created only on START_DOCUMENT. That works because a freshly set input
			// starts on that event, as parseFileListXml arranges.
			case XmlPullParser.START_DOCUMENT:
				fileList = new ArrayList<>();
				break;
			case XmlPullParser.START_TAG:
			{
				String str1 = parser.getName();
				// A File start tag begins a new item. Child tags seen before the first File are
				// ignored because item is still null.
				if (str1.equals("File"))
				{
					item = new FileItem();
					break;
				}
				if (item != null)
				{
					if (str1.equals("NAME"))
					{
						// nextText reads the element's text and leaves the parser on its end tag.
						// The following parser.next() then moves past that tag.
						item.NAME = parser.nextText();
						break;
					}
					if (str1.equals("FPATH"))
					{
						item.FPATH = parser.nextText();
						break;
					}
					if (str1.equals("SIZE"))
					{
						item.SIZE = parser.nextText();
						break;
					}
					if (str1.equals("TIMECODE"))
					{
						item.TIMECODE = parser.nextText();
						break;
					}
					if (str1.equals("TIME"))
					{
						item.TIME = parser.nextText();
						break;
					}
					if (str1.equals("ATTR"))
					{
						item.ATTR = parser.nextText();
					}
				}
				break;
			}
			case XmlPullParser.END_TAG:
				// An item is added when its closing tag arrives. The closing name is compared
				// ignoring case, while opening names are matched exactly.
				if (parser.getName().equalsIgnoreCase("File") && item != null)
					fileList.add(item);
				break;
			default:
				break;
			}
			i = parser.next();
		}
		return fileList;
	}

	/**
	 * Returns a map with one live-view link, chosen by which keywords the caller found in the raw
	 * reply. A parse or I/O error returns null.
	 */
	private static Map parseLiveViewLinks(String xmlData, boolean containsMovieKeyword, boolean containsPhotoKeyword)
	{
		HashMap mLinkMap;
		mLinkMap = new HashMap();
		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			StringReader reader = new StringReader(xmlData);
			Document doc = dBuilder.parse(new InputSource(reader));
			NodeList mFunctionNodeList = doc.getElementsByTagName ("LIST");
			// Only the first LIST element is examined, so the reply must contain at least one.
			Element mElement = (Element) mFunctionNodeList.item(0);

			if (mElement.getElementsByTagName ("MovieLiveViewLink").getLength() > 0 || mElement.getElementsByTagName ("PhotoLiveViewLink").getLength() > 0)
			{
				String mMsg;
				String mParam="";
				// The movie link wins when both keywords are present. The photo link is used only
				// when the movie keyword is absent.
				if(containsMovieKeyword) {
					mParam = "MovieLiveViewLink";
					mMsg = mElement.getElementsByTagName ("MovieLiveViewLink").item(0).getTextContent();
				}
				else if(containsPhotoKeyword)
				{
					mParam = "PhotoLiveViewLink";
					mMsg = mElement.getElementsByTagName ("PhotoLiveViewLink").item(0).getTextContent();
				}
				else
				{
					// This branch is reached only when both flags are false, so its first test
					// always passes. The map then gets "MovieLiveViewLink" mapped to "no link".
					if(!containsMovieKeyword)
					{
						mLinkMap.put("MovieLiveViewLink", "no link");
					}
					else if(!containsPhotoKeyword){
						mLinkMap.put("PhotoLiveViewLink", "no link");
					}
					return mLinkMap;
				}
				mLinkMap.put(mParam, mMsg);
				return mLinkMap;

			} else {
				// If LIST has neither link tag, the map comes back empty, whatever the flags say.
				return mLinkMap;
			}
		} catch (ParserConfigurationException parserConfigurationException) {
			parserConfigurationException.printStackTrace();
		} catch (SAXException saxException) {
			saxException.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

		return null;
	}

	/**
	 * Accepts any value in milliseconds and takes effect from the next httpGet. Apache HttpClient
	 * treats 0 as no timeout, so setTimeout(0) removes both limits.
	 */
	public static void setTimeout(int timeout)
	{
		timeoutMs = timeout;
	}

	/**
	 * Stores one handler in both this class and DeviceSocketManager, so HTTP timeouts and socket
	 * notifications reach the same receiver.
	 */
	protected static void setHandler(Handler eventHandler)
	{
		handler = eventHandler;
		DeviceSocketManager.notifyHandler = eventHandler;
	}

	public static void setHeartbeatModel(SocketHBModel model)
	{
		heartbeatModel = model;
	}

	/**
	 * Turns a GPS reply into an NVTKitGPSFile holding "Status", "GPSFMT" and "gps_list". gps_list
	 * holds one NVTKitGPS per SECOND element.
	 */
	private static NVTKitGPSFile parseGpsFile(XmlPullParser parser) throws XmlPullParserException, IOException {
		NVTKitGPSFile file = new NVTKitGPSFile();
		ArrayList<NVTKitGPS> gpsList = new ArrayList<>();
		// the list always starts with an invalid entry
		NVTKitGPS gpsinshotstarted = new NVTKitGPS(false, 0.0d, 0.0d);
		gpsList.add(gpsinshotstarted);
		int i = parser.getEventType();
		while (i != XmlPullParser.END_DOCUMENT) {
			switch (i) {
				case XmlPullParser.START_TAG: {
					String str = parser.getName();
					if (str.equals("SECOND")) {
						NVTKitGPS gpsinshot;
						String secondValue = parser.nextText();
						if (secondValue.equals("invalid")) {
							gpsinshot = new NVTKitGPS(false, 0.0d, 0.0d);
						} else {
							// Each value is split at the comma, and each half at ':', taking the
							// text after the first colon. Example: "a:12.5,b:3.25" gives 12.5 and
							// 3.25. A value without a comma or colon throws
							// ArrayIndexOutOfBoundsException, which is not caught here.
							String[] coordinates = secondValue.split("\\,");
							String[] firstCoordinate = coordinates[0].split(":");
							String[] secondCoordinate = coordinates[1].split(":");
							gpsinshot = new NVTKitGPS(true, new Double(firstCoordinate[1]).doubleValue(), new Double(secondCoordinate[1]).doubleValue());
						}
						gpsList.add(gpsinshot);
					} else if (str.equals("Status")) {
						file.put("Status", parser.nextText());
					} else if (str.equals("GPSFMT")) {
						file.put("GPSFMT", parser.nextText());
					}
					break;
				}
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
			}
			// The same list object is put on every event. A document with no SECOND element still
			// yields gps_list holding only the placeholder.
			file.put("gps_list", gpsList);
			i = parser.next();
		}
		return file;

	}

	/**
	 * Main DOM parser for command replies, with two modes. If any LIST element exists, only LIST
	 * content is read and the method returns right away. Otherwise each Function element is read.
	 * Null input and parse or I/O errors give null.
	 */
	public static ParseResult parseResponse(String xmlData)
	{
		Element mElement;
		Node mNode;
		String elementName;
		ParseResult parseResult = new ParseResult();
		if (xmlData == null)
			return null;
		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			StringReader reader = new StringReader(xmlData);
			Document doc = dBuilder.parse(new InputSource(reader));
			NodeList mFunctionNodeList = doc.getElementsByTagName ("Function");
			NodeList mListNodeList = doc.getElementsByTagName ("LIST");
			// LIST replies carry record lists, file lists and Wi-Fi credentials. A later LIST
			// element overwrites results set from an earlier one.
			if (mListNodeList.getLength() > 0) {
				for (int i = 0; i < mListNodeList.getLength(); i++) {
					mNode = mListNodeList.item(i);
					if (mNode.getNodeType() == Node.ELEMENT_NODE) {
						mElement = (Element) mNode;
						NodeList mNameNodeList = mElement.getElementsByTagName("Name");
						if (mNameNodeList.getLength() > 0) {
							ArrayList<String> mRecIndexList = new ArrayList<>();
							ArrayList<String> mRecTypeList = new ArrayList<>();
							// Type, Name and Index are matched by position j. Each Name therefore
							// needs a Type and an Index at the same position, or item(j) is null
							// and getTextContent throws.
							for (int j = 0; j < mNameNodeList.getLength(); j++) {
								// only entries of type 4 are collected
								if (mElement.getElementsByTagName("Type").item(j).getTextContent().equals("4")) {
									mRecTypeList.add(mElement.getElementsByTagName("Name").item(j).getTextContent());
									mRecIndexList.add(String.valueOf(mElement.getElementsByTagName("Index").item(j).getTextContent()));
								}
							}
							parseResult.setRecIndexList(mRecIndexList);
							parseResult.setRecInfoList(mRecTypeList);
						}
						// File fields are also paired by position. The j-th NAME goes with the
						// j-th FPATH, SIZE, TIMECODE, TIME and ATTR anywhere under this LIST.
						if (mElement.getElementsByTagName("ALLFile").getLength() > 0) {
							ArrayList<FileItem> mFileItemList = new ArrayList<>();
							NodeList mFileItemNameNodeList = mElement.getElementsByTagName("NAME");
							for (int j = 0; j < mFileItemNameNodeList.getLength(); j++) {
								FileItem fileItem = new FileItem(mElement.getElementsByTagName("NAME").item(j).getTextContent(), mElement.getElementsByTagName("FPATH").item(j).getTextContent(), mElement.getElementsByTagName("SIZE").item(j).getTextContent(), mElement.getElementsByTagName("TIMECODE").item(j).getTextContent(), mElement.getElementsByTagName("TIME").item(j).getTextContent(), mElement.getElementsByTagName("ATTR").item(j).getTextContent());
								mFileItemList.add(fileItem);
							}
							parseResult.setFileItemList(mFileItemList);
						}
						// Only the first SSID and PASSPHRASE are read. getWifiSettings relies on
						// these fields.
						if (mElement.getElementsByTagName ("SSID").item(0) != null)
						{
							elementName = mElement.getElementsByTagName ("SSID").item(0).getTextContent();
							parseResult.setSSID(elementName);
						}

						if (mElement.getElementsByTagName ("PASSPHRASE").item(0) != null)
						{
							elementName = mElement.getElementsByTagName ("PASSPHRASE").item(0).getTextContent();
							parseResult.setPASSPHRASE(elementName);
						}

					}
				}
				return parseResult;
			}
			for (int i = 0; i < mFunctionNodeList.getLength(); i++)
			{
				mNode = mFunctionNodeList.item(i);

				if (mNode.getNodeType() == Node.ELEMENT_NODE)
				{
					mElement = (Element) mNode;
					NodeList mCmdNodeList = mElement.getElementsByTagName ("Cmd");
					// A Function with more than one Cmd is treated as a status table rather than a
					// single result.
					if (mCmdNodeList.getLength() > 1)
					{
						// Example: Cmd "A","B" with Status "0","1" gives the map {A=0, B=1}. A
						// repeated Cmd keeps the later status.
						HashMap mModelModeStatusMap = new HashMap();
						for (int j =0; j < mCmdNodeList.getLength(); j++)
							mModelModeStatusMap.put(mElement.getElementsByTagName ("Cmd").item(j).getTextContent(), mElement.getElementsByTagName ("Status").item(j).getTextContent());
						parseResult.setDeviceStatusMap(mModelModeStatusMap);
					}
					else
					{

						// Single-command replies fill Cmd, Status, Value and String from their
						// first occurrence. These are the fields most command methods check.
						if(mElement.getElementsByTagName ("Cmd").item(0)!=null){
							elementName = mElement.getElementsByTagName ("Cmd").item(0).getTextContent();
							parseResult.setCmd(elementName);
						}

						if(mElement.getElementsByTagName ("Status").item(0)!=null) {
							elementName = mElement.getElementsByTagName("Status").item(0).getTextContent();
							parseResult.setStatus(elementName);
						}

						if (mElement.getElementsByTagName ("Value").item(0) != null) {
							elementName = mElement.getElementsByTagName("Value").item(0).getTextContent();
							parseResult.setValue(elementName);
						}
						if(mElement.getElementsByTagName ("String").item(0)!=null){
							elementName = mElement.getElementsByTagName ("String").item(0).getTextContent();
							parseResult.setString(elementName);
						}
					}
				}
			}
			return parseResult;
		} catch (UnsupportedEncodingException unsupportedEncodingException) {
			unsupportedEncodingException.printStackTrace();
			return null;
		} catch (SAXException saxException) {
			saxException.printStackTrace();
			return null;
		} catch (IOException ioException) {
			ioException.printStackTrace();
			return null;
		} catch (ParserConfigurationException parserConfigurationException) {
			parserConfigurationException.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends hour, minute and second joined with '-' in the str parameter, unencoded, and returns
	 * the marker text on Status "0".
	 */
	protected static String setMovieTime(String hour, String minute, String second){
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3006&str=" + hour + "-" + minute + "-"+ second);
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Same pause, send, resume sequence as setMovieWDR, for the command sent with par=0 or par=1
	 * below.
	 */
	protected static String setMovieMotionDet(boolean enabled)
	{
		String  response;
		if(enabled == false)
		{
			setPreview(false);
			response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2006&par=0");
			if(response == null)
				return null;
			ParseResult result = parseResponse(response);
			setPreview(true);
			if (!result.getStatus().equals("0"))
				return null;
		}
		else{
			setPreview(false);
			response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2006&par=1");
			if(response == null)
				return null;
			ParseResult result = parseResponse(response);
			setPreview(true);
			if (!result.getStatus().equals("0"))
				return null;
			setPreview(true);
		}
		return successValue;
	}

	/**
	 * Idempotent while running. The flag is set before the thread starts, so a second call made
	 * meanwhile does not start another NotifySocketTask.
	 */
	public static void startHeartbeat()
	{
		if (!heartbeatStarted)
		{
			heartbeatStarted = true;
			DeviceSocketManager.notifySocketRunning = true;
			new Thread(new NotifySocketTask()).start();
		}
	}

	/**
	 * Maps a level onto a stored value: 0→0, 1→4, 2→8, 3→12, 4→16 and 5→45. Any other level leaves
	 * brokenMapTolerate unchanged.
	 */
	public static void setVideoBrokenMapTolerate(int activateBits)
	{
		switch (activateBits)
		{
			case 0:
				brokenMapTolerate = 0;
				break;
			case 1:
				brokenMapTolerate = 4;
				break;
			case 2:
				brokenMapTolerate = 8;
				break;
			case 3:
				brokenMapTolerate = 12;
				break;
			case 4:
				brokenMapTolerate = 16;
				break;
			case 5:
				brokenMapTolerate = 45;
		}
	}

	/**
	 * POSTs the whole file as the raw request body. The reply body is only logged, and every
	 * exception is swallowed, so callers cannot tell whether the upload succeeded.
	 */
	private static void uploadFile(String filePath, String upload_Url){
		File mfile = new File(filePath);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// Sets the HTTP version parameter of this client to HTTP/1.1.
			httpClient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			HttpPost httpPost = new HttpPost(upload_Url);
			// The file is sent as application/octet-stream, with no multipart wrapping.
			FileEntity fileEntity = new FileEntity(mfile, "application/octet-stream");
			httpPost.setEntity(fileEntity);
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();

			if (resEntity != null) {
				Log.e("HttpPost", EntityUtils.toString(resEntity, "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the level directly, without pausing preview, and returns the marker text on Status
	 * "0".
	 */
	protected static String setMovieBRCLevel(int level)
	{
		String  response;
		response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2025&par=" + level);
		if(response == null)
		return null;
		ParseResult result = parseResponse(response);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Concatenates every Function's Par1 text, plus "&" and its Par2 text when present, into one
	 * string. Example: two Functions with "a","b" and "c","d" give "a&bc&d". With no Function
	 * element the result is "". Null input and parse errors give null.
	 */
	protected static String buildQueryParams(String xml)
	{
		Element mElement;
		Node mNode;
		String str;
		if (xml == null)
			return null;
		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			StringReader reader = new StringReader(xml);
			Document doc = dBuilder.parse(new InputSource(reader));
			NodeList mFunctionNodeList = doc.getElementsByTagName("Function");
			str = "";

			for (int i=0; i< mFunctionNodeList.getLength(); i++)
			{
				mNode = mFunctionNodeList.item(i);
				if (mNode.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) mNode;
					String elementName;
					if(mElement.getElementsByTagName ("Par1").item(0)!=null)
					{
						elementName = mElement.getElementsByTagName ("Par1").item(0).getTextContent();
						str+=elementName;
					}

					if(mElement.getElementsByTagName ("Par2").item(0)!=null)
					{
						elementName = mElement.getElementsByTagName ("Par2").item(0).getTextContent();
						str+="&"+elementName;
					}
				}
			}

			return str;
		} catch (UnsupportedEncodingException unsupportedEncodingException) {
				unsupportedEncodingException.printStackTrace();
				return null;
		} catch (SAXException saxException) {
			saxException.printStackTrace();
			return null;
		} catch (IOException ioException) {
			ioException.printStackTrace();
			return null;
		}
		catch (ParserConfigurationException parserConfigurationException) {
			parserConfigurationException.printStackTrace();
			return null;
		}
	}

	/**
	 * Same pause, send, resume sequence as setMovieWDR, for the command sent with par=0 or par=1
	 * below.
	 */
	protected static String setMovieAudio(boolean enabled)
	{
		String  response;
		if(enabled == false)
		{
			setPreview(false);
			response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2007&par=0");
			if(response == null)
				return null;
			ParseResult result = parseResponse(response);
			setPreview(true);
			if (!result.getStatus().equals("0"))
				return null;
		}
		else{
			setPreview(false);
			response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2007&par=1");
			if(response == null)
				return null;
			ParseResult result = parseResponse(response);
			setPreview(true);
			if (!result.getStatus().equals("0"))
				return null;
			setPreview(true);
		}
		return successValue;
	}

	/**
	 * Writes one fixed text message on the notify socket owned by DeviceSocketManager. That socket
	 * must already be open.
	 */
	public static void sendHeartbeat()
	{
		try
		{
			OutputStream localOutputStream = DeviceSocketManager.notifySocket.getOutputStream();
			// getBytes uses the platform default charset. The message is plain ASCII, so the bytes
			// come out the same either way.
			localOutputStream.write("send SockectHB".getBytes());
			localOutputStream.flush();
		}catch (IOException ioException) {
			// A failed write is reported through the heartbeat model instead of being thrown. This
			// requires setHeartbeatModel to have been called.
			heartbeatModel.onHBReturn();
			ioException.printStackTrace();
		}
	}

	/**
	 * Writes the text to a file under Util.device_list_path, replacing any existing file of that
	 * name. I/O errors are only logged.
	 */
	private static void writeDeviceListFile(String filenameWithout_device_list, String content)
	{
		try
		{
			File file = new File(Util.device_list_path, filenameWithout_device_list);
			FileOutputStream fOut = new FileOutputStream(file);
			// getBytes encodes the content with the platform default charset.
			fOut.write(content.getBytes());
			fOut.close();
		} catch (FileNotFoundException fileNotFoundException) {
			 fileNotFoundException.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}
	}

	/**
	 * Returns the String element of the reply rather than the marker text. A caller receives null
	 * for both failure and a successful reply that has no String.
	 */
	protected static String setRTSPAudio(int setting)
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2026&par=" + setting);
		if(getString == null)
		return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return result.getString();
	}

	/**
	 * Sends the size as an integer, returning the marker text on Status "0".
	 */
	protected static String setPhotoSize(String size)
	{
		String  getString;
		// Integer.valueOf normalises the text, so "05" is sent as 5. Non-numeric or null text
		// throws NumberFormatException to the caller before any request is made.
		getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=1002&par=" + Integer.valueOf(size));
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Same pause, send, resume sequence as setMovieWDR, for the command sent with par=0 or par=1
	 * below.
	 */
	protected static String setMovieDTOSD(boolean enabled)
	{
		String  response;
		if(enabled == false)
		{
			setPreview(false);
			response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2008&par=0");
			if(response == null)
				return null;
			ParseResult result = parseResponse(response);
			setPreview(true);
			if (!result.getStatus().equals("0"))
				return null;
		}
		else{
			setPreview(false);
			response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2008&par=1");
			if(response == null)
				return null;
			ParseResult result = parseResponse(response);
			setPreview(true);
			if (!result.getStatus().equals("0"))
				return null;
			setPreview(true);
		}
		return successValue;
	}

	/**
	 * Only the flags are cleared here. No thread is interrupted or joined, and startHeartbeat can
	 * start a new task right after.
	 */
	public static void stopHeartbeat()
	{
		heartbeatStarted = false;
		DeviceSocketManager.notifySocketRunning = false;
	}

	/**
	 * Sends the mode number unchanged and returns the marker text on Status "0".
	 */
	protected static String changeMode(int mode)
	{
		String  response;
		response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par=" + mode);
		if(response == null)
		{
		return null;
		}
		ParseResult result = parseResponse(response);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * The state text is converted with Integer.valueOf, so it must be numeric.
	 */
	protected static String setRecording(String state)
	{
		String  getString;
		getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2001&par=" + Integer.valueOf(state));
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Same pause, send, resume sequence as setMovieWDR, for the command sent with par=0 or par=1
	 * below.
	 */
	protected static String setMovieRecOnConnect(boolean enabled)
	{
		String  response;
		if(enabled == false)
		{
			setPreview(false);
			response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2012&par=0");
			if(response == null)
				return null;
			ParseResult result = parseResponse(response);
			setPreview(true);
			if (!result.getStatus().equals("0"))
				return null;
		}
		else{
			setPreview(false);
			response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2012&par=1");
			if(response == null)
				return null;
			ParseResult result = parseResponse(response);
			setPreview(true);
			if (!result.getStatus().equals("0"))
				return null;
			setPreview(true);
		}
		return successValue;
	}

	/**
	 * Clears the handler in both places that setHandler filled, so later HTTP timeouts send no
	 * messages.
	 */
	protected static void clearHandler()
	{
		handler = null;
		DeviceSocketManager.notifyHandler = null;
	}

	/**
	 * Like setRTSPAudio, it returns the reply's String element instead of the marker text.
	 */
	protected static String setMoviePipStyle(int style)
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3028&par=" + style);
		if(getString == null)
		return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return result.getString();
	}

	/**
	 * Wraps a numeric setting in the preview pause and resume. The size text must parse as an
	 * integer.
	 */
	protected static String setMovieRecordSize(String size)
	{
		String  response;
		setPreview(false);
		response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2002&par=" + Integer.valueOf(size));
		if(response == null)
			return null;
		ParseResult result = parseResponse(response);
		setPreview(true);
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Sends par=1 when enabled and par=0 when disabled, and returns the marker text on Status "0".
	 */
	protected static String setHotspotMode(boolean enabled)
	{
		String str = "http://" + Util.getDeciceIP();
		String getString;
		if(enabled){
			getString = httpGet(str + "/?custom=1&cmd=3033&par=1");
		}else{
			getString = httpGet(str + "/?custom=1&cmd=3033&par=0");
		}
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Returns the NAME, FPATH and FREEPICNUM of the reply as a map. It returns null when there is
	 * no reply or the reply has no NAME.
	 */
	protected static Map takePhoto()
	{
		String getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=1001");
		if (getString == null)
			return null;
		Map photoInfo = parseFileInfo(getString);
		if (photoInfo.get("NAME") == null)
			return null;
		return photoInfo;
	}

	/**
	 * Returns the Value element on Status "0", without a null check on the parse result.
	 */
	protected static String qryMaxPhotoNum()
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=1003");
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (!result.getStatus().equals("0"))
			return null;
		return result.getValue();
	}

	/**
	 * Same preview bracket as setMovieRecordSize. The time text must parse as an integer.
	 */
	protected static String setMovieCyclicRec(String time)
	{
		String  response;
		setPreview(false);
		response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2003&par=" + Integer.valueOf(time));
		if(response == null)
			return null;
		ParseResult result = parseResponse(response);
		setPreview(true);
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Pauses (par=0) or resumes (par=1) preview. The setters here ignore its return value, so a
	 * failed pause or resume does not stop the command in between.
	 */
	private static String setPreview(boolean enabled)
	{
		String getString;
		if (!enabled) {
			getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2015&par=0");
		} else {
			getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2015&par=1");
		}
		if(getString == null)
		return null;
		ParseResult result = parseResponse(getString);
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Returns Value only when Status is "0". An unparseable reply is not guarded before getStatus
	 * is called.
	 */
	protected static String qryDiskSpace()
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2009");
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result.getStatus().equals("0"))
		{
			return result.getValue();
		}
		return null;
	}

	/**
	 * Sends a numeric value directly, with no preview bracket.
	 */
	protected static String setMovieEV(String value)
	{
		String  getString;
		getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2005&par=" + Integer.valueOf(value));
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Sends the command without parameters and returns the marker text on Status "0".
	 */
	protected static String movieRecTriggerRawenc()
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2017");
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Same preview bracket as setMovieRecordSize, with an integer sensitivity.
	 */
	protected static String setMovieGSensorSens(String sensitivity)
	{
		String  response;
		setPreview(false);
		response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2011&par=" + Integer.valueOf(sensitivity));
		if(response == null)
			return null;
		ParseResult result = parseResponse(response);
		setPreview(true);
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Returns Value only when Status is "0".
	 */
	protected static String qryRecTime()
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2016");
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result.getStatus().equals("0")) {
			return result.getValue();
		}
		return null;
	}

	/**
	 * Once the name is accepted, it sends applySettings and then netReConnect. Both results are
	 * ignored, so the marker text is returned even if they fail.
	 */
	protected static String setWifiName(String name) {
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3003&str=" + Uri.encode(name));
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		applySettings();
		netReConnect();
		return successValue;
	}

	/**
	 * Unlike setWifiName, only netReConnect follows an accepted password. applySettings is not
	 * sent.
	 */
	protected static String setWifiPassword(String password)
	{
		String  getString= httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3004&str=" + Uri.encode(password));
		if(getString == null)
		return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		netReConnect();
		return successValue;
	}

	/**
	 * Local folders are checked before the background FileSyncTask thread starts, so the task runs
	 * after that check.
	 */
	public static void startFileSync()
	{
		Util.checkLocalFolder();
		new Thread(new FileSyncTask()).start();
	}

	/**
	 * Preview is resumed only after the reply parses. A missing or unparseable reply returns
	 * before the resume call.
	 */
	protected static String setPowerOffTime(String time)
	{
		String  getString;
		setPreview(false);
		getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3007&par=" + Integer.valueOf(time));
		if(getString == null)
		return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		setPreview(true);
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Works out which link keywords occur in the raw reply and then extracts the matching link
	 * with parseLiveViewLinks.
	 */
	protected static Map getLiveViewLinks() {
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2019");
		if (getString == null)
			return null;
		// Logs the full reply at error level on every call.
		Log.e("asdf", getString);
		return parseLiveViewLinks(getString, Util.isContainExactWord(getString, "MovieLiveViewLink"), Util.isContainExactWord(getString, "PhotoLiveViewLink"));
	}

	/**
	 * Returns the raw reply text without parsing it or checking Status.
	 */
	protected static String getSystemInfo()
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3002");
		if(getString == null)
			return null;
		return getString;
	}

	/**
	 * Same preview handling as setPowerOffTime. The language text must parse as an integer.
	 */
	protected static String setDeviceLanguage(String language)
	{
		setPreview(false);
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3008&par=" + Integer.valueOf(language));
		if(getString == null)
		return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		setPreview(true);
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Same preview handling as setPowerOffTime, for a command without parameters.
	 */
	protected static String resetSettings(){
		setPreview(false);
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3011");
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		setPreview(true);
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Same preview bracket as setMovieRecordSize, with an integer format.
	 */
	protected static String setTVFormat(String format)
	{
		String  response;
		setPreview(false);
		response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3009&par=" + Integer.valueOf(format));
		if(response == null)
			return null;
		ParseResult result = parseResponse(response);
		setPreview(true);
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Returns the String element on Status "0".
	 */
	protected static String qryFWVersion()
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3012");
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return result.getString();
	}

	/**
	 * The storage text is appended as it is, without integer conversion or encoding.
	 */
	protected static String devFormatStorage(String storage)
	{
		String  response;
		response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3010" + "&par=" + storage);
		if(response == null) {
			return null;
		}
		ParseResult result = parseResponse(response);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Returns the marker text on Status "0". The reply carries no further data.
	 */
	protected static String devExeFWUpdate()
	{
		String  response;
		response = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3013");
		if(response== null) {
			return null;
		}
		ParseResult result = parseResponse(response);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Sends the value raw in the str parameter and returns the reply's String element.
	 */
	protected static String setDevAutoGPSIntervalLevel(String value)
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3039&str=" + value);
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return result.getString();
	}

	/**
	 * The query is appended straight to baseUrl, so baseUrl must be a file URL with no query of
	 * its own. It skips httpGet, so no enable check or configured timeout applies. BitmapFactory
	 * returns null for data it cannot decode.
	 */
	protected static Bitmap fetchThumbnail(String baseUrl)
	{
		String url = baseUrl + "?custom=1&cmd=4001";
		HttpGet request = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();

		HttpResponse response;
		try {
			response = httpclient.execute(request);
			HttpEntity resEntity = response.getEntity();
			InputStream instream = resEntity.getContent();
			if(instream != null) {
				return BitmapFactory.decodeStream(instream);
			} else {
				return null;
			}
		} catch (ClientProtocolException clientProtocolException) {
			clientProtocolException.printStackTrace();
			return null;
		} catch (IOException ioException) {
			ioException.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the Cmd-to-Status map that parseResponse builds when a Function holds more than one
	 * Cmd.
	 */
	protected static Map qryDeviceStatus() {
		String getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3014");
		if (getString == null)
			return null;
		return parseResponse(getString).getDeviceStatusMap();
	}

	/**
	 * Fetches an image with HttpURLConnection. It decodes only on HTTP 200 and returns null for
	 * any other code or failure.
	 */
	protected static Bitmap downloadThumbnail(String url)
	{
		HttpURLConnection localHttpURLConnection = null;
		Bitmap localBitmap = null;
		InputStream localInputStream = null;
		try
		{
			localHttpURLConnection = (HttpURLConnection)new URL(url).openConnection();
			// getResponseCode performs the request, so connection errors surface here and go to
			// the catch below.
			if (localHttpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				localInputStream = localHttpURLConnection.getInputStream();
				if(localInputStream!=null)
					localBitmap = BitmapFactory.decodeStream(localInputStream);
			}
		}
		catch (Exception localException)
		{
			try
			{
				localHttpURLConnection.disconnect();
				Log.e("getThumbnailImageFromURL", "Error downloading image from " + url);
			}
			catch (Throwable throwable)
			{
				// the connection may not have been opened at all
			}
		}
		catch (Throwable throwable)
		{
			// errors while decoding leave the result empty
		}
		// The connection is disconnected on every path that got this far, including after a
		// successful decode.
		if (localHttpURLConnection != null)
			localHttpURLConnection.disconnect();
		return localBitmap;
	}

	/**
	 * Uses the pull-parser path rather than parseResponse, so only File elements are read from the
	 * reply.
	 */
	protected static ParseResult getFileList()
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3015");
		if(getString == null)
		{
			return null;
		}
		return parseFileListXml(getString);
	}

	/**
	 * Uses the short-timeout GET. It returns the marker text on Status "0", the raw status text on
	 * any other status, and null when there is no reply or no Status.
	 */
	protected static String devHeartBeat()
	{
		String  getString = httpGetWithTimeout("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3016");
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if ((result == null) || (result.getStatus() == null))
			return null;
		// Returning the non-zero status lets callers react to specific device codes instead of a
		// plain failure.
		if (!result.getStatus().equals("0"))
			return result.getStatus();
		return successValue;
	}

	/**
	 * The path is percent-encoded before it goes into the str parameter, so slashes and spaces
	 * survive the query string.
	 */
	protected static String deleteFile(String path)
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=4003&str=" + Uri.encode(path));
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	protected static String qryMaxRecSec()
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3017");
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return result.getValue();
	}

	/**
	 * Like fetchThumbnail, it appends the command to a file URL and returns the String element on
	 * Status "0".
	 */
	protected static String getFileDetails(String fileUrl)
	{
		String  getString = httpGet(fileUrl + "?custom=1&cmd=4005");
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return result.getString();
	}

	/**
	 * The loop body runs at most once. It either returns the parsed GPS data or breaks out when
	 * there is no reply.
	 */
	protected static NVTKitGPSFile getGpsInfo(String fileUrl)
	{
		NVTKitGPSFile localgpsFile;
		while (true)
		{
			localgpsFile = new NVTKitGPSFile();
			String getString = httpGet(fileUrl + "?custom=1&cmd=4007&par=0");
			if (getString == null)
				break;
			// Logs the raw reply at error level with a fixed tag.
			Log.e("4007", getString);
			return parseGpsResponse(getString);
		}
		// The fallback result holds only "status" mapped to "-1000", so callers can tell that no
		// reply arrived.
		localgpsFile.put("status", "-1000");
		return localgpsFile;
	}

	/**
	 * Sends par=0 when NVTKitModel.isMacHotSpotAble is true and par=1 otherwise. The reply is
	 * ignored.
	 */
	protected static void netReConnect()
	{
		if(NVTKitModel.isMacHotSpotAble)
			httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3018&par=0" );
		else
			httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3018&par=1");
	}

	protected static String qryBatteryStatus()
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3019");
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return result.getValue();
	}

	/**
	 * GET with fixed 5000 ms connect and read timeouts. It has no enable check and sends no
	 * handler messages, and any exception turns into null.
	 */
	private static String httpGetWithTimeout(String url)
	{
		try
		{
			HttpGet request = new HttpGet(url);
			BasicHttpParams localBasicHttpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(localBasicHttpParams, 5000);
			HttpConnectionParams.setSoTimeout(localBasicHttpParams, 5000);
			HttpClient localHttpClient = new DefaultHttpClient(localBasicHttpParams);
			HttpEntity  httpEntity = localHttpClient.execute(request).getEntity();
			if(httpEntity != null)
				return EntityUtils.toString(httpEntity, "UTF-8");
		}
		catch (Exception localException){
			localException.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the command without parameters and returns the marker text on Status "0".
	 */
	protected static String applySettings()
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3021");
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Collects Index-to-Name pairs of Type "4" entries from every LIST. Keys sort as strings, so
	 * "10" comes before "2". A parse or I/O error gives null.
	 */
	private static TreeMap parseRecordList(String xmlData)
	{
		NodeList mIndexNodelist;
		Element mElement;
		Node mNode;
		TreeMap mRecordList = new TreeMap();
		NodeList listNodeList;
		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			StringReader reader = new StringReader(xmlData);
			Document doc = dBuilder.parse(new InputSource(reader));
			listNodeList = doc.getElementsByTagName("LIST");

			int i;
			if (listNodeList.getLength() > 0) {
				for (i = 0; i < listNodeList.getLength(); i++) {

					mNode = listNodeList.item(i);

					if (mNode.getNodeType() == Node.ELEMENT_NODE) {
						mElement = (Element) mNode;
						mIndexNodelist = mElement.getElementsByTagName("Item");

						// A LIST with only one Item contributes nothing, because the loop runs
						// only when more than one Item exists.
						if (mIndexNodelist.getLength() > 1) {
							for (int j = 0; j < mIndexNodelist.getLength(); j++) {
								String mListType = mElement.getElementsByTagName("Type").item(j).getTextContent();
								if (mListType.equals("4")) {
									String mPath = mElement.getElementsByTagName("Index").item(j).getTextContent();
									// Type, Index and Name are taken by position j. A repeated
									// Index keeps the last Name.
									mRecordList.put(mPath, mElement.getElementsByTagName("Name").item(j).getTextContent());
								}
							}
						}
					}
				}
				return mRecordList;
			} else {
				return mRecordList;
			}
		} catch (ParserConfigurationException parserConfigurationException) {
			parserConfigurationException.printStackTrace();
		} catch (SAXException saxException) {
			saxException.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns Value without checking Status or guarding an unparseable reply.
	 */
	protected static String qryDeviceCapForTVOut()
	{
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3022");
		if(getString == null)
			return null;
		return parseResponse(getString).getValue();
	}

	/**
	 * Reads NAME, FPATH and FREEPICNUM from the first Function element, and only when NAME is
	 * present. A reply without NAME gives an empty map, and a parse or I/O error gives null.
	 */
	private static Map parseFileInfo(String xmlData)
	{
		Element mElement;
		Map mDeviceMap = new HashMap();
		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			StringReader reader = new StringReader(xmlData);
			Document doc = dBuilder.parse(new InputSource(reader));
			NodeList mNodeList = doc.getElementsByTagName ("Function");

			mElement = (Element)mNodeList.item(0);
			if (mElement.getElementsByTagName ("NAME").getLength() > 0)
			{
				mDeviceMap.put("NAME", mElement.getElementsByTagName ("NAME").item(0).getTextContent());
				mDeviceMap.put("FPATH", mElement.getElementsByTagName ("FPATH").item(0).getTextContent());
				mDeviceMap.put("FREEPICNUM", mElement.getElementsByTagName ("FREEPICNUM").item(0).getTextContent());
			}
			return mDeviceMap;

		} catch (ParserConfigurationException parserConfigurationException) {
			parserConfigurationException.printStackTrace();

		} catch (SAXException saxException) {
			saxException.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs parseFileList over the reply bytes. Pull-parser or I/O errors are logged and still
	 * return the ParseResult, with no file list set.
	 */
	private static ParseResult parseFileListXml(String xml) {
		ByteArrayInputStream localByteArrayInputStream;
		ParseResult localParseResult = new ParseResult();
		if (xml == null)
			return null;
		try
		{
			localByteArrayInputStream = new ByteArrayInputStream(xml.getBytes("UTF_8"));
		}
		catch (UnsupportedEncodingException localUnsupportedEncodingException)
		{
			localUnsupportedEncodingException.printStackTrace();
			localByteArrayInputStream = null;
		}
		try
		{
			XmlPullParserFactory localXmlPullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser localXmlPullParser =  localXmlPullParserFactory.newPullParser();
			// Namespace processing is off, so tag names are compared exactly as written.
			localXmlPullParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
			localXmlPullParser.setInput(localByteArrayInputStream, null);
			localParseResult.setFileItemList(parseFileList(localXmlPullParser));
		}
		catch (XmlPullParserException localXmlPullParserException)
		{
			localXmlPullParserException.printStackTrace();
		}
		catch (IOException localIOException)
		{
			localIOException.printStackTrace();
		}
		return localParseResult;
	}

	protected static String netRemoveLast(){
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3023");
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return successValue;
	}

	/**
	 * Feeds the reply to parseGpsFile through a pull parser. Null input and parser or I/O errors
	 * give null.
	 */
	private static NVTKitGPSFile parseGpsResponse(String xml)
	{
		if (xml == null)
			return null;
		ByteArrayInputStream localByteArrayInputStream = null;
		InputStream localInputStream = null;
		try
		{
			localByteArrayInputStream = new ByteArrayInputStream(xml.getBytes("UTF_8"));
			localInputStream = localByteArrayInputStream;
		} catch (UnsupportedEncodingException unsupportedEncodingException) {
			unsupportedEncodingException.printStackTrace();
			localInputStream = localByteArrayInputStream;
		}
		try
		{
			XmlPullParserFactory mXmlPullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser mXmlPullParser =  mXmlPullParserFactory.newPullParser();
			mXmlPullParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
			mXmlPullParser.setInput(localInputStream, null);
			return parseGpsFile(mXmlPullParser);
		} catch (XmlPullParserException xmlPullParserException) {
			xmlPullParserException.printStackTrace();
			return null;
		} catch (IOException ioException) {
			ioException.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns Value on Status "0".
	 */
	protected static String qryCardStatus(){
		String  getString = httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3024");
		if(getString == null)
			return null;
		ParseResult result = parseResponse(getString);
		if (result == null)
			return null;
		if (!result.getStatus().equals("0"))
			return null;
		return result.getValue();
	}
}
