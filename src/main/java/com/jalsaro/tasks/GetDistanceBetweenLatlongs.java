package com.jalsaro.tasks;

/**
 * Distance between two points given by latitude, longitude and height
 */
public class GetDistanceBetweenLatlongs
{
	private static final double EARTH_RADIUS_KM = 6371.0;

	/**
	 * Great-circle (haversine) distance between two points, with the height difference taken
	 * into account.
	 *
	 * @param lat1 - latitude of the first point, in degrees
	 * @param lat2 - latitude of the second point, in degrees
	 * @param lon1 - longitude of the first point, in degrees
	 * @param lon2 - longitude of the second point, in degrees
	 * @param el1 - height of the first point, in metres
	 * @param el2 - height of the second point, in metres
	 * @return the distance in kilometres
	 */
	public static double distance(double lat1, double lat2, double lon1, double lon2, double el1, double el2)
	{
		double latDistance = Math.toRadians(lat2 - lat1);
		double lonDistance = Math.toRadians(lon2 - lon1);
		double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double surfaceKm = EARTH_RADIUS_KM * c;

		double heightKm = (el1 - el2) / 1000.0;

		return Math.sqrt(surfaceKm * surfaceKm + heightKm * heightKm);
	}
}
