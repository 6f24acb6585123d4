/*
 * Turns a distance into a payment text by walking a list of range entries held on one lazily
 * created shared instance; setKimoMeterUtilStringHashMap must fill that list before
 * calculateKiloMeter runs, or the loop throws NullPointerException.
 */
package helper;

import java.util.ArrayList;

public class PaymentUtil
{
	public ArrayList<KimoMeterUtil> kimoMeterUtilStringHashMap;
	public static PaymentUtil instance;

	public static PaymentUtil getInstance()
	{
		if (instance == null)
		{
			instance = new PaymentUtil();
		}
		return instance;
	}

	public void setInstance(PaymentUtil instance)
	{
		PaymentUtil.instance = instance;
	}


	public ArrayList<KimoMeterUtil> getKimoMeterUtilStringHashMap()
	{
		return kimoMeterUtilStringHashMap;
	}

	public void setKimoMeterUtilStringHashMap(ArrayList<KimoMeterUtil> kimoMeterUtilStringHashMap)
	{
		this.kimoMeterUtilStringHashMap = kimoMeterUtilStringHashMap;
	}

	public String calculateKiloMeter(int startKM, int endKM)
	{
		// Distance is endKM minus startKM; entries are tried in list order, the first match
		// returns, and "" comes back if none matches.
		int totalKM = endKM-startKM;
		String s = "";
		for (KimoMeterUtil kimoMeter : kimoMeterUtilStringHashMap)
		{
			int startKilometer = kimoMeter.startKM;
			int endKilometer = kimoMeter.endKM;

			// An open-ended range charges the last value plus a rate per extra kilometer
			if(endKilometer<=0)
			{
				int lastKiloMeter = kimoMeter.lastKiloMeter;
				int remainKiloMeter = totalKM-lastKiloMeter;
				int lastBigValue = kimoMeter.lastValue;
				int als = kimoMeter.als;

				// Example: lastKiloMeter 10, lastValue 50, als 3 and a distance of 14 give
				// (14-10)*3+50 = 62, returned as "62".
				int result = (remainKiloMeter*als)+lastBigValue;
				s =result+"";
				return s;

			}

			// Both bounds are inclusive, so a distance on a shared boundary goes to the earlier
			// entry.
			if(endKilometer >= totalKM && startKilometer <= totalKM){
				s = kimoMeter.payment;
				return s;
			}
		}
		return s;

	}
}
