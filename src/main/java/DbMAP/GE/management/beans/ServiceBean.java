/*
 * Carries the fields of one map-service edit form through plain getters and setters, with no
 * checks of its own. Its property names match the form fields that ManagementServletTest posts to
 * save.jsp.
 */
package DbMAP.GE.management.beans;

/**
 * A map service as the edit form shows it. operation is NEW, EDIT, DELETE or TESTCONNECTION.
 */
public class ServiceBean {

    private String operation;
    /**
     * The name the service gets in web.xml; the tests show that names with spaces, or names
     * already in use, are rejected.
     */
    private String servletName;
    /**
     * Posted as a bare path such as /roads, and later listed as /roads/DbMAP_GE_servlet.
     */
    private String serverURL;
    /**
     * Saved as the project_url init parameter, which DbMAP_GE_servlet reads in init.
     */
    private String projectUrl;
    private String projectName;
    private String projectDescription;
    private String externalServletUrl;
    private String resourceUrl;
    /**
     * Saved as the conversionClass init parameter, which the servlet loads by reflection as a
     * Wgs84Converter.
     */
    private String conversionClass;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getServletName() {
        return servletName;
    }

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getProjectUrl() {
        return projectUrl;
    }

    public void setProjectUrl(String projectUrl) {
        this.projectUrl = projectUrl;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectDescription() {
        return projectDescription;
    }

    public void setProjectDescription(String projectDescription) {
        this.projectDescription = projectDescription;
    }

    public String getExternalServletUrl() {
        return externalServletUrl;
    }

    public void setExternalServletUrl(String externalServletUrl) {
        this.externalServletUrl = externalServletUrl;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getConversionClass() {
        return conversionClass;
    }

    public void setConversionClass(String conversionClass) {
        this.conversionClass = conversionClass;
    }
}
