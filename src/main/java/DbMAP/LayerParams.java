package DbMAP;

import DbMAP.utils.XMLProject;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the layer definitions of a map project.
 */
public class LayerParams {

    /**
     * Fills layers from the project's Layer elements, in their order.
     * @param defaultServletURL - the server of a layer that names none of its own
     * @param logid - the log id kept in each layer
     * @return the number of layers read
     */
    public static int readLayerDefinitionsFromXML(XMLProject project, sitDisplist[] layers,
            String defaultServletURL, long logid) {
        NodeList nodes = project.GetNodes("Layer");
        int count = Math.min(nodes.getLength(), layers.length);
        for (int i = 0; i < count; i++) {
            Node node = nodes.item(i);
            layers[i] = new sitDisplist();
            layers[i].name = project.GetChildText(node, "Name");
            layers[i].servletURL = project.GetChildText(node, "ServerURL");
            if (layers[i].servletURL.equals("")) {
                layers[i].servletURL = defaultServletURL;
            }
            layers[i].logid = logid;
        }
        return count;
    }
}
