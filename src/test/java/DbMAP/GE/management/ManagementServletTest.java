/*
 * Runs the web application from a temporary copy of src/main/webapp in an embedded Jetty, so each
 * test starts from a fresh web.xml that it may rewrite. The tests drive the management pages over
 * HTTP as a browser would: request sends a GET or a POST, saveForm fills in the edit form, and
 * saveAllAndReload writes web.xml and restarts the context so that saved services start to answer.
 * Saved changes are listed as changed or deleted until saveAll runs. getSavedService starts a
 * MapServerStub for the duration of its call, because the new service asks it for the view.
 */
package DbMAP.GE.management;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Scanner;
import DbMAP.GE.ProjectContentTest;
import com.sun.net.httpserver.HttpServer;
import mapserver.MapServerStub;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The management application in an embedded container, on a temporary copy of src/main/webapp. */
public class ManagementServletTest {

    Server server;
    WebAppContext context;
    /**
     * The copied web.xml, which saveAll rewrites and saveAllWritesWebXml reads back.
     */
    File webXml;
    /**
     * The root URL, with the port Jetty picked.
     */
    String base;

    @Before
    public void startContainer() throws Exception {
        // Each test gets its own copy because saveAll rewrites web.xml in place.
        Path webapp = Files.createTempDirectory("webapp");
        Path source = Paths.get("src/main/webapp");
        // Only regular files are copied, and their parent directories are created as needed.
        Iterator files = Files.walk(source).iterator();
        while (files.hasNext()) {
            Path file = (Path) files.next();
            if (!Files.isDirectory(file)) {
                Path target = webapp.resolve(source.relativize(file).toString());
                Files.createDirectories(target.getParent());
                Files.copy(file, target);
            }
        }
        // Files.copy fails if the build has not placed this DTD under target/dtd; it ends up next
        // to web.xml in WEB-INF.
        Files.copy(Paths.get("target/dtd/javax/servlet/resources/web-app_2_3.dtd"), webapp.resolve("WEB-INF/web-app_2_3.dtd"));
        webXml = webapp.resolve("WEB-INF/web.xml").toFile();
        // Port 0 picks a free port, which is read back from the connector once the server has
        // started.
        server = new Server(new InetSocketAddress("localhost", 0));
        // Annotation scanning is added before JettyWebXmlConfiguration so that annotated classes
        // and JSP initializers are found.
        Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
                AnnotationConfiguration.class.getName());
        context = new WebAppContext(webapp.toString(), "/");
        // Classes on the test classpath, such as the DbMAP classes and ConversionTest, are loaded
        // from the parent loader first.
        context.setParentLoaderPriority(true);
        // Only container jars whose path matches apache-jsp are scanned.
        context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @After
    public void stopContainer() throws Exception {
        server.stop();
    }

