package helper;

/**
 * Only the type of BaseActivity.mLocTracker, which nothing sets; MyLocationTracker does the tracking.
 */
public class LocationTracker {
}
