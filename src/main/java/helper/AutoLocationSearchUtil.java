/*
 * Pairs an address string with its latitude and longitude holder.
 */
package helper;

public class AutoLocationSearchUtil {
public String address;
public LocationConstant location;

}