    /** GET (form null) or POST of the form; redirects are followed. */
    String request(String path, String form) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
        // setDoOutput turns the request into a POST that carries the form as its body.
        if (form != null) {
            con.setDoOutput(true);
            con.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // A response with code 400 or above has no input stream, so the error page is read
        // instead, which is how failsServiceWithUnknownConversionClass sees the init message.
        InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        // The \A delimiter returns the whole body as one token; an empty body would throw
        // NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** Posts the edit form as a browser does. */
    String saveForm(String operation, String name, String serverURL, String projectName, String projectUrl, String conversionClass)
            throws IOException {
        // saveOp is always NEW here, and only servletName and projectUrl are URL-encoded, so the
        // other values must already be form-safe; A+project, for example, decodes to "A project".
        return request("/admin/save.jsp", "operation=" + operation + "&saveOp=NEW&servletName=" + URLEncoder.encode(name, "UTF-8")
                + "&serverURL=" + serverURL + "&projectName=" + projectName + "&projectDescription=A+project"
                + "&projectUrl=" + URLEncoder.encode(projectUrl, "UTF-8") + "&conversionClass=" + conversionClass);
    }

    String save(String operation, String name, String projectName) throws IOException {
        // The service path is /name, and the project is a file: URL that need not exist, which is
        // enough to save it but makes TESTCONNECTION fail.
        return saveForm(operation, name, "/" + name, projectName, "file:/projects/" + name + ".xml", "");
    }

    /** Saves all changes, and reloads the application as Jetty's scanner does. */
    void saveAllAndReload() throws Exception {
        // saveAll only writes web.xml; the following stop and start make Jetty read it again.
        request("/admin/DbMAPManagement?function=saveAll", null);
        context.stop();
        context.start();
    }

    /** Saves a service of the sample project as a user does, and asks it. */
    String getSavedService(String conversionClass) throws Exception {
        // The map server has to run while the service is requested, since doGet asks it for the
        // view; the finally block stops it even when a step fails.
        HttpServer mapServer = MapServerStub.start(0);
        try {
            saveForm("NEW", "sample", "/sample", "Sample", ProjectContentTest.sampleProjectUrl(mapServer), conversionClass);
            saveAllAndReload();
            return request("/sample/DbMAP_GE_servlet", null);
        } finally {
            mapServer.stop(0);
        }
    }

    @Test
    public void servesSavedServiceAsKml() throws Exception {
        // With the view {10, 20, 14, 25.5}, ConversionTest moves both x values down by 0.000286,
        // which gives east 13.999714 and west 9.999714, while north and south stay 25.5 and 20.0.
        String kml = getSavedService("DbMAP.GE.test.ConversionTest");
        assertTrue(kml, kml.contains("<Document><name>Sample</name><description>A project</description>"));
        assertTrue(kml.contains("<north>25.5</north><south>20.0</south><east>13.999714</east><west>9.999714</west>"));
        // The Folders come in the layer order of the sample project.
        assertTrue(kml.contains("<Folder><name>Parcels</name></Folder><Folder><name>Zones</name></Folder>"));
    }

    @Test
    public void failsServiceWithUnknownConversionClass() throws Exception {
        // init throws for the unknown class, so the request gets the container's error page, in
        // which the apostrophe is escaped.
        String page = getSavedService("no.such.Converter");
        assertTrue(page, page.contains("Conversion class no.such.Converter can&apos;t be loaded"));
        // Only that service fails; the management list still shows it.
        assertTrue(request("/admin/DbMAPManagement?function=list", null).contains("name=sample"));
    }

    @Test
    public void listsServices() throws Exception {
        // Before anything is saved, the list shows the management servlet from web.xml and a link
        // to saveAll.
        String page = request("/admin/DbMAPManagement?function=list", null);
        assertTrue(page, page.contains("<td>managementservlet</td><td>DbMAP.GE.management.ManagementServlet</td>"));
        assertTrue(page.contains("function=saveAll"));
    }

    @Test
    public void savesNewService() throws Exception {
        // The new service is listed at once as changed, with /DbMAP_GE_servlet appended to its
        // path, even though web.xml is written only by saveAll.
        String page = save("NEW", "roads", "Roads");
        assertTrue(page, page.contains("function=edit&name=roads\">roads</a></td>\n<td>/roads/DbMAP_GE_servlet</td>"));
        assertTrue(page.contains("<td>Roads</td>\n<td>file:/projects/roads.xml</td>\n<td>changed</td>"));
    }

    @Test
    public void rejectsInvalidForms() throws Exception {
        // The checks run in this order: empty project name, a space in the name, a name already
        // used (the form then keeps /roads), EDIT of an unknown service, and a path already used
        // by a pending service.
        assertTrue(save("NEW", "roads", "").contains("<p>Invalid Project Name!<br></p>"));
        assertTrue(save("NEW", "my roads", "Roads").contains("The servlet name cannot contain spaces!"));
        // This first save of roads is what makes the next one a duplicate.
        save("NEW", "roads", "Roads");
        String page = save("NEW", "roads", "Roads");
        assertTrue(page, page.contains("Servlet roads already exists!"));
        assertTrue(page.contains("value=\"/roads\""));
        assertTrue(save("EDIT", "rivers", "Rivers").contains("Servlet rivers does not exists!"));
        page = saveForm("NEW", "streets", "/roads", "Streets", "file:/projects/streets.xml", "");
        assertTrue(page, page.contains("URL /roads/DbMAP_GE_servlet already mapped to another servlet!"));
        // After saving and reloading, the same clash is found through the mapping that is now in
        // web.xml.
        saveAllAndReload();
        page = saveForm("NEW", "streets", "/roads", "Streets", "file:/projects/streets.xml", "");
        assertTrue(page, page.contains("URL /roads/DbMAP_GE_servlet already mapped to another servlet!"));
    }

    @Test
    public void editsService() throws Exception {
        save("NEW", "roads", "Roads");
        // The edit page shows the full path and a Save button for EDIT.
        String page = request("/admin/DbMAPManagement?function=edit&name=roads", null);
        assertTrue(page, page.contains("value=\"/roads/DbMAP_GE_servlet\""));
        assertTrue(page.contains("value=\"EDIT\">Save"));
        // The full path is posted back and stays unchanged, without a second suffix.
        page = saveForm("EDIT", "roads", "/roads/DbMAP_GE_servlet", "Streets", "file:/projects/streets.xml", "");
        assertTrue(page, page.contains("<td>/roads/DbMAP_GE_servlet</td>\n<td>Streets</td>\n<td>file:/projects/streets.xml</td>"));
    }

    @Test
    public void saveAllWritesWebXml() throws Exception {
        // rivers is written by the first saveAll and deleted before the second, so it must vanish
        // from web.xml entirely; the saved services come before the management servlet.
        save("NEW", "roads", "Roads");
        save("NEW", "rivers", "Rivers");
        request("/admin/DbMAPManagement?function=saveAll", null);
        // DELETE only marks the entry as deleted until the next saveAll.
        String page = save("DELETE", "rivers", "Rivers");
        assertTrue(page, page.contains("<td>deleted</td>"));
        request("/admin/DbMAPManagement?function=saveAll", null);
        String xml = new String(Files.readAllBytes(webXml.toPath()), "UTF-8");
        // The DOCTYPE has to survive the rewrite.
        assertTrue(xml, xml.contains("<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\""));
        assertTrue(xml.contains("<servlet-name>roads</servlet-name>"));
        assertTrue(xml.contains("<param-value>file:/projects/roads.xml</param-value>"));
        assertTrue(xml.contains("<url-pattern>/roads/DbMAP_GE_servlet</url-pattern>"));
        assertFalse(xml.contains("rivers"));
        assertTrue(xml.indexOf("<servlet-name>roads") < xml.indexOf("<servlet-name>managementservlet"));
    }

    @Test
    public void reportsUnsupportedFunction() throws Exception {
        // A function name that is not handled is reported rather than ignored.
        assertTrue(request("/admin/DbMAPManagement?function=print", null).contains("Function \"print\" is not supported!"));
    }

    @Test
    public void testsConnection() throws Exception {
        // TESTCONNECTION reads the project at once and reports its layer count and view, while the
        // form still offers saving as NEW.
        String page = saveForm("TESTCONNECTION", "roads", "/roads", "Roads", getClass().getResource("/fixed-project.xml").toString(), "");
        assertTrue(page, page.contains("<p>Connection OK: 2 layers, view 1.5, 2.0 - 3.0, 4.5</p>"));
        assertTrue(page.contains("value=\"NEW\">Save"));
        // For a missing project file, the page shows the exception's own text.
        page = save("TESTCONNECTION", "roads", "Roads");
        assertTrue(page, page.contains("<p>Connection failed: java.io.FileNotFoundException: /projects/roads.xml"));
    }
}
