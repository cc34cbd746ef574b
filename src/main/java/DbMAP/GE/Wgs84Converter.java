package DbMAP.GE;

/**
 * Interface for classes implementing WGS84 coordinates conversion.
 */
public interface Wgs84Converter {

	/**
	 * Converts from the specific unit of a local coordinate system
	 * to WGS84.
	 * @param coordinates - supplied X,Y pair of coordinates
	 * @return - a double[] object containing reference to the computed
	 * coordinate pair
	 */
	public double[] toWgs84(double[] coordinates);

	/**
	 * Converts from WGS84 to the local coordinate system.
	 * @param coordinates - supplied X,Y pair of coordinates
	 * @return - a double[] object containing reference to the computed
	 * coordinate pair
	 */
	public double[] fromWgs84(double[] coordinates);

}
