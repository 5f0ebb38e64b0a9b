package evro.evrpnlc.utilities;

import java.io.File;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;

/**
 * Reads XML files into jdom2 documents.
 */
public class XMLParser {

	/**
	 * @param pathName the path of the XML file
	 * @return the document, or null when the file can't be read
	 */
	public static Document parse(String pathName) {
		try {
			return new SAXBuilder().build(new File(pathName));
		} catch (Exception e) {
			System.err.println("Cannot read " + pathName + ": " + e.getMessage());
			return null;
		}
	}
}
