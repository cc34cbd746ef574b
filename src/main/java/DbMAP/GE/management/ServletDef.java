/*
 * Holds one servlet entry of a web-app deployment descriptor and rebuilds it as DOM elements.
 * asNode emits the servlet element and skips optional children that are null; asMappingNode emits
 * the matching servlet-mapping, pairing the same name with the URL pattern. The changed and
 * deleted flags are only stored here, for callers to read and set. Ordering by compareTo uses the
 * raw servlet name, including any leading bracketed prefix that getName strips.
 */
package DbMAP.GE.management;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServletDef implements Comparable {
    private String icon;
    private String servletName;
    private String displayName;
    private String description;
    /**
     * Selects whether clazz is written as a jsp-file or a servlet-class element.
     */
    private boolean isJsp;
    private String clazz;
    private String loadOnStartup;
    private String runAs;
    private String securityRoleRef;
    /**
     * Keyed by parameter name, so adding a parameter whose name is already present replaces the
     * earlier one. Because this is a HashMap, the init-param elements come out in no fixed order.
     */
    private Map initParams = new HashMap();
    /**
     * Read only by asMappingNode.
     */
    private String urlPattern;

    private boolean changed = false;
    private boolean deleted;

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    
    /**
     * Children are appended in a fixed sequence: icon, servlet-name, display-name, description,
     * the class or JSP, init-params, load-on-startup, run-as. A validating parser for the web-app
     * DTD expects this order, so a new child must be inserted at its place rather than appended at
     * the end.
     */
    public Node asNode(Document doc) {
        Element ele = doc.createElement("servlet");   //$NON-NLS-1$
        Element childE;
        Node childN;
        
        if (icon != null) {
            childE = doc.createElement("icon"); //$NON-NLS-1$
            childN = doc.createTextNode(icon);
            childE.appendChild(childN);
            ele.appendChild(childE);
        }
        
        // servlet-name is written unconditionally, unlike the optional fields around it.
        childE = doc.createElement("servlet-name"); //$NON-NLS-1$
        childN = doc.createTextNode(servletName);
        childE.appendChild(childN);
        ele.appendChild(childE);
        
        if (displayName != null) {
            childE = doc.createElement("display-name"); //$NON-NLS-1$
            childN = doc.createTextNode(displayName);
            childE.appendChild(childN);
            ele.appendChild(childE);
        }
        
        if (description != null) {
            childE = doc.createElement("description"); //$NON-NLS-1$
            childN = doc.createTextNode(description);
            childE.appendChild(childN);
            ele.appendChild(childE);
        }
        
        // Exactly one of the two elements is written, and both take their text from clazz.
        if (isJsp) {
            childE = doc.createElement("jsp-file"); //$NON-NLS-1$
        } else {
            childE = doc.createElement("servlet-class"); //$NON-NLS-1$
        }
        childN = doc.createTextNode(clazz);
        childE.appendChild(childN);
        ele.appendChild(childE);
        
        // Each map value is cast to InitParam, so a map passed to setInitParams must hold only
        // InitParam values.
        Iterator iter = initParams.keySet().iterator();
        while (iter.hasNext()) {
            InitParam param = (InitParam) initParams.get(iter.next());
            // A parameter whose value is null produces no init-param element at all, not even its
            // name.
            if (param.value == null) continue;
            childE = doc.createElement("init-param"); //$NON-NLS-1$
            Element paramE = doc.createElement("param-name"); //$NON-NLS-1$
            Node paramN = doc.createTextNode(param.name);
            paramE.appendChild(paramN);
            childE.appendChild(paramE);
            paramE = doc.createElement("param-value"); //$NON-NLS-1$
            paramN = doc.createTextNode(param.value);
            paramE.appendChild(paramN);
            childE.appendChild(paramE);
            ele.appendChild(childE);
        }
            
        if (loadOnStartup != null) {
            childE = doc.createElement("load-on-startup"); //$NON-NLS-1$
            childN = doc.createTextNode(loadOnStartup);
            childE.appendChild(childN);
            ele.appendChild(childE);
        }
        
        if (runAs != null) {
            childE = doc.createElement("run-as"); //$NON-NLS-1$
            childN = doc.createTextNode(runAs);
            childE.appendChild(childN);
            ele.appendChild(childE);
        }
        
        return ele;
    }

    /**
     * Builds a separate top-level servlet-mapping element. It repeats servletName as stored,
     * prefix included, so the mapping matches the servlet element's name.
     */
    public Node asMappingNode(Document doc) {
        Element ele = doc.createElement("servlet-mapping"); //$NON-NLS-1$
        Element childE = doc.createElement("servlet-name"); //$NON-NLS-1$
        Node childN = doc.createTextNode(servletName);
        childE.appendChild(childN);
        ele.appendChild(childE);
        childE = doc.createElement("url-pattern"); //$NON-NLS-1$
        childN = doc.createTextNode(urlPattern);
        childE.appendChild(childN);
        ele.appendChild(childE);        
        return ele;
    }

    /**
     * remove the leading [n] to get just the servlet name
     * @return	<code>String</code> the real servlet name
     */
    public String getName() {
        //	get the servlet name portion
        if (servletName.charAt(0) == '[') {
            // Example: "[2]Foo" gives pos 2 and returns "Foo". "[Foo", which has no closing
            // bracket, is returned unchanged. An empty servletName throws
            // StringIndexOutOfBoundsException at charAt(0).
            int pos = servletName.indexOf(']');
            if (pos == -1) {
                return servletName;
            }
            return servletName.substring(pos + 1);
        }
        return servletName;
    }

    public void addInitParam(InitParam param) {
        initParams.put(param.name, param);
    }

    public String getClazz() {
        return this.clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return this.icon;
    }

    /**
     * Returns the live map, so entries added through it also show up in later asNode output.
     */
    public Map getInitParams() {
        return this.initParams;
    }

    public void setInitParams(Map initParams) {
        this.initParams = initParams;
    }

    public boolean isIsJsp() {
        return this.isJsp;
    }

    public String getLoadOnStartup() {
        return this.loadOnStartup;
    }

    public String getRunAs() {
        return this.runAs;
    }

    public String getSecurityRoleRef() {
        return this.securityRoleRef;
    }

    public String getServletName() {
        return this.servletName;
    }

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }

    public void setSecurityRoleRef(String securityRoleRef) {
        this.securityRoleRef = securityRoleRef;
    }

    public void setRunAs(String runAs) {
        this.runAs = runAs;
    }

    public void setLoadOnStartup(String loadOnStartup) {
        this.loadOnStartup = loadOnStartup;
    }

    public void setIsJsp(boolean isJsp) {
        this.isJsp = isJsp;
    }

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    public String getUrlPattern() {
        return this.urlPattern;
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object obj) {
        // Any argument that is not a ServletDef compares as equal.
        if (!(obj instanceof ServletDef)) return 0;
        
        // Compares raw names with String ordering. Since '[' sorts after the uppercase letters,
        // "B" comes before "[1]A".
        return servletName.compareTo(((ServletDef)obj).servletName);
    }
    
}
