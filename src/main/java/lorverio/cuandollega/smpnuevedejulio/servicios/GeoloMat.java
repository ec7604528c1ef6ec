package lorverio.cuandollega.smpnuevedejulio.servicios;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Location of the device. On construction it takes the last known location of the network and GPS
 * providers that are on (GPS wins when both have one) and listens for newer fixes until
 * stopUsingGPS. The location permissions must already be granted.
 */
public class GeoloMat implements LocationListener
{
	// Tiempo (ms) y distancia (m) minimos entre actualizaciones
	private static final long MIN_TIEMPO = 1000 * 60;
	private static final float MIN_DISTANCIA = 10;

	private LocationManager locationManager;
	private boolean isGPSEnable = false;
	private boolean canGetLocation = false;
	private double latitud = 0;
	private double longitud = 0;
	private double precision = 0;

	public GeoloMat(Context contexto)
	{
		locationManager = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIEMPO, MIN_DISTANCIA, this);
			fijarUbicacion(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
		}
		if (isGPSEnable) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIEMPO, MIN_DISTANCIA, this);
			fijarUbicacion(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		}
	}

	private void fijarUbicacion(Location ubicacion)
	{
		if (ubicacion != null) {
			canGetLocation = true;
			latitud = ubicacion.getLatitude();
			longitud = ubicacion.getLongitude();
			precision = ubicacion.getAccuracy();
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	/**
	 * 0 while there is no location.
	 */
	public double getLatitude() {
		return latitud;
	}

	public double getLongitude() {
		return longitud;
	}

	/**
	 * Accuracy of the location, in metres.
	 */
	public double getPrecision() {
		return precision;
	}

	public boolean getIsGPSEnable() {
		return isGPSEnable;
	}

	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		fijarUbicacion(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
