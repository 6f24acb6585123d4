package helper;

/**
 * Holds trip values, such as start, end and last kilometre readings and the payment. The fields
 * default to 0 or null.
 */
public class KimoMeterUtil {
public KimoMeterUtil instance;
public int lastValue;
public int startKM;
public int endKM;
public int als;
public String payment;
public int lastKiloMeter;


public KimoMeterUtil getInstance()
{
	// The cached object is stored on the receiver, so different receivers return different
	// objects.
	if(instance ==null)
	{
		instance = new KimoMeterUtil();
	}
	return instance;
}

}
