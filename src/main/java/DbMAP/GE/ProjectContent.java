/*
 * Loads a map project description from an XML document at a URL and keeps its server URLs, initial
 * view settings and layer definitions. The constructor reads everything up front. getDefaultView
 * then returns a four-value extent, taken either from the configured fixed coordinates or, once,
 * from the server. It caches that extent in view until setDefaultViewForced replaces it.
 */
package DbMAP.GE;

import DbMAP.LayerParams;
import DbMAP.ViewDef;
import DbMAP.sitDisplist;
import DbMAP.utils.XMLProject;
import DbMAP.utils.sitHttpReader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

public class ProjectContent {
  
  /**
   * Cached extent in the order x1, y1, x2, y2; it stays null until a getDefaultView call succeeds
   * or a forced view is set.
   */
  private double[] view = null;

  ViewDef initialView = new ViewDef();
  
  String defaultServletURL;
  String defaultInfoURL;

  public int numOfLayers;

  /**
   * Capacity is 256 entries; numOfLayers holds the count returned by the layer reader.
   */
  public sitDisplist[] layers = new sitDisplist[256];

  public ProjectContent(String projectUrl) throws IOException, MalformedURLException  {

	XMLProject theXMLproject = new XMLProject(null,null,projectUrl);

    defaultServletURL = theXMLproject.GetFirstNodeText("DbMAP_asj_Project","ServerURL");
    defaultInfoURL = theXMLproject.GetFirstNodeText("DbMAP_asj_Project","InfoURL");

    initialView.loadFromXML(theXMLproject);

    numOfLayers = LayerParams.readLayerDefinitionsFromXML( theXMLproject, layers, defaultServletURL, 0L);
       
  }

  public double[] getDefaultView() throws Exception {
    if (view==null) {
      view = new double[4];
      if (initialView.fixedView) {
    	view[0] = initialView.x1;
    	view[1] = initialView.y1;
    	view[2] = initialView.x2;
    	view[3] = initialView.y2;
      } else {

        // An empty where condition is sent as "*", so the request always carries a value.
        if (initialView.where.equals("")) initialView.where="*";
        // ask the server for the extent of the configured table
        String ext_request = defaultServletURL+"select_extension&logid=0&table="
        +URLEncoder.encode(initialView.table)
        +"&shapefield="+URLEncoder.encode(initialView.shapeField)
        +"&wherecond=" + URLEncoder.encode(initialView.where);
        String CallRet = sitHttpReader.ReadHTTPString(null,null,ext_request);
		// A null reply becomes an empty string, so ProcessError always gets a string.
		if(CallRet==null) CallRet="";
		int LastError = sitHttpReader.ProcessError(CallRet);

		if(LastError==0) {
          view[0] = Double.valueOf(sitHttpReader.GetReturnedVal(CallRet,0)).doubleValue();
          view[1] = Double.valueOf(sitHttpReader.GetReturnedVal(CallRet,1)).doubleValue();
          view[2] = Double.valueOf(sitHttpReader.GetReturnedVal(CallRet,2)).doubleValue();
          view[3] = Double.valueOf(sitHttpReader.GetReturnedVal(CallRet,3)).doubleValue();
        } else {
          // not kept, so that the next call asks again
          view = null;
          throw new IOException("No extent from " + ext_request + ": " + CallRet);
        }



      }
    }
    return view;
  }
  public void setDefaultViewForced(double[] newView) {
    // The first four values are copied into a new array, so later changes to newView leave the
    // cached view untouched; newView must have at least four elements.
    view = new double[4];
    view[0] = newView[0];
    view[1] = newView[1];
    view[2] = newView[2];
    view[3] = newView[3];
  }

}
