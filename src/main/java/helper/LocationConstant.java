package helper;

/**
 * A latitude/longitude pair. Both fields stay 0.0 until assigned.
 */
public class LocationConstant {

public double lati;
public double longi;

}
