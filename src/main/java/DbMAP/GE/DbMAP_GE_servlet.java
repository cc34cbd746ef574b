/*
 * Answers each GET with a KML document built from one map project. init loads the project from the
 * project_url init parameter and, when conversionClass is given, creates a Wgs84Converter by
 * reflection. doGet then reads the project's default view, converts its two corners and writes a
 * Document holding the name, the description, a Region box and one Folder per layer. The project
 * and the converter are set once in init and are only read by doGet afterwards.
 */
package DbMAP.GE;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The map service that ManagementServlet writes into web.xml. It reads its project (init param
 * project_url) and answers a GET with the project as KML: a Folder for each layer, and the
 * default view, turned to WGS84 by the class named in conversionClass, as the Region.
 */
public class DbMAP_GE_servlet extends HttpServlet {

    private static final String KML_NS = "http://www.opengis.net/kml/2.2";

    /**
     * Built once in init; doGet asks it for the view and the layers on every request.
     */
    private ProjectContent project;
    /**
     * Stays null when no conversionClass is configured, and the view is then written in the
     * project's own coordinates.
     */
    private Wgs84Converter converter;

    public void init() throws ServletException {
        String projectUrl = getInitParameter("project_url");
        try {
            project = new ProjectContent(projectUrl);
        } catch (IOException ex) {
            // A failing init keeps the servlet out of service, and the container shows this
            // message to whoever requests it.
            throw new ServletException("Project " + projectUrl + " can't be read: " + ex, ex);
        }
        String conversionClass = getInitParameter("conversionClass");
        if (conversionClass != null) {
            try {
                // The named class needs a public no-argument constructor and must implement
                // Wgs84Converter; a missing class or a failed cast also lands in the catch below.
                converter = (Wgs84Converter) Class.forName(conversionClass).newInstance();
            } catch (Exception ex) {
                throw new ServletException("Conversion class " + conversionClass + " can't be loaded: " + ex, ex);
            }
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            // The view is asked on each request rather than in init, so a failed lookup fails only
            // this request; the array is read as x1, y1, x2, y2.
            double[] view = project.getDefaultView();
            // The corners are split into two-element points because the converter takes one point
            // at a time; a view of {10, 20, 14, 25.5} gives southWest {10, 20} and northEast {14,
            // 25.5}.
            double[] southWest = new double[] {view[0], view[1]};
            double[] northEast = new double[] {view[2], view[3]};
            if (converter != null) {
                southWest = converter.toWgs84(southWest);
                northEast = converter.toWgs84(northEast);
            }
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element kml = doc.createElementNS(KML_NS, "kml");
            doc.appendChild(kml);
            Element document = addElement(kml, "Document", null);
            // A missing init parameter gives null, which addElement writes as an empty element
            // with no text node.
            addElement(document, "name", getInitParameter("project_name"));
            addElement(document, "description", getInitParameter("project_description"));
            Element box = addElement(addElement(document, "Region", null), "LatLonAltBox", null);
            // North and south come from the y values and east and west from the x values; with
            // ConversionTest the view above gives north 25.5, south 20.0, east 13.999714 and west
            // 9.999714.
            addElement(box, "north", String.valueOf(northEast[1]));
            addElement(box, "south", String.valueOf(southWest[1]));
            addElement(box, "east", String.valueOf(northEast[0]));
            addElement(box, "west", String.valueOf(southWest[0]));
            // The loop bound is numOfLayers, not layers.length, and each layer becomes a Folder
            // that holds only its name.
            for (int i = 0; i < project.numOfLayers; i++) {
                addElement(addElement(document, "Folder", null), "name", project.layers[i].name);
            }
            // The content type has to be set before the transformer starts writing the body.
            response.setContentType("application/vnd.google-earth.kml+xml");
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc),
                    new StreamResult(response.getOutputStream()));
        } catch (Exception ex) {
            throw new ServletException(ex);
        }
    }

    /**
     * Creates the element in the KML namespace, appends it to parent and returns it so that calls
     * can be nested; a null text adds no child node.
     */
    private Element addElement(Element parent, String name, String text) {
        Element ele = parent.getOwnerDocument().createElementNS(KML_NS, name);
        if (text != null) {
            ele.appendChild(parent.getOwnerDocument().createTextNode(text));
        }
        parent.appendChild(ele);
        return ele;
    }
}
