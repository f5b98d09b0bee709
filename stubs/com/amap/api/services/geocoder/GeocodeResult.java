// Stand-in for AMap search (com.amap.api.services.geocoder.GeocodeResult): a geocoding answer.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
