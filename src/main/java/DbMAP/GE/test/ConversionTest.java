/*
 * Test converter that shifts coordinates by a fixed offset. fromWgs84 adds offx to x and offy to
 * y, and toWgs84 subtracts them, so each undoes the other. For example, x 10.0 becomes 10.000286.
 * Only the first two array elements are read.
 */
package DbMAP.GE.test;

import DbMAP.GE.Wgs84Converter;

public class ConversionTest implements Wgs84Converter {

    // offset in coordinates
    private static final double offx = 0.000286;
    private static final double offy = 0;
    
    /**
     * @see Wgs84Converter#fromWgs84(double[])
     */
    public double[] fromWgs84(double[] wgs84coords) {        
        return new double[] {wgs84coords[0] + offx, wgs84coords[1] + offy };
    }

    /**
     * @see Wgs84Converter#toWgs84(double[])
     */
    public double[] toWgs84(double[] coords) {
        return new double[] { coords[0] -offx, coords [1] - offy };
    }    

}
