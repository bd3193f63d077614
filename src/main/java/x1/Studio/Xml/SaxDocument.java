package x1.Studio.Xml;

import com.solbetro.roprocam.vo.FileInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析返回的xml，并将结果保存在FileInfo列表中
 */
class SaxDocument extends DefaultHandler {
	// 用来保存解析的标签，如果有父子关系的标签时很好用
	private Stack<String> stack = new Stack<String>();
	StringBuffer sb = new StringBuffer();
	// 用来保存解析结果的FileInfo列表
	private List<FileInfo> files = null;
	private FileInfo file = null;
	private String preTag = null;
	// 是否为视频文件
	private boolean isMovie;
	// 从NAME中获取的属性
	private String name;
	// 从FPATH中获取的属性
	private String path;
	// 从SIZE中获取的属性
	private String size;
	// 从TIMECODE中获取的属性
	private String time;

	/**
	 * 主要用来解析xml，并传入SaxDocument类，使其xml中的文件信息保存在FileInfo列表中
	 * 
	 * @param xml
	 *            : 要解析的xml字符串
	 * @param sax
	 *            ：传入SaxDocument主要是为了取回FileInfo列表中的内容
	 * @param isMovie
	 *            : xml中是否传入的为视频名称
	 * 
	 * @return List<FileInfo> 文件名列表
	 */
	public List<FileInfo> getFiles(String xml, SaxDocument sax, boolean isMovie) throws Exception {
		// A new factory is made per call, and the same entity features as ParseXml are turned off.
		SAXParserFactory f = SAXParserFactory.newInstance();
		disableFeature(f, "http://xml.org/sax/features/external-general-entities");
		disableFeature(f, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(f, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		//把此次要解析的格式（视频或图片）保存起来
		this.isMovie = isMovie;
		SAXParser parser = f.newSAXParser();
		StringReader stringReader = new StringReader(xml);
		// Callbacks go to sax, not to this object; the callers pass the same instance, so isMovie
		// and the result agree.
		parser.parse(new InputSource(stringReader), sax);
		return sax.getFiles();
	}

	public List<FileInfo> getFiles() {
		return files;
	}

	private static void disableFeature(SAXParserFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// the underlying parser does not offer this feature
		} catch (SAXException e) {
			// the underlying parser does not offer this feature
		}
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// Any external entity resolves to empty input instead of being loaded.
		return new InputSource(new StringReader(""));
	}

	// ///////////////////上面是对外的api/////////////////////

	// 遍历xml文件开始标签
	@Override
	public void startDocument() throws SAXException {
		// The list is created fresh for each document, so one instance never mixes the results of
		// two parses.
		files = new ArrayList<FileInfo>();
	}

	// 遍历xml起始标签
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		stack.push(qName);// 入栈
		sb.setLength(0);
	}

	// 遍历xml结束标签
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		stack.pop();// 出栈
		// Fields are not cleared per File, so a File missing a tag inherits the value from the
		// previous File.
		if ("File".equals(qName)) {
			// Both branches build the same FileInfo, so isMovie does not change the output.
			if (isMovie) {
				files.add(new FileInfo(name, path, size, time));
			} else {
				files.add(new FileInfo(name, path, size, time));
			}
		}
	}

	// 到达元素内容
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may hand an element's text over in several chunks; they are joined since the
		// element started.
		sb.append(ch, start, length);
		String tag = (String) stack.peek();
		if ("NAME".equals(tag)) {
			// 文件名称
			name = sb.toString();
		} else if ("FPATH".equals(tag)) {
			// 路径
			path = sb.toString();
		} else if ("SIZE".equals(tag)) {
			// 大小
			size = sb.toString();
		} else if ("TIMECODE".equals(tag)) {
			// 时间
			time = sb.toString();
		}
	}
}
