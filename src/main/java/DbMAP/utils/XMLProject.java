package DbMAP.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The XML document of a map project, read from its URL (http: or file:).
 */
public class XMLProject {

    private Document doc;

    /**
     * Reads and parses the project.
     * @param owner - not used, null at every call
     * @param session - not used, null at every call
     * @param projectUrl - the URL of the project document
     * @throws IOException when the document can't be read or parsed
     */
    public XMLProject(Object owner, Object session, String projectUrl) throws IOException {
        InputStream is = new URL(projectUrl).openStream();
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
        } catch (ParserConfigurationException ex) {
            throw new IOException(ex);
        } catch (SAXException ex) {
            throw new IOException("Project " + projectUrl + " can't be parsed: " + ex.getMessage(), ex);
        } finally {
            is.close();
        }
    }

    /**
     * @return the text of the first child element inside the first parent element, "" where
     * there is none
     */
    public String GetFirstNodeText(String parent, String child) {
        return GetChildText(doc.getElementsByTagName(parent).item(0), child);
    }

    /**
     * @return all the elements of this name in the project
     */
    public NodeList GetNodes(String name) {
        return doc.getElementsByTagName(name);
    }

    /**
     * @return the text of the first direct child element of this name, "" where there is none
     */
    public String GetChildText(Node parent, String child) {
        if (parent != null) {
            NodeList childs = parent.getChildNodes();
            for (int i = 0; i < childs.getLength(); i++) {
                Node tmp = childs.item(i);
                if (tmp.getNodeType() == Node.ELEMENT_NODE && tmp.getNodeName().equals(child)) {
                    return tmp.getTextContent().trim();
                }
            }
        }
        return "";
    }
}
