/*
 * Administers the web application's own deployment descriptor. init parses WEB-INF/web.xml into a
 * DOM, and buildServlets splits its servlet entries into map servlets (class
 * DbMAP.GE.DbMAP_GE_servlet) and others, plus a table of URL patterns in use. Requests are served
 * only to callers at a loopback or local-interface address; the function parameter then selects
 * list, edit, save of one definition, or saveAll. A save only changes or marks definitions in
 * memory; saveAll applies them to the DOM and writes the file back. The shared maps and the DOM
 * are guarded by one static lock.
 */
package DbMAP.GE.management;

import DbMAP.GE.ProjectContent;
import DbMAP.GE.management.beans.ServiceBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Servlet implementation class for Servlet: ManagementServlet
 *
 */
public class ManagementServlet extends HttpServlet  {
        
    /**
     * Static, so every instance of this servlet in the JVM serializes its changes to the maps and
     * the DOM through the same monitor.
     */
    private static final Object LOCK_MONITOR = new Object();
    private static final String MSG_PAGE = "/admin/messages.jsp";
    private static final String MSG_KEY = "DbMAP_ADMIN_MSG";
    
	/**
	 * Parsed web.xml; saveAll edits this tree and then writes it back over the same file.
	 */
	private Document doc;
    /**
     * The management servlet's own servlet and servlet-mapping elements, used as insertion points
     * so that new entries land just before them; if they are absent they stay null, and DOM
     * insertBefore with null appends at the end of the root element.
     */
    private Node servletRef;
    private Node servletMappingRef;
    /**
     * TreeMaps keyed by servlet name, so listings come out sorted; dbmapServlets holds the
     * ServletDefs that saves mark as changed or deleted.
     */
    private Map dbmapServlets;
    private Map otherServlets;
    /**
     * Only the keys, the URL patterns seen in any servlet-mapping or added by a NEW save, are ever
     * looked at.
     */
    private Map mappingTable;
    
    public void init() throws ServletException {
        InputStream is = null;
        
        try {
            // Path of a local copy of the servlet 2.3 DTD, handed to MyEntityResolver for
            // resolving the DOCTYPE.
            String dtd = getServletContext().getRealPath("/WEB-INF/web-app_2_3.dtd");
            
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Validation and entity expansion are turned off, so the parser only builds the tree.
            factory.setValidating(false);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();            
            String file = getServletContext().getRealPath("/WEB-INF/web.xml");
            builder.setEntityResolver(new MyEntityResolver(dtd));
            is = new FileInputStream(file);
            doc = builder.parse(is);
            
        } catch(ParserConfigurationException ex) {
            throw new ServletException(ex);
        } catch(SAXException ex) {
            throw new ServletException(ex);
        } catch(IOException ex) {
            throw new ServletException(ex);
        } finally {
            // Any exception from close is ignored, including the one raised when the stream was
            // never opened because path lookup or the builder failed.
            try {is.close();} catch(Exception ex) {}
        }
        // Runs only after a successful parse, because every failure above ends init with a
        // ServletException.
        buildServlets();
    }
    
