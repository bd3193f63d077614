/*
 * Reads device XML replies with dom4j. It extracts status codes, a string or number that only
 * counts when Status is 0, a Cmd-to-Status map, the SSID and passphrase fields, and a file listing
 * sorted into image, video, locked, preview and GPS lists. Every parsing method goes through
 * parseText, which builds a new SAXReader with external entities and external DTD loading turned
 * off. The public parsing methods catch every exception, print the stack trace and return their
 * default or the partial result, so callers never see a parse failure. The class has no fields, so
 * calls share no state.
 */
package x1.Studio.Xml;

import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ParseXml {

	/**
	 * Parse the string value of the incoming xml
	 * 
	 * @param xml
	 * @return
	 */
	public String readStringXmlOutString(String xml) {
		// Stays empty unless a String element follows a Status element whose value is 0.
		String Value = "";
		try {
			// parse a XML file，and generate a document instance
			Document document = parseText(xml);
			// get the root node
			Element root = document.getRootElement();
			System.out.println("\ufffd\ufffd\u06b5\u38fa" + root.getName());
			int Status = -1;
			for (Iterator it = root.elementIterator(); it.hasNext();) {
				Element element = (Element) it.next();
				String name = element.getName();
				if (name.equals("Status")) {
					// Status must come before String in document order: a String seen while Status
					// is still -1 or nonzero is ignored. A later nonzero Status does not clear a
					// String already taken.
					Status = Integer.parseInt(element.getTextTrim());
				}
				if (name.equals("String") && Status == 0) {
					Value = element.getTextTrim();
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Value;
	}

	/**
	 * Returns Status, or the Value that follows it when Status is 0. Example:
	 * <Status>0</Status><Value>3</Value> gives 3, and <Status>2</Status><Value>3</Value> gives 2.
	 * Non-numeric text or bad XML leaves the last value assigned, which is -1 if none was.
	 */
	public int readStringXmlOut(String xml) {
		int Status = -1;

		try {
			// parse a XML file，and generate a document instance
			Document document = parseText(xml);
			// get the root node
			Element root = document.getRootElement();
			for (Iterator it = root.elementIterator(); it.hasNext();) { // Determine
																		// the
																		// state
																		// values
																		// and
																		// verification
																		// string
																		// /
																		// binary
				Element element = (Element) it.next();
				String name = element.getName();
				if (name.equals("Status")) {
					Status = Integer.parseInt(element.getTextTrim());
				}
				if (name.equals("Value") && Status == 0) { // If the status is
															// correct is
															// verification
															// string
					Status = Integer.parseInt(element.getTextTrim());

				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Status;
	}

	/**
	 * Follows the same Status-then-Value rule as readStringXmlOut, but parses as long and boxes to
	 * Long, so values beyond the int range survive.
	 */
	public Long readStringXmlOutLong(String xml) {
		long Status = -1l;
		try {
			// parse a XML file，and generate a document instance
			Document document = parseText(xml);
			// get the root node
			Element root = document.getRootElement();
			System.out.println("\ufffd\ufffd\u06b5\u38fa" + root.getName());
			for (Iterator it = root.elementIterator(); it.hasNext();) {
				Element element = (Element) it.next();
				String name = element.getName();
				if (name.equals("Status")) {
					Status = Long.parseLong(element.getTextTrim());
				}
				if (name.equals("Value") && Status == 0) {
					Status = Long.parseLong(element.getTextTrim());
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Status;
	}

	/**
	 * Parse the incoming xml files download file list
	 * 
	 * @param xmls
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public Map<String, ArrayList<SDCardFileEntity>> readDownLoadFileFromXml(String xmls) {
		// The map keys are only added after the whole loop, so any exception leaves the returned
		// map empty.
		Map<String, ArrayList<SDCardFileEntity>> resultmap = new HashMap<String, ArrayList<SDCardFileEntity>>();
		ArrayList<SDCardFileEntity> images = new ArrayList<SDCardFileEntity>();
		ArrayList<SDCardFileEntity> videos = new ArrayList<SDCardFileEntity>();
		ArrayList<SDCardFileEntity> lockedVideos = new ArrayList<SDCardFileEntity>();
		ArrayList<SDCardFileEntity> previewVideos = new ArrayList<SDCardFileEntity>();
		ArrayList<SDCardFileEntity> gpsFiles = new ArrayList<SDCardFileEntity>();

		try {
			Document document = parseText(xmls);
			Element root = document.getRootElement();

			// Only File elements inside ALLFile children of the root are read; File elements
			// placed directly under the root are not visited.
			for (Iterator it = root.elements("ALLFile").iterator(); it.hasNext();) {
				Element element = (Element) it.next();
				for (Iterator it2 = element.elements("File").iterator(); it2.hasNext();) {
					SDCardFileEntity entity = new SDCardFileEntity();
					Element file = (Element) it2.next();
					// Each child of a File sets one entity field by tag name; unknown tags are
					// ignored and a repeated tag overwrites the earlier value.
					for (Iterator it3 = file.elementIterator(); it3.hasNext();) {
						Element SubElement = (Element) it3.next();
						String name = SubElement.getName();
						String value = SubElement.getTextTrim();

						if ("NAME".equals(name)) {
							entity.setName(value);
						} else if ("FPATH".equals(name)) {
							entity.setPath(value);
						} else if ("SIZE".equals(name)) {
							entity.setSize(value);
						} else if ("TIMECODE".equals(name)) {
							entity.setTimecode(value);
						} else if ("TIME".equals(name)) {// 时间
							entity.setTime(value);
						} else if ("ATTR".equals(name)) {
							entity.setAttr(value);
						}
					}

					// Entries without an ATTR value are dropped before any classification.
					if (entity.getAttr() == null || "".equals(entity.getAttr())) {
						continue;
					}
					// A non-numeric ATTR throws here, and the outer catch then abandons the whole
					// listing. Example: ATTR 33 has bit 0 set (33 & 1 = 1) and takes the locked
					// branch; 32 does not.
					int status = Integer.valueOf(entity.getAttr());
					// The uppercased full name is what isVideoFile, isImageFile and the .RAW test
					// receive; a missing NAME throws here.
					String suffix = entity.getName().trim().toUpperCase();
					// lowest attribute bit marks a locked file
					if ((status & 1) == 1) {
						if (SDCardFileEntity.isVideoFile(suffix)) {
							entity.setType("2");
							// Videos whose path contains MOVIE_VIEW go to the preview list whether
							// locked or not; a missing FPATH throws here and empties the result.
							if (entity.getPath().contains("MOVIE_VIEW")) {
								previewVideos.add(entity);
							} else {
								lockedVideos.add(entity);
							}
						} else if (SDCardFileEntity.isImageFile(suffix)) {
							entity.setType("1");
							images.add(entity);
						} else if (suffix.endsWith(".RAW")) {
							// Locked .RAW files share the GPS list with unlocked ones, and files
							// matching none of the three checks are dropped.
							gpsFiles.add(entity);
						}
						// Skips the unlocked classification below, so a locked file lands in one
						// list at most.
						continue;
					}

					if (SDCardFileEntity.isVideoFile(suffix)) {
						entity.setType("2");
						if (entity.getPath().contains("MOVIE_VIEW")) {
							previewVideos.add(entity);
						} else {
							videos.add(entity);
						}
					} else if (SDCardFileEntity.isImageFile(suffix)) {
						entity.setType("1");
						images.add(entity);
					} else if (suffix.endsWith(".RAW")) {
						gpsFiles.add(entity);
					}
				}

			}
			// Each list is reversed so it runs opposite to document order.
			Collections.reverse(images);
			Collections.reverse(videos);
			Collections.reverse(previewVideos);
			Collections.reverse(lockedVideos);
			Collections.reverse(gpsFiles);
			resultmap.put("imageList", images);
			resultmap.put("videoList", videos);
			resultmap.put("lockList", lockedVideos);// 锁文件
			resultmap.put("videoViewList", previewVideos);
			resultmap.put("gpslist", gpsFiles);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultmap;
	}

	/**
	 * Runs readDownLoadFileFromXml on one inline sample listing and discards the result.
	 */
	public static void main(String[] args) {
		String sample = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><ALLFile><File><NAME>2015_0709_210955_001.MOV</NAME><FPATH>A:\\CARDV\\MOVIE\\2015_0709_210955_001.MOV</FPATH><SIZE>296304420</SIZE><TIMECODE>1189718427</TIMECODE><TIME>2015/07/09 21:12:54</TIME><ATTR>32</ATTR></File></ALLFile>";
		ParseXml px = new ParseXml();
		px.readDownLoadFileFromXml(sample);
	}

	/**
	 * Parse the Cmd/Status pairs of the incoming xml
	 * 
	 * @param xmls
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static Map<Integer, Integer> parse(String xmls) {
		// Each Status is stored under the most recent Cmd, so Cmd carries across pairs and a
		// Status before any Cmd goes under -1. Example:
		// <Cmd>1</Cmd><Status>0</Status><Cmd>2</Cmd><Status>5</Status> gives {1=0, 2=5}. A second
		// Status for the same Cmd replaces the first, and a bad number stops the loop but keeps
		// the pairs already stored.
		Map<Integer, Integer> moreData = new HashMap<Integer, Integer>();
		int Status = -1;
		int Cmd = -1;
		try {
			Document document = parseText(xmls);
			Element root = document.getRootElement();
			for (Iterator it = root.elementIterator(); it.hasNext();) {
				Element element = (Element) it.next();
				String name = element.getName();
				if (name.equals("Cmd")) {
					Cmd = Integer.parseInt(element.getTextTrim());
				}
				if (name.equals("Status")) {
					Status = Integer.parseInt(element.getTextTrim());
					moreData.put(Cmd, Status);
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moreData;
	}

	@SuppressWarnings("rawtypes")
	public static Map<String, String> parseToDict(String xmls) {
		// Only SSID and PASSPHRASE are copied, each under its tag name; an absent tag gives no key
		// and a repeated tag keeps the last text.
		Map<String, String> moreData = new HashMap<String, String>();
		try {
			Document document = parseText(xmls);
			Element root = document.getRootElement();
			for (Iterator it = root.elementIterator(); it.hasNext();) {
				Element element = (Element) it.next();
				String name = element.getName();
				if (name.equals("SSID")) {
					moreData.put("SSID", element.getTextTrim());
				}
				if (name.equals("PASSPHRASE")) {
					moreData.put("PASSPHRASE", element.getTextTrim());
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moreData;
	}

	/**
	 * A new SAXReader is built on every call, so no parser state carries over between calls.
	 */
	private static Document parseText(String xml) throws DocumentException {
		SAXReader reader = new SAXReader();
		// A parser that lacks one of these features skips it and still applies the others.
		disableFeature(reader, "http://xml.org/sax/features/external-general-entities");
		disableFeature(reader, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(reader, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		// Any entity the parser still resolves reads as empty input instead of loading the
		// referenced source.
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader.read(new InputSource(new StringReader(xml)));
	}

	private static void disableFeature(SAXReader reader, String feature) {
		try {
			reader.setFeature(feature, false);
		} catch (SAXException e) {
			// the underlying parser does not offer this feature
		}
	}
}
