/*
 * Lets a SAX parser read one fixed DTD system identifier from a local file instead of fetching it.
 * Any other identifier, or a null path, returns null, so the parser falls back to its default
 * resolution.
 */
package DbMAP.GE.management;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * an implementation of EntityResolver that finds the web-app DTD locally
 * project: DbMAP
 */
public class MyEntityResolver implements EntityResolver {

	private String dtdPath;

	public MyEntityResolver(String dtdPath) {
		this.dtdPath = dtdPath;
	}

	public InputSource resolveEntity(String publicId, String systemId)
			throws IOException, SAXException {
		InputSource ret = null;
		if ("http://java.sun.com/dtd/web-app_2_3.dtd".equals(systemId)
				&& dtdPath != null) {
			// The stream is handed to the parser inside the InputSource; a missing file throws
			// FileNotFoundException out of resolveEntity.
			InputStream is = new FileInputStream(dtdPath);
			ret = new InputSource(is);
		}
		return ret;
	}
}