    /**
     * Rebuilds the three maps from the root element's direct children in document order. Each
     * servlet element yields a ServletDef filled from its child elements. Each servlet-mapping
     * records its url-pattern and copies it onto the map-servlet definition named in it. Only
     * servlets that appear earlier in the file are found this way, since the lookup goes to
     * dbmapServlets as it has been filled so far.
     */
    private void buildServlets() {
        dbmapServlets = new TreeMap();
        otherServlets = new TreeMap();
        mappingTable = new HashMap();
        NodeList childs = doc.getDocumentElement().getChildNodes();
        
        for (int i=0;i<childs.getLength(); i++) {
            Node tmpMain = childs.item(i);
            
            if (tmpMain.getNodeType() == Node.ELEMENT_NODE) {
                if (tmpMain.getNodeName().equals("servlet")) {
                    ServletDef def = new ServletDef();
                    NodeList tmpChilds = tmpMain.getChildNodes();
                    
                    for (int j=0; j< tmpChilds.getLength(); j++) {
                        Node tmp = tmpChilds.item(j);
                        
                        if (tmp.getNodeType() == Node.ELEMENT_NODE) {
                            if (tmp.getNodeName().equals("icon")) {
                                def.setIcon(getNodeText(tmp));
                            } else if (tmp.getNodeName().equals("servlet-name")) {
                                String name = getNodeText(tmp);
                                // Keeps the management servlet's own element as the point where
                                // new servlet entries are inserted.
                                if (name.equals("managementservlet")) {
                                    servletRef = tmpMain;
                                }
                                def.setServletName(name);
                            } else if (tmp.getNodeName().equals("display-name")) {
                                def.setDisplayName(getNodeText(tmp));
                            }  else if (tmp.getNodeName().equals("description")) {
                                def.setDescription(getNodeText(tmp));
                            } else if (tmp.getNodeName().equals("servlet-class")) {
                                String clazz = getNodeText(tmp);
                                def.setClazz(clazz);
                                def.setIsJsp(false);
                            } else if (tmp.getNodeName().equals("jsp-file")) {
                                String clazz = getNodeText(tmp);
                                def.setClazz(clazz);
                                def.setIsJsp(true);
                            } else if (tmp.getNodeName().equals("init-param")) {
                                NodeList tmpList = tmp.getChildNodes();
                                InitParam param = new InitParam();
                                for (int z=0; z<tmpList.getLength(); z++) {
                                    // tmp is reused for the init-param children; the outer loop
                                    // fetches tmp again from tmpChilds on each pass, so this does
                                    // not disturb it.
                                    tmp = tmpList.item(z);
                                    if (tmp.getNodeType() == Node.ELEMENT_NODE) {
                                        if (tmp.getNodeName().equals("param-name")) {
                                            param.name = getNodeText(tmp);
                                        } else if (tmp.getNodeName().equals("param-value")) {
                                            param.value = getNodeText(tmp);
                                        } else if (tmp.getNodeName().equals("description")) {
                                            param.description = getNodeText(tmp);
                                        }
                                    }
                                }
                                def.addInitParam(param);
                            } else if (tmp.getNodeName().equals("load-on-startup")) {
                                def.setLoadOnStartup(getNodeText(tmp));
                            } else if (tmp.getNodeName().equals("run-as")) {
                                def.setRunAs(getNodeText(tmp));
                            } else if (tmp.getNodeName().equals("security-role-ref")) {
                                def.setSecurityRoleRef(getNodeText(tmp));
                            }
                            
                        }
                    }
                    // An entry with neither servlet-class nor jsp-file is dropped. Map servlets
                    // are recognized by an exact match on the class name, and everything else goes
                    // to otherServlets.
                    if (def.getClazz() != null) {
                        if (def.getClazz().equals("DbMAP.GE.DbMAP_GE_servlet")) {
                            dbmapServlets.put(def.getServletName(),def);
                        } else {
                            otherServlets.put(def.getServletName(),def);
                        }
                    }
                } else if (tmpMain.getNodeName().equals("servlet-mapping")) {
                    ServletDef def = null;
                    NodeList tmpChilds = tmpMain.getChildNodes();
                    
                    for (int j=0; j< tmpChilds.getLength(); j++) {
                        Node tmp = tmpChilds.item(j);
                        if (tmp.getNodeType() == Node.ELEMENT_NODE) {
                            if (tmp.getNodeName().equals("servlet-name")) {
                                String name = getNodeText(tmp);
                                if (name.equals("managementservlet")) {
                                    servletMappingRef = tmpMain;
                                }
                                // def stays null for names that are not map servlets, so only map
                                // servlets get the pattern; a url-pattern that comes before its
                                // servlet-name is recorded in mappingTable but attached to
                                // nothing.
                                def = (ServletDef)dbmapServlets.get(name);
                            } else if (tmp.getNodeName().equals("url-pattern")) {
                                String urlPattern = getNodeText(tmp);
                                // Every pattern is recorded, whichever servlet it belongs to, so a
                                // NEW save cannot reuse it.
                                mappingTable.put(urlPattern,new Object());
                                if (def != null) {
                                    def.setUrlPattern(urlPattern);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Builds a fresh map-servlet definition from the form bean. It sets the fixed class and
     * description, the bean's servlet name, the server URL as the URL pattern, and six init
     * parameters copied from the bean, null values included.
     */
    private ServletDef buildServletDef(ServiceBean bean) {
        ServletDef def = null;
        boolean added = false;
        if (bean.getServerURL()!=null) {
            def = new ServletDef();
            def.setClazz("DbMAP.GE.DbMAP_GE_servlet");
            def.setDescription("DbMAP GE servlet");
            def.setIsJsp(false);
            def.setServletName(bean.getServletName());
            def.setUrlPattern(bean.getServerURL());
            InitParam param = null;
            
            param = new InitParam();
            param.name = "project_url";
            param.value = bean.getProjectUrl();
            def.addInitParam(param);
            
            param = new InitParam();
            param.name = "project_name";
            param.value = bean.getProjectName();
            def.addInitParam(param);
            
            param = new InitParam();
            param.name = "project_description";
            param.value = bean.getProjectDescription();
            def.addInitParam(param);
            
            param = new InitParam();
            param.name = "externalServletUrl";
            param.value = bean.getExternalServletUrl();
            def.addInitParam(param);
            
            param = new InitParam();
            param.name = "resourceUrl";
            param.value = bean.getResourceUrl();
            def.addInitParam(param);
            
            
            param = new InitParam();
            param.name = "conversionClass";
            param.value = bean.getConversionClass();
            def.addInitParam(param);
            
            added = true;
        }
        // Marked as changed so that the next saveAll writes this definition into the DOM.
        def.setChanged(true);
        return (added ? def : null);
    }
    
    /**
     * GET and POST are handled the same way.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        doPost(request, response);
    }
    
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        String function = request.getParameter("function");
        
        // The address check comes before the function parameter is read, so a refused caller gets
        // the message page even when no function was given.
        if (!checkAddress(request)) {
            RequestDispatcher disp = getServletContext().getRequestDispatcher(MSG_PAGE);
            request.setAttribute(MSG_KEY,"Unauthorized!");
            disp.forward(request,response);
        } else  if (function != null && !"".equals(function)) {
            // Function names are compared ignoring case; for example, "LIST" and "list" both reach
            // doList.
            if (function.equalsIgnoreCase("edit")) {
                doEdit(request,response);
            } else if (function.equalsIgnoreCase("list")) {
                doList(request,response);
            } else if (function.equalsIgnoreCase("save")) {
                doSave(request,response);
            } else if (function.equalsIgnoreCase("saveAll")) {
                doSaveAllChanges(request,response);
            } else {
                RequestDispatcher disp = getServletContext().getRequestDispatcher(MSG_PAGE);
                request.setAttribute(MSG_KEY,"Function \""+function+"\" is not supported!");
                disp.forward(request,response);
            }
        } else {
            // A missing or empty function parameter ends the request with an exception rather than
            // the message page.
            throw new ServletException("Parameter \"function\" not supplied!");
        }
        
    }
    
    /**
     * Puts a ServiceBean for the named servlet into the request as "service" and shows the edit
     * page; a missing name gives a blank NEW bean.
     */
    private void doEdit(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        String name =  request.getParameter("name");
        ServiceBean bean = getServiceBeanFromName(name);
        request.setAttribute("service",bean);
        RequestDispatcher disp = getServletContext().getRequestDispatcher("/admin/edit.jsp");
        disp.forward(request,response);
    }
    
    /**
     * No name gives operation NEW. Any other name gives EDIT, even an unknown one, in which case
     * only the name is set and a later save reports it as missing. For a known name, each field is
     * copied only when the matching init parameter exists, and the server URL is taken from the
     * definition's URL pattern.
     */
    public ServiceBean getServiceBeanFromName(String name) {
        ServiceBean bean = new ServiceBean();
        if (name == null || name.equals("")) {
            bean.setOperation("NEW");
        } else {
            ServletDef def = (ServletDef)dbmapServlets.get(name);
            bean.setServletName(name);
            if (def != null) {
                Map params = def.getInitParams();
                InitParam param = (InitParam)params.get("project_url");
                if (param != null) {
                    bean.setProjectUrl(param.value);
                }
                param = (InitParam)params.get("project_name");
                if (param != null) {
                    bean.setProjectName(param.value);
                }
                param = (InitParam)params.get("project_description");
                if (param != null) {
                    bean.setProjectDescription(param.value);
                }
                param = (InitParam)params.get("externalServletUrl");
                if (param != null) {
                    bean.setExternalServletUrl(param.value);
                }
                param = (InitParam)params.get("resourceUrl");
                if (param != null) {
                    bean.setResourceUrl(param.value);
                }
                param = (InitParam)params.get("conversionClass");
                if (param != null) {
                    bean.setConversionClass(param.value);
                }
                bean.setServerURL(def.getUrlPattern());
            }
            bean.setOperation("EDIT");
        }
        
        return bean;
    }
    
    private void doSave(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Reads the bean from the "service" request attribute, so that attribute must be set
        // before this runs.
        ServiceBean bean = (ServiceBean)request.getAttribute("service");
        StringBuffer err = new StringBuffer();
        if (bean.getServerURL() == null) {
            bean.setServerURL("/DbMAP_GE_servlet");
        }
        
        // All validation messages are collected into one HTML string, separated by line breaks,
        // before anything is changed.
        if (bean.getServletName() == null) {
            err.append("Invalid servlet name specified!<br>");
        } else if (bean.getServletName().indexOf(' ') != -1) {
            err.append("The servlet name cannot contain spaces!<br>");
        }
        if (bean.getProjectName()==null || bean.getProjectName().trim().equals("")) {
            err.append("Invalid Project Name!<br>");
        }
        if (bean.getProjectDescription()==null || bean.getProjectDescription().trim().equals("")) {
            err.append("Invalid Project Description!<br>");
        }
        if (bean.getProjectUrl()==null || bean.getProjectUrl().trim().equals("")) {
            err.append("Invalid Project URL!<br>");
        }
        
        // On any validation error the edit page is shown again with the messages, and no map is
        // touched.
        if (err.length()>0) {
            RequestDispatcher disp = getServletContext().getRequestDispatcher("/admin/edit.jsp");
            request.setAttribute(MSG_KEY,err.toString());
            disp.forward(request,response);
    
        }else {
            
            String op = bean.getOperation();
            ServletDef def = null;
            boolean returnToList = true;
            // Lookup and change happen under the lock, so two concurrent NEW saves cannot both
            // pass the exists check.
            synchronized(LOCK_MONITOR) {
                def = (ServletDef)dbmapServlets.get(bean.getServletName());
                // TESTCONNECTION loads the project from its URL and asks for its default view,
                // then shows the layer count and extent, or the exception text, on the edit page.
                // Nothing is stored. The lock stays held during these network reads, so other
                // saves and lists wait.
                if (op.equals("TESTCONNECTION")) {
                    returnToList = false;
                    String msg;
                    try {
                        ProjectContent project = new ProjectContent(bean.getProjectUrl());
                        double[] view = project.getDefaultView();
                        msg = "Connection OK: " + project.numOfLayers + " layers, view "
                            + view[0] + ", " + view[1] + " - " + view[2] + ", " + view[3];
                    } catch (Exception ex) {
                        msg = "Connection failed: " + ex;
                    }
                    RequestDispatcher disp = getServletContext().getRequestDispatcher("/admin/edit.jsp");
                    request.setAttribute(MSG_KEY,msg);
                    disp.forward(request,response);
                } else if (op.equals("NEW")) {
                    // NEW refuses a name that is already a map servlet.
                    if (def != null) {
                        err.append("Servlet ").append(bean.getServletName());
                        err.append(" already exists!<br>");
                    }
                    String serverURL = bean.getServerURL();
                    if (serverURL != null) {
                        // The suffix is appended before the URL is checked and stored. For
                        // example, "/maps" becomes "/maps/DbMAP_GE_servlet", and the default set
                        // above becomes "/DbMAP_GE_servlet/DbMAP_GE_servlet".
                        bean.setServerURL(bean.getServerURL() + "/DbMAP_GE_servlet");
                        if (mappingTable.get(bean.getServerURL()) != null) {
                            err.append("URL ").append(bean.getServerURL());
                            err.append(" already mapped to another servlet!<br>");
                        }
                    }
                    if (err.length()>0) {
                        // Restores the URL as entered, without the suffix, so the edit page shows
                        // what was typed.
                        bean.setServerURL(serverURL);
                        RequestDispatcher disp = getServletContext().getRequestDispatcher("/admin/edit.jsp");
                        request.setAttribute(MSG_KEY,err.toString());
                        disp.forward(request,response);
                        return;
                    } else {
                        // The new definition and its URL are registered in memory only; web.xml
                        // changes only on saveAll.
                        def = buildServletDef(bean);
                        if (def != null) {
                            dbmapServlets.put(bean.getServletName(),def);
                            mappingTable.put(bean.getServerURL(),new Object());
                        }
                    }
                } else if (op.equals("EDIT")) {
                    // EDIT requires the servlet to exist already.
                    if (def == null) {
                        err.append("Servlet ").append(bean.getServletName());
                        err.append(" does not exists!<br>");
                    }
                    if (err.length()>0) {
                        RequestDispatcher disp = getServletContext().getRequestDispatcher("/admin/edit.jsp");
                        request.setAttribute(MSG_KEY,err.toString());
                        disp.forward(request,response);
                        return;
                    } else {
                        // Replaces the stored definition with a freshly built one that is marked
                        // as changed; the bean's URL is used as is, without the suffix NEW
                        // appends.
                        ServletDef newDef = buildServletDef(bean);
                        dbmapServlets.put(newDef.getServletName(),newDef);
                    }
                } else if (op.equals("DELETE")) {
                    if (def == null) {
                        err.append("Servlet ").append(bean.getServletName());
                        err.append(" does not exists!<br>");
                    }
                    
                    if (err.length()>0) {
                        RequestDispatcher disp = getServletContext().getRequestDispatcher("/admin/edit.jsp");
                        request.setAttribute(MSG_KEY,err.toString());
                        disp.forward(request,response);
                        return;
                    } else {
                        // DELETE only marks the definition; its elements and map entry are removed
                        // in saveAll.
                        def.setChanged(true);
                        def.setDeleted(true);
                    }
                }
            }
            // Every operation other than TESTCONNECTION that gets this far, unrecognized ones
            // included, ends with a redirect to the list.
            if (returnToList) {
                response.sendRedirect(request.getContextPath()+"/admin/DbMAPManagement?function=list");
            }
        }
    }
    
    /**
     * Applies all marked definitions to the DOM, drops deleted ones from the map, and then writes
     * the whole DOM back to web.xml with indentation and the DOCTYPE identifiers it was read with.
     * All of this happens under the lock.
     */
    private void doSaveAllChanges(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        ArrayList toRemove = new ArrayList();
        synchronized(LOCK_MONITOR) {
            String file;
            Iterator iter = dbmapServlets.keySet().iterator();
            while (iter.hasNext()) {
                ServletDef def = (ServletDef)dbmapServlets.get(iter.next());
                // Deleted definitions have their elements removed; changed ones have them
                // replaced, or inserted when new.
                if (def.isChanged() || def.isDeleted()) {
                    if (def.isDeleted()) {
                        deleteServletDef(def);
                    } else {
                        saveServletDef(def);
                    }
                    // Names are collected and removed after the loop, because removing from the
                    // map while its key iterator is in use would throw
                    // ConcurrentModificationException.
                    if (def.isDeleted()) {
                        toRemove.add(def.getServletName());
                    } else {
                        def.setChanged(false);
                    }
                }
            }
            
            for (int i = 0; i < toRemove.size(); i++) {
                dbmapServlets.remove(toRemove.get(i));
            }
            
            file = getServletContext().getRealPath("/WEB-INF/web.xml");
            Source source = new DOMSource(doc);
            Result result = new StreamResult(file);
            Transformer xformer = null;
            try {
                xformer = TransformerFactory.newInstance().newTransformer();
                xformer.setOutputProperty(OutputKeys.INDENT,"yes");
                xformer.setOutputProperty(OutputKeys.METHOD,"xml");
                // Copying the public and system identifiers keeps the DOCTYPE line in the written
                // file.
                String doctypeId = doc.getDoctype().getPublicId();
                if (doctypeId != null) {
                    xformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC,doctypeId);
                }
                doctypeId = doc.getDoctype().getSystemId();
                if (doctypeId != null) {
                    xformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,doctypeId);
                }
                xformer.transform(source, result);
            } catch(TransformerConfigurationException ex) {
                throw new ServletException(ex);
            } catch(TransformerException ex) {
                throw new ServletException(ex);
            }
        }
        // The redirect is sent after the lock is released, once the file has been written.
        response.sendRedirect(request.getContextPath()+"/admin/DbMAPManagement?function=list");
    } 
    
    /**
     * Removes the servlet element and the first servlet-mapping that names it; either one may be
     * absent.
     */
    private void deleteServletDef(ServletDef def) {
        Node old = getNodeForServlet(def);
        if (old != null) {
            old.getParentNode().removeChild(old);
        }
        old = getNodeForServletMapping(def);
        if (old != null) {
            old.getParentNode().removeChild(old);
        }
    }
    /**
     * Returns true when no servlet element existed and a new one was inserted before the
     * management servlet's entries, and false when an existing element was replaced. The mapping
     * element is then replaced or inserted on its own, and DOM nodes are freshly built by the
     * definition each time.
     */
    private boolean saveServletDef(ServletDef def) {
        boolean ret;
        Node old = getNodeForServlet(def);
        if (old == null) {
            doc.getDocumentElement().insertBefore(def.asNode(doc), servletRef);
            doc.getDocumentElement().insertBefore(def.asMappingNode(doc), servletMappingRef);
            ret = true;
        } else {
            Node parent = old.getParentNode();
            parent.replaceChild(def.asNode(doc), old);
            old = getNodeForServletMapping(def);
            if (old == null) {
                doc.getDocumentElement().insertBefore(def.asMappingNode(doc), servletMappingRef);
            } else {
                parent = old.getParentNode();
                parent.replaceChild(def.asMappingNode(doc), old);
            }
            ret = false;
        }
        return ret;
    }
    
    /**
     * Scans the root element's direct children and returns the first servlet element whose
     * servlet-name text equals the definition's name, or null.
     */
    private Node getNodeForServlet(ServletDef def) {
        NodeList childs = doc.getDocumentElement().getChildNodes();
        for (int i=0; i<childs.getLength(); i++) {
            Node ele = childs.item(i);
            if (ele.getNodeType() == Node.ELEMENT_NODE && ele.getNodeName().equals("servlet")) {
                NodeList tmpChilds = ele.getChildNodes();
                for (int j=0; j<tmpChilds.getLength(); j++) {
                    Node tmp = tmpChilds.item(j);
                    if (tmp.getNodeType() == Node.ELEMENT_NODE && tmp.getNodeName().equals("servlet-name")) {
                        String name = getNodeText(tmp);
                        if (name.equals(def.getServletName())) {
                            return ele;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    private Node getNodeForServletMapping(ServletDef def) {
        return getNodeForServletMapping(def, false);
    }
    
    /**
     * With testUrl false, returns the first servlet-mapping that names the servlet. With testUrl
     * true, that mapping must also have, after the name, a url-pattern equal to the definition's.
     * For example, a mapping with the right name but a different pattern is skipped and the scan
     * moves on; probable is reset for each element.
     */
    private Node getNodeForServletMapping(ServletDef def, boolean testUrl) {
        boolean probable;
        NodeList childs = doc.getDocumentElement().getChildNodes();
        for (int i=0; i<childs.getLength(); i++) {
            Node ele = childs.item(i);
            if (ele.getNodeType() == Node.ELEMENT_NODE) {
                probable = false;
                if (ele.getNodeName().equals("servlet-mapping")) {
                    NodeList tmpChilds = ele.getChildNodes();
                    for (int j=0; j<tmpChilds.getLength(); j++) {
                        Node tmp = tmpChilds.item(j);
                        if (tmp.getNodeType() == Node.ELEMENT_NODE) {
                            if (tmp.getNodeName().equals("servlet-name")) {
                                probable = false;
                                String name = getNodeText(tmp);
                                if (name.equals(def.getServletName())) {
                                    if (!testUrl) {
                                        return ele;
                                    } else {
                                        probable = true;
                                    }
                                }
                            } else if (probable && tmp.getNodeName().equals("url-pattern")) {
                                String urlPattern = getNodeText(tmp);
                                if (urlPattern.equals(def.getUrlPattern())) {
                                    return ele;
                                } else {
                                    probable = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
    
    
    private void doList(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        RequestDispatcher disp = null;
        synchronized(LOCK_MONITOR) {
            // The page gets a copy of dbmapServlets, so it iterates a snapshot after the lock is
            // released; otherServlets is passed as is, since only buildServlets fills it.
            request.setAttribute("servlets",new TreeMap(dbmapServlets));
            request.setAttribute("otherServlets",otherServlets);
            disp = getServletContext().getRequestDispatcher("/admin/servletList.jsp");
        }
        disp.forward(request,response);
    }
    
    /**
     * Accepts the caller when its address is loopback or is assigned to one of this host's network
     * interfaces, so only requests from the machine itself pass. A SocketException counts as a
     * refusal.
     */
    private boolean checkAddress(HttpServletRequest request) throws UnknownHostException {
        String addr = request.getRemoteAddr();
        InetAddress addrToCheck = InetAddress.getByName(addr);
        if (addrToCheck.isLoopbackAddress()) return true;
        
        try {
            if (NetworkInterface.getByInetAddress(addrToCheck) != null) return true;
        } catch (SocketException ex) {
            return false;
        }
        return false;
    }
    
    /**
     * Returns the value of the first child node, which for an element holding only text is that
     * text; an empty element gives null.
     */
    private String getNodeText(Node node) {
        Node tmp = node.getFirstChild();
        if (tmp == null) {
            return null;
        } else {
            return tmp.getNodeValue();
        }
    }
}
