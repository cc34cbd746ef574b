package DbMAP;

/**
 * The definition of one layer of a map project.
 */
public class sitDisplist {

    public String name;
    /** the map server that draws the layer */
    public String servletURL;
    /** the log id sent to the map server */
    public long logid;
}
