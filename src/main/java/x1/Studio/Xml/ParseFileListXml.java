/*
 * Parses a file-list XML string with the SAX handler SaxDocument into FileInfo records and prints
 * each path to standard output.
 */
package x1.Studio.Xml;

import com.solbetro.roprocam.vo.FileInfo;

import java.util.List;

public class ParseFileListXml {

	public ParseFileListXml() {
	}

	public List<FileInfo> parseFile(String xmlContent, boolean isMovie) {

		SaxDocument saxDom = new SaxDocument();
		List<FileInfo> files = null;

		try {
			/**
			 * FileInfo类 记录文件的基础信息 files为解析后的结果 类型：List<FileInfo>
			 */
			files = saxDom.getFiles(xmlContent, saxDom, isMovie);
			int length = files.size();
			int j = 0;
			while (j < length) {
				FileInfo file = (FileInfo) files.get(j);
				System.out.println(file.getPath());
				j++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when getFiles throws, since files is then never assigned.
		return files;
	}
}
