package DbMAP;

import DbMAP.utils.XMLProject;

/**
 * The initial view of a map project: either a fixed extent, or the extent of the shapes that
 * the where condition selects from a table.
 */
public class ViewDef {

    public boolean fixedView;
    public double x1;
    public double y1;
    public double x2;
    public double y2;
    public String table;
    public String shapeField;
    public String where;

    /**
     * Reads the view from the project's InitialView element.
     */
    public void loadFromXML(XMLProject project) {
        fixedView = "true".equalsIgnoreCase(project.GetFirstNodeText("InitialView", "Fixed"));
        if (fixedView) {
            x1 = Double.parseDouble(project.GetFirstNodeText("InitialView", "X1"));
            y1 = Double.parseDouble(project.GetFirstNodeText("InitialView", "Y1"));
            x2 = Double.parseDouble(project.GetFirstNodeText("InitialView", "X2"));
            y2 = Double.parseDouble(project.GetFirstNodeText("InitialView", "Y2"));
        }
        table = project.GetFirstNodeText("InitialView", "Table");
        shapeField = project.GetFirstNodeText("InitialView", "ShapeField");
        where = project.GetFirstNodeText("InitialView", "Where");
    }
}
