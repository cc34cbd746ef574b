/*
 * Checks ProjectContent against two projects: a resource with a fixed view, and the sample
 * project, whose initial view is asked from a MapServerStub HTTP server. A single server is shared
 * by the whole class, started before the first test and stopped after the last. A test that must
 * stop a server starts its own instead. ManagementServletTest also calls sampleProjectUrl to get a
 * project bound to its own server.
 */
package DbMAP.GE;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import DbMAP.GE.test.ConversionTest;
import DbMAP.utils.sitHttpReader;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import mapserver.MapServerStub;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProjectContentTest {

    /**
     * Shared by all tests of the class and passed to sampleProjectUrl.
     */
    static HttpServer mapServer;

    @BeforeClass
    public static void startMapServer() throws Exception {
        // Port 0 lets the system pick a free port, which sampleProjectUrl reads back.
        mapServer = MapServerStub.start(0);
    }

    @AfterClass
    public static void stopMapServer() {
        mapServer.stop(0);
    }

    /** The sample project, pointed at the stand-in map server started by the test. */
    public static String sampleProjectUrl(HttpServer mapServer) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/sample-project.xml")), "UTF-8");
        File file = File.createTempFile("project", ".xml");
        file.deleteOnExit();
        // Each localhost:8090 in the sample file is replaced by the actual port, so every server
        // URL in the copy points at the running server; the copy lives in a temp file that is
        // deleted when the JVM exits.
        Files.write(file.toPath(), text.replace("localhost:8090", "localhost:" + mapServer.getAddress().getPort()).getBytes("UTF-8"));
        return file.toURI().toString();
    }

    @Test
    public void readsFixedViewAndLayers() throws Exception {
        ProjectContent project = new ProjectContent(getClass().getResource("/fixed-project.xml").toString());
        // The first layer names no server and falls back to the default, while the second keeps
        // its own localhost:2 URL.
        assertEquals("http://localhost:1/map?cmd=", project.defaultServletURL);
        assertEquals(2, project.numOfLayers);
        assertEquals("Roads", project.layers[0].name);
        assertEquals("http://localhost:1/map?cmd=", project.layers[0].servletURL);
        assertEquals("http://localhost:2/map?cmd=", project.layers[1].servletURL);
        assertArrayEquals(new double[] {1.5, 2, 3, 4.5}, project.getDefaultView(), 0);
        // After a forced view, getDefaultView returns the forced values.
        project.setDefaultViewForced(new double[] {5, 6, 7, 8});
        assertArrayEquals(new double[] {5, 6, 7, 8}, project.getDefaultView(), 0);
    }

    @Test
    public void asksViewFromMapServer() throws Exception {
        // Parcel 1 spans x 10 to 12 and y 20 to 23, and parcel 2 spans x 11.5 to 14 and y 21 to
        // 25.5, so the box is min 10, 20 and max 14, 25.5.
        ProjectContent project = new ProjectContent(sampleProjectUrl(mapServer));
        assertEquals(2, project.numOfLayers);
        // the where condition zone = 'A' leaves out the rows of zone B
        assertArrayEquals(new double[] {10, 20, 14, 25.5}, project.getDefaultView(), 0);
    }

    @Test
    public void reportsFailedExtentRequestAndAsksAgain() throws Exception {
        // This server only reserves a port; it is stopped after the project is built, so the next
        // view request fails.
        HttpServer stopped = MapServerStub.start(0);
        ProjectContent project = new ProjectContent(sampleProjectUrl(stopped));
        stopped.stop(0);
        try {
            project.getDefaultView();
            fail("no error for an unreachable map server");
        } catch (IOException ex) {
            // The error message has to name the select_extension command that failed.
            assertTrue(ex.getMessage(), ex.getMessage().contains("select_extension"));
        }
        // The restarted server listens on the same port, and the next call gets the box, so a
        // failed lookup is not kept as the view.
        HttpServer restarted = MapServerStub.start(stopped.getAddress().getPort());
        try {
            assertArrayEquals(new double[] {10, 20, 14, 25.5}, project.getDefaultView(), 0);
        } finally {
            restarted.stop(0);
        }
    }

    @Test
    public void mapServerReportsUnknownTable() {
        // wherecond=* adds no WHERE clause, and the unknown table makes the server answer with
        // code 2, which ProcessError parses.
        String url = "http://localhost:" + mapServer.getAddress().getPort()
                + "/map?cmd=select_extension&logid=0&table=nosuch&shapefield=shape&wherecond=*";
        assertEquals(2, sitHttpReader.ProcessError(sitHttpReader.ReadHTTPString(null, null, url)));
    }

    @Test
    public void convertsToAndFromWgs84() {
        Wgs84Converter converter = new ConversionTest();
        // At this point ConversionTest shifts x by 0.000286 and leaves y alone; toWgs84 has to
        // undo the shift within 1e-9.
        double[] local = converter.fromWgs84(new double[] {10, 45});
        assertArrayEquals(new double[] {10.000286, 45}, local, 1e-9);
        assertArrayEquals(new double[] {10, 45}, converter.toWgs84(local), 1e-9);
    }
}
