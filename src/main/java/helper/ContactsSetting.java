/*
 * Keeps a local database of contacts in step with the device address book and with a cloud user
 * directory. The loader methods read the contacts provider and normalise each number by removing
 * spaces and dashes and turning "+" into "00". They then upsert ContactLocal or ContactPhoneBook
 * rows by mark and sweep: rows are flagged isUseless, each row seen in this pass is unflagged, and
 * rows still flagged are deleted. The upload methods send the distinct stored numbers to the
 * user's cloud phone-book object, and a successful save triggers the SyncContacts cloud function.
 * The sync writes the returned users back as connected contacts and chat channels, then refreshes
 * the calling activity and sets up PubNub. Cached helpers and static cursor and context fields are
 * shared by all these calls.
 */
package helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import dal.CyviRoDBHelper;

import entities.Channel;
import entities.Contact;
import entities.ContactLocal;
import entities.ContactPhoneBook;

import interfaces.UpdateListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.hamcrest.Matcher;

import pubnub.PubnubUtil;

public class ContactsSetting {
    /**
     * Filled lazily by getDBHelper and reused by the sync and lookup methods. The first context
     * passed creates it, and later contexts are ignored.
     */
    static CyviRoDBHelper db;
    /**
     * Column list for queries on the Phone content URI. Each cursor row then carries one
     * address-book contact id, its display name and one raw number, in that order.
     */
    @SuppressLint("InlinedApi")
    static final String[] PROJECTIONS = {
            Phone.CONTACT_ID, Contacts.DISPLAY_NAME, Phone.DATA
    };

    /**
     * Separate lazily created cache used by getHelper. It is independent of db, so the two caches
     * can hold different helper instances.
     */
    private static CyviRoDBHelper mDB;
    public static boolean isFirstMainMenu = false;

    public static boolean isFromContactActivityDb = false;

    /**
     * Shared between loadLocalPhoneBookSample or loadLocalPhoneBookUpdate and the batch callable
     * each one builds. The outer method opens it, and the callable walks it and closes it. Each
     * call to either loader replaces it.
     */
    static Cursor cur = null;
    /**
     * Set to the last context given to either Phone-based loader or to uploadAsArraySample.
     */
    static Context context = null;
    ProgressDialog progressDialog;
    static int totalCount;

    // Collects the items of the iterable that the matcher accepts
    public static <T> List<T> filter(Matcher<?> matcher, Iterable<T> iterable) {
        // A LinkedList is used, so appends cost the same however many items match. The result
        // keeps iteration order and any duplicates the iterable yields.
        List<T> collected = new LinkedList<T>();
        // A null iterable gives an empty list without consulting the matcher.
        if (iterable == null) {
            return collected;
        }
        Iterator<T> iterator = iterable.iterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                T item = iterator.next();
                // Each item is tested once. For example, with the items [1, 2, 3] and a matcher
                // accepting values over 1, the result is [2, 3].
                if (matcher.matches(item)) {
                    collected.add(item);
                }
            }
        }
        return collected;
    }

    /**
     * Creates the helper on the first call and returns the same instance afterwards, so the
     * context passed later has no effect.
     */
    private static CyviRoDBHelper getDBHelper(Context context) {
        if (db == null) {
            db = new CyviRoDBHelper(context);
        }
        return db;
    }


    /**
     * Runs the SyncContacts cloud function for the current user. For each user it returns, the
     * method links or creates local contacts with that number and upserts a Channel keyed by the
     * user's object id. It then refreshes the activity and starts PubNub. Unlike callSyncFunction,
     * it does not touch ContactPhoneBook rows, and it swallows failures from local contact and
     * channel updates.
     */
    public static void callSyncFunctionSample(String listType, final Activity ctx) {
        // Taken before the call so the callback can use the same instance after this method has
        // returned.
        final PubnubUtil pubnub = PubnubUtil.getInstance();
        try {

            HashMap<String, Object> params = new HashMap<String, Object>();
            // With no logged-in user, getCurrentUser gives null and the NullPointerException is
            // swallowed below, so no sync starts.
            if (ParseUser.getCurrentUser().getObjectId() != null) {

                // The cloud function receives only the user's object id. Which users come back is
                // decided server side.
                params.put("userId", ParseUser.getCurrentUser().getObjectId());

                // Returns at once, and the work below runs later in the callback. Exceptions
                // thrown inside the callback are therefore not caught by this method's catch
                // blocks.
                ParseCloud
                        .callFunctionInBackground("SyncContacts", params,
                                new FunctionCallback<ArrayList<ParseObject>>() {
                                    @Override
                                    public void done(ArrayList<ParseObject> objectsA,
                                                     ParseException e) {
                                        if (e == null) {
                                            // Each returned object is a user record. The keys read
                                            // below are contactNumber, profileImage, firstName,
                                            // lastName and userLocation.
                                            for (ParseObject obj : objectsA) {
                                                try {
                                                    QueryBuilder<ContactLocal, Integer> imageQb = getDBHelper(ctx)
                                                            .getContactLocalIntDataDao().queryBuilder();
                                                    List<ContactLocal> ContS;

                                                        // The read lock guards only the query. The inserts
                                                        // and updates below take the write lock separately,
                                                        // so other threads may write in between.
                                                        getDBHelper(ctx).readLock();
                                                        // Local rows are matched on the formatted number
                                                        // against the cloud contactNumber as stored on the
                                                        // server, with no normalisation here.
                                                        ContS = imageQb.where().eq("mFormatedNumber", obj.getString("contactNumber")).query();
                                                        getDBHelper(ctx).readUnlock();
                                                        // With no local row for that number, a connected
                                                        // contact is created. For example, a returned number
                                                        // "00491511234" becomes a row whose first name,
                                                        // number and formatted number are all "00491511234"
                                                        // and whose last name is empty.
                                                        if (ContS.size() == 0) {
                                                            ContactLocal contact = new ContactLocal();
                                                            contact.setFirstName(obj
                                                                    .getString("contactNumber"));
                                                            contact.setLastName("");
                                                            contact.setContactNumber(obj.getString("contactNumber"));
                                                            contact.setFormatedNumber(obj.getString("contactNumber"));
                                                            if (obj.containsKey("profileImage")) {
                                                                ParseFile pf = obj
                                                                        .getParseFile("profileImage");
                                                                contact.setImageUrl(pf.getUrl());
                                                                contact.setImageName(pf.getName());
                                                            }
                                                            // Stores the cloud object id, which is the key
                                                            // getContactByUserId searches on.
                                                            contact.setUserId(obj.getObjectId());
                                                            contact.setConnected(true);
                                                            contact.setMustBeAdded(true);
                                                                getDBHelper(ctx).writeLock();
                                                                getDBHelper(ctx).getContactLocalIntDataDao()
                                                                        .create(contact);
                                                                getDBHelper(ctx).writeUnlock();
                                                        } else {
                                                            // Several local rows can share one formatted number,
                                                            // and every one of them is linked to the same cloud
                                                            // user.
                                                            for (ContactLocal cont : ContS) {
                                                                cont.setUserId(obj.getObjectId());
                                                                cont.setConnected(true);
                                                                if (obj.containsKey("profileImage")) {
                                                                    // setImageNameUri records both the image name and
                                                                    // the URL. It runs only when the key exists, because
                                                                    // a missing file would make the helper throw.
                                                                    setImageNameUri(obj, cont);
                                                                    ParseFile pf = obj.getParseFile("profileImage");
                                                                    cont.setImageUrl(pf.getUrl());
                                                                }
                                                                getDBHelper(ctx).writeLock();
                                                                // Any exception from the update is swallowed, and
                                                                // the finally block always releases the write lock,
                                                                // so one failed row does not block later writers.
                                                                try {
                                                                    getDBHelper(ctx).getContactLocalIntDataDao()
                                                                            .update(cont);

                                                                } catch (NullPointerException ex) {

                                                                } catch (RuntimeException ex) {

                                                                } catch (Exception ex) {

                                                                } finally {
                                                                    getDBHelper(ctx).writeUnlock();
                                                                }
                                                            }
                                                        }


                                                    Channel channel;
                                                    QueryBuilder<Channel, Integer> channelQB;
                                                    channelQB = getDBHelper(ctx).getChannelIntDataDao()
                                                            .queryBuilder();
                                                    boolean isNew = false;
                                                        getDBHelper(ctx).readLock();
                                                        // Channels are keyed by the cloud object id, the
                                                        // same value stored as the channel id further down,
                                                        // so a second sync finds the row the first one
                                                        // created.
                                                        channel = channelQB.where()
                                                                .eq("Id", obj.getObjectId()).queryForFirst();
                                                        getDBHelper(ctx).readUnlock();
                                                        if (channel == null) {
                                                            isNew = true;
                                                            channel = new Channel();
                                                            // The channel name is computed only when the channel
                                                            // is created, from the current user id and the other
                                                            // user's id. An existing channel keeps its stored
                                                            // name.
                                                            channel.setChannelName(Utils.getUniqueChannel(
                                                                    ParseUser.getCurrentUser().getObjectId(),
                                                                    obj.getObjectId()));
                                                        }

                                                        // Each field is overwritten only when the cloud
                                                        // object carries that key, so missing keys keep the
                                                        // values already stored on an existing channel.
                                                        if (obj.containsKey("firstName")) {
                                                            channel.setFirstName(obj.getString("firstName"));
                                                        }
                                                        if (obj.containsKey("contactNumber")) {
                                                            channel.setContactNumber(obj
                                                                    .getString("contactNumber"));
                                                        }
                                                        if (obj.containsKey("lastName")) {
                                                            channel.setLastName(obj.getString("lastName"));
                                                        }

                                                        // Contact resetting
                                                        QueryBuilder<ContactPhoneBook, Integer> query = getDBHelper(
                                                                ctx)
                                                                .getContactPhoneBookIntDataDao()
                                                                .queryBuilder();
                                                        Contact contact = null;
                                                        getDBHelper(ctx).readLock();
                                                        // When the cloud number matches an address-book
                                                        // entry, the names from the address book win over
                                                        // the cloud names.
                                                        contact = query.where().eq("mFormatedNumber", channel.getContactNumber()).queryForFirst();
                                                        getDBHelper(ctx).readUnlock();
                                                        if (contact != null) {
                                                            // Both names are cleared first. If a getter throws,
                                                            // that name stays empty rather than keeping the
                                                            // cloud value.
                                                            channel.setFirstName("");
                                                            channel.setLastName("");
                                                            try {
                                                                channel.setLastName(contact
                                                                        .getLastName());
                                                            } catch (Exception io) {

                                                            }
                                                            try {
                                                                channel.setFirstName(contact
                                                                        .getFirstName());
                                                            } catch (Exception io) {

                                                            }
                                                        }

                                                        channel.setId(obj.getObjectId());
                                                        // getParseFile gives null when the key is absent.
                                                        // The exception from getUrl is then caught and the
                                                        // image is cleared, so a user without a picture has
                                                        // none locally.
                                                        ParseFile pf = obj.getParseFile("profileImage");
                                                        try {
                                                            channel.setProfileImage(pf.getUrl());
                                                        } catch (Exception ioio) {
                                                            channel.setProfileImage(null);
                                                        }
                                                        try {
                                                            // A missing userLocation makes getParseGeoPoint
                                                            // return null. The exception leaves the coordinates
                                                            // as they were: the previous values for an existing
                                                            // channel, the defaults for a new one.
                                                            channel.setLocationLat(obj.getParseGeoPoint(
                                                                    "userLocation").getLatitude());
                                                            channel.setLocationLong(obj.getParseGeoPoint(
                                                                    "userLocation").getLongitude());
                                                        } catch (Exception ex) {

                                                        }

                                                        getDBHelper(ctx).writeLock();
                                                        try {
                                                        // isNew was decided by the lookup above. Creating an
                                                        // existing id, or updating a missing one, is avoided
                                                        // this way.
                                                        if (isNew) {
                                                            getDBHelper(ctx).getChannelIntDataDao()
                                                                    .create(channel);
                                                        } else {
                                                            try {
                                                                getDBHelper(ctx).getChannelIntDataDao()
                                                                        .update(channel);
                                                            } catch (NullPointerException | IllegalArgumentException ex) {
                                                                // An update failure only skips the rest of this
                                                                // object's loop body, which is empty at this point.
                                                                // The finally still releases the write lock.
                                                                continue;
                                                            } catch (RuntimeException ex) {
                                                                continue;
                                                            } catch (Exception ex) {
                                                                continue;
                                                            }
                                                        }
                                                        } finally {
                                                            getDBHelper(ctx).writeUnlock();
                                                        }
                                                    } catch (SQLException y) {
                                                        // A SQLException from any query for this object
                                                        // abandons only that object, and the loop moves on
                                                        // to the next one.
                                                        y.printStackTrace();
                                                    }
                                                }
                                                // The UI is refreshed only while the activity is
                                                // still alive. PubNub is initialised for any
                                                // screen that ran the sync, even one that is
                                                // finishing.
                                                if (ctx != null && ctx instanceof UpdateListener) {
                                                    if(!ctx.isFinishing()) {
                                                        ((UpdateListener) ctx).onRefresh();
                                                    }
                                                }
                                                // Runs once after all objects are processed, even
                                                // when the list was empty.
                                                pubnub.initialize(ctx);
                                                pubnub.initializeAll();
                                            } else {
                                                // On failure nothing is stored, and neither the
                                                // refresh nor the PubNub setup happens.
                                                int code = e.getCode();
                                                switch (code) {
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                });
            }
        } catch (NullPointerException ex) {

        } catch(IllegalArgumentException ex) {

        }catch (Exception ex) {

        }
    }

    /**
     * Same flow as callSyncFunctionSample, with two differences. It also marks matching
     * ContactPhoneBook rows as connected and gives them the user's image. And it releases the
     * first read lock in a finally block.
     */
    public static void callSyncFunction(String listType, final Activity ctx) {
        final PubnubUtil pubnub = PubnubUtil.getInstance();
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (ParseUser.getCurrentUser().getObjectId() != null) {

                params.put("userId", ParseUser.getCurrentUser().getObjectId());

                ParseCloud.callFunctionInBackground("SyncContacts", params, new FunctionCallback<ArrayList<ParseObject>>() {
                    @Override
                    public void done(ArrayList<ParseObject> objectsA,
                                     ParseException e) {
                        if (e == null) {
                            // The object is final only so it can be captured; the body runs
                            // synchronously inside the callback.
                            for (final ParseObject obj : objectsA) {
                                try {
                                    QueryBuilder<ContactLocal, Integer> imageQb = getDBHelper(ctx)
                                            .getContactLocalIntDataDao()
                                            .queryBuilder();
                                    List<ContactLocal> ContS;
                                    getDBHelper(ctx).readLock();
                                    // The finally block releases the read lock even when the query
                                    // throws, so the SQLException caught below cannot leave it
                                    // held.
                                    try {
                                        ContS = imageQb.where().eq("mFormatedNumber", obj.getString("contactNumber")).query();
                                    } finally {
                                        getDBHelper(ctx).readUnlock();
                                    }
                                    if (ContS.size() == 0) {
                                        ContactLocal contact = new ContactLocal();
                                        contact.setFirstName(obj
                                                .getString("contactNumber"));
                                        contact.setLastName("");
                                        contact.setContactNumber(obj.getString("contactNumber"));
                                        contact.setFormatedNumber(obj.getString("contactNumber"));
                                        if (obj.containsKey("profileImage")) {
                                            ParseFile pf = obj
                                                    .getParseFile("profileImage");
                                            contact.setImageUrl(pf.getUrl());
                                            contact.setImageName(pf.getName());
                                        }
                                        contact.setUserId(obj.getObjectId());
                                        contact.setConnected(true);
                                        contact.setMustBeAdded(true);
                                        getDBHelper(ctx).writeLock();
                                        getDBHelper(ctx).getContactLocalIntDataDao().create(contact);
                                        getDBHelper(ctx).writeUnlock();
                                    } else {
                                        // Each local row sharing the number is linked to the cloud
                                        // user and, if the user has a picture, gets the image.
                                        for (ContactLocal cont : ContS) {
                                            cont.setUserId(obj.getObjectId());
                                            cont.setConnected(true);
                                            if (obj.containsKey("profileImage")) {
                                                setImageNameUri(obj, cont);
                                                ParseFile pf = obj.getParseFile("profileImage");
                                                cont.setImageUrl(pf.getUrl());
                                            }

                                            getDBHelper(ctx).writeLock();
                                            getDBHelper(ctx).getContactLocalIntDataDao().update(cont);
                                            getDBHelper(ctx).writeUnlock();
                                        }

                                    }
                                    List<ContactPhoneBook> phoneCs;
                                    getDBHelper(ctx).readLock();
                                    // Phone-book rows, built by loadCompletePhoneBook, are matched
                                    // on the same raw contactNumber. Each match becomes connected
                                    // and is linked to the cloud user id.
                                    phoneCs = getDBHelper(ctx)
                                            .getContactPhoneBookIntDataDao()
                                            .queryBuilder().where()
                                            .eq("mFormatedNumber", obj.getString("contactNumber")).query();
                                    getDBHelper(ctx).readUnlock();
                                    if (phoneCs.size() > 0) {
                                        for (ContactPhoneBook con : phoneCs) {

                                            con.setUserId(obj.getObjectId());
                                            con.setConnected(true);
                                            if (obj.containsKey("profileImage")) {
                                                // Only the image name and URL are copied; the
                                                // phone-book names are left as the address book set
                                                // them.
                                                setImageNameUri(obj, con);
                                            }
                                            getDBHelper(ctx).writeLock();
                                            getDBHelper(ctx).getContactPhoneBookIntDataDao().update(con);
                                            getDBHelper(ctx).writeUnlock();
                                        }

                                    }

                                    Channel channel;
                                    QueryBuilder<Channel, Integer> channelQB;
                                    // From here on the channel is upserted the same way as in
                                    // callSyncFunctionSample.
                                    channelQB = getDBHelper(ctx).getChannelIntDataDao().queryBuilder();
                                    boolean isNew = false;
                                    getDBHelper(ctx).readLock();
                                    channel = channelQB.where().eq("Id", obj.getObjectId()).queryForFirst();
                                    getDBHelper(ctx).readUnlock();
                                    if (channel == null) {
                                        isNew = true;
                                        channel = new Channel();
                                        channel.setChannelName(Utils.getUniqueChannel(ParseUser.getCurrentUser().getObjectId(), obj.getObjectId()));
                                    }

                                    if (obj.containsKey("firstName")) {
                                        channel.setFirstName(obj.getString("firstName"));
                                    }
                                    if (obj.containsKey("contactNumber")) {
                                        channel.setContactNumber(obj
                                                .getString("contactNumber"));
                                    }
                                    if (obj.containsKey("lastName")) {
                                        channel.setLastName(obj.getString("lastName"));
                                    }

                                    // Contact resetting
                                    QueryBuilder<ContactPhoneBook, Integer> query = getDBHelper(
                                            ctx)
                                            .getContactPhoneBookIntDataDao()
                                            .queryBuilder();
                                    ContactPhoneBook contact;
                                    getDBHelper(ctx).readLock();
                                    // Uses the number just stored on the channel. For an existing
                                    // channel that lacks a cloud contactNumber, this is the number
                                    // saved by an earlier sync.
                                    contact = query.where()
                                            .eq("mFormatedNumber",
                                                    channel.getContactNumber())
                                            .queryForFirst();
                                    getDBHelper(ctx).readUnlock();
                                    if (contact != null) {
                                        channel.setFirstName("");
                                        channel.setLastName("");
                                        try {
                                            channel.setLastName(contact.getLastName());
                                        } catch (Exception io) {

                                        }
                                        try {
                                            channel.setFirstName(contact.getFirstName());
                                        } catch (Exception io) {

                                        }
                                    }

                                    channel.setId(obj.getObjectId());
                                    // A missing profile image clears the channel image through the
                                    // catch below.
                                    ParseFile pf = obj.getParseFile("profileImage");
                                    try {
                                        channel.setProfileImage(pf.getUrl());
                                    } catch (Exception ioio) {
                                        channel.setProfileImage(null);
                                    }
                                    try {
                                        channel.setLocationLat(obj.getParseGeoPoint(
                                                "userLocation").getLatitude());
                                        channel.setLocationLong(obj.getParseGeoPoint(
                                                "userLocation").getLongitude());
                                    } catch (Exception ex) {

                                    }

                                    getDBHelper(ctx).writeLock();
                                    try {
                                        // Unlike the sample variant, channel update failures here
                                        // are not swallowed inside the block. Only the finally
                                        // releases the write lock.
                                        if (isNew) {
                                            getDBHelper(ctx).getChannelIntDataDao().create(channel);
                                        } else {
                                            getDBHelper(ctx).getChannelIntDataDao().update(channel);
                                        }
                                    } finally {
                                        getDBHelper(ctx).writeUnlock();
                                    }
                                } catch (SQLException e2) {
                                    e2.printStackTrace();
                                }
                            }
                            // The refresh is skipped for a finishing activity, but PubNub is still
                            // initialised for any screen that ran the sync.
                            if(ctx != null && ctx instanceof UpdateListener){
                                if(!ctx.isFinishing()){
                                    ((UpdateListener) ctx).onRefresh();
                                }
                            }
                            pubnub.initialize(ctx);
                            pubnub.initializeAll();

                        } else {
                            // Any error code ends the callback without storing anything or
                            // starting PubNub.
                            int code = e.getCode();
                            switch (code) {
                                default:
                                    break;
                            }
                        }
                    }
                });
            }
        } catch (NullPointerException ex) {

        }catch(IllegalArgumentException ex) {

        } catch (Exception ex) {

        }
    }

    /**
     * Rebuilds ContactLocal from the address book using only international numbers, meaning those
     * starting with "+" or "00". Every ContactLocal row is flagged first, including rows created
     * by a sync, and any row not seen again is deleted at the end. All failures are printed and
     * swallowed.
     */
    public static void loadLocalPhoneBook(Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            // The selection is just the column name, so SQLite uses its value as the condition and
            // returns only contacts whose HAS_PHONE_NUMBER is nonzero.
            final String selection = Contacts.HAS_PHONE_NUMBER;
            Cursor cur = cr.query(Contacts.CONTENT_URI, new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, selection, null,
                    Contacts.DISPLAY_NAME + " ASC");
            // With zero contacts nothing is flagged or deleted, so stored rows survive an empty
            // address book. A null cursor throws here and is swallowed below.
            if (cur.getCount() > 0) {
                // A helper local to this call, shadowing the static db field rather than filling
                // it.
                CyviRoDBHelper db = new CyviRoDBHelper(context);
                final RuntimeExceptionDao<ContactLocal, ?> contactDAO = db.getContactLocalIntDataDao();

                UpdateBuilder<ContactLocal, ?> uB = contactDAO.updateBuilder();
                try {
                    try {
                        // The update builder has no where clause, so every row is flagged before
                        // the scan.
                        uB.updateColumnValue("isUseless", true);
                        uB.update();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } finally {
                }

                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(Contacts._ID));
                    String displayName = cur.getString(cur
                            .getColumnIndex(Contacts.DISPLAY_NAME));
                    // One extra query per contact fetches all of that contact's numbers.
                    Cursor pCur = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
                            + " = ?", new String[]{
                            id
                    }, null);
                    while (pCur.moveToNext()) {
                        String number = pCur.getString(pCur.getColumnIndex(Phone.DATA));
                        // Local numbers are skipped. For example, "0151 234" is not stored, and a
                        // row holding it from earlier is swept at the end.
                        if (number.startsWith("+") || number.startsWith("00")) {
                            // For example, "+49 151-234 5" loses its whitespace to give
                            // "+49151-2345", then "+" becomes "00" to give "0049151-2345", then
                            // the dash goes to give "00491512345".
                            String formatedNo = number.replaceAll("\\s+", "");
                            // replace swaps every "+" in the string, not only a leading one.
                            formatedNo = formatedNo.replace("+", "00");
                            formatedNo = formatedNo.replace("-", "");
                            formatedNo = formatedNo.trim();
                            try {
                                QueryBuilder<ContactLocal, ?> query = contactDAO
                                        .queryBuilder();
                                query.where().eq("mFormatedNumber", formatedNo);
                                // The lookup is by formatted number only, so the first stored row
                                // with that number is reused.
                                ContactLocal contact = query.queryForFirst();
                                boolean isNew = false;
                                if (contact == null) {
                                    isNew = true;
                                    contact = new ContactLocal();
                                    contact.setAddedConnected(true, false);
                                }
                                // An existing number is kept. Only an empty number is filled, with
                                // the raw number, the display name as both names, and the
                                // formatted number.
                                if (contact.getContactNumber() == null
                                        || contact.getContactNumber().length() == 0) {
                                    contact.setContFirstLastNo(number, displayName, displayName,
                                            formatedNo.trim());
                                }

                                // Clearing the flag is what protects this row from the sweep
                                // below.
                                contact.setUseless(false);

                                if (isNew) {
                                    contactDAO.create(contact);
                                } else {
                                    contactDAO.update(contact);
                                }

                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            } catch (RuntimeException ex) {
                                ex.printStackTrace();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // Each per-contact cursor is closed before the next contact is read.
                    pCur.close();


                }
                try {
                    // The sweep removes every row that was flagged at the start and not seen in
                    // this scan.
                    DeleteBuilder<ContactLocal, ?> delB = contactDAO.deleteBuilder();
                    delB.where().eq("isUseless", true);
                    delB.delete();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            cur.close();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queries the generic Data table restricted to the phone mimetype. The result has one row per
     * number with the contact id, display name and number, sorted by name.
     */
    private static Cursor getContactCursor(Context context) {
        final String[] projection = new String[]{Phone.CONTACT_ID,
                Contacts.DISPLAY_NAME, Phone.NUMBER};

        // The mimetype is bound as a parameter rather than joined into the selection text.
        final String[] selectionArgs = new String[]{Phone.CONTENT_ITEM_TYPE};

        final Uri uri = ContactsContract.Data.CONTENT_URI;

        return context.getContentResolver().query(uri, projection,
                "mimetype=?", selectionArgs,
                Contacts.DISPLAY_NAME + " ASC");
    }

    /**
     * Reads Phone rows directly, one row per number, and matches stored contacts by mUserId or
     * formatted number. The
     * mark, upsert and sweep steps all run inside one batch. Failures are swallowed by the final
     * catch.
     */
    public static void loadLocalPhoneBookSample(Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            final String selection = Contacts.HAS_PHONE_NUMBER;
            // Each row of the Phone URI is a single number, so no per-contact second query is
            // needed. The cursor is kept in the static field for the callable to read.
            cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTIONS, selection, null,
                    Contacts.DISPLAY_NAME + " ASC");
            ContactsSetting.context = context;
            if (cur.getCount() > 0) {
                final CyviRoDBHelper db = new CyviRoDBHelper(context);
                final RuntimeExceptionDao<ContactLocal, ?> contactDAO = db.getContactLocalIntDataDao();
                // callBatchTasks runs the callable as one OrmLite batch, so the flagging, upserts
                // and sweep are applied together.
                contactDAO.callBatchTasks(new Callable<Object>() {

                    @Override
                    public Object call() throws Exception {

                        // This builder has no where clause, so every ContactLocal row is flagged.
                        UpdateBuilder<ContactLocal, ?> uB = contactDAO.updateBuilder();
                        try {
                            try {
                                uB.updateColumnValue("isUseless", true);
                                uB.update();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        } finally {
                        }

                        while (ContactsSetting.cur.moveToNext()) {

                            String id = ContactsSetting.cur.getString(ContactsSetting.cur
                                    .getColumnIndex(Phone.CONTACT_ID));
                            String displayName = ContactsSetting.cur.getString(ContactsSetting.cur
                                    .getColumnIndex(Contacts.DISPLAY_NAME));
                            String number = ContactsSetting.cur.getString(ContactsSetting.cur
                                    .getColumnIndex(Phone.DATA));
                            // There is no "+" or "00" filter here, so local numbers are kept too.
                            // For example, "0151 234-5" becomes "01512345".
                            String formatedNo = number.replaceAll("\\s+", "");
                            formatedNo = formatedNo.replace("+", "00");
                            formatedNo = formatedNo.replace("-", "");
                            formatedNo = formatedNo.trim();
                            try {
                                QueryBuilder<ContactLocal, ?> query = contactDAO.queryBuilder();
                                // The lookup is by address-book contact id, which this loader
                                // stores in mUserId, or by number, so a row whose mUserId a sync
                                // replaced is still found. A contact with several numbers
                                // therefore matches the same stored row for each of them.
                                query.where().eq("mUserId", id).or().eq("mFormatedNumber", formatedNo);
                                ContactLocal contact = query.queryForFirst();
                                boolean isNew = false;
                                if (contact == null) {
                                    isNew = true;
                                    contact = new ContactLocal();
                                    // The display name fills both name fields. A null display name
                                    // throws here, and that number is skipped and left flagged.
                                    contact.setFirstName(displayName.trim());
                                    contact.setLastName(displayName.trim());
                                    contact.setContactNumber(formatedNo);
                                    contact.setFormatedNumber(formatedNo);
                                    contact.setAddedConnected(true, false);
                                    // The address-book contact id goes into mUserId, the same
                                    // column a sync later fills with a cloud object id.
                                    contact.setUserId(id);
                                    contact.setConnected(false);
                                }
                                if (contact.getContactNumber() == null
                                        || contact.getContactNumber().length() == 0) {
                                    // Here the raw number is used for both the number and the
                                    // formatted number, unlike loadLocalPhoneBook.
                                    contact.setContFirstLastNo(number, displayName, displayName,
                                            number);
                                }
                                // Unflagging protects the row from the sweep, even when it was
                                // found through mUserId rather than through its number.
                                contact.setUseless(false);

                                if (isNew) {
                                    contactDAO.create(contact);
                                } else {

                                    contactDAO.update(contact);

                                }

                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            } catch (RuntimeException ex) {
                                ex.printStackTrace();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        cur.close();
                        try {
                            // Deletes rows that were not reached by any number in this pass.
                            DeleteBuilder<ContactLocal, ?> delB = contactDAO.deleteBuilder();
                            delB.where().eq("isUseless", true);
                            delB.delete();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        int totalCount = ContactsSetting.totalCount;
                        cur.close();

                        return contactDAO;
                    }
                });
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Adds a where clause to the given builder and flags only rows not already flagged. The result
     * is that every row ends up flagged. The builder should be fresh, because its where clause is
     * replaced here.
     */
    public static void updateUselessColumnValue(
            UpdateBuilder<ContactLocal, ?> uB) {
        try {
            uB.where().eq("isUseless", false);
            uB.updateColumnValue("isUseless", true);
            uB.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like loadLocalPhoneBookSample, but matches stored rows by formatted number only, and
     * refreshes the names and numbers of existing rows from the address book on every run.
     * Flagging goes through updateUselessColumnValue.
     */
    public static void loadLocalPhoneBookUpdate(Context context) {
        try {

            ContentResolver cr = context.getContentResolver();
            final String selection = Contacts.HAS_PHONE_NUMBER;
            cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTIONS, selection, null,
                    Contacts.DISPLAY_NAME + " ASC");
            ContactsSetting.context = context;
            if (cur.getCount() > 0) {
                final CyviRoDBHelper db = new CyviRoDBHelper(context);
                final RuntimeExceptionDao<ContactLocal, ?> contactDAO = db.getContactLocalIntDataDao();
                contactDAO.callBatchTasks(new Callable<Object>() {

                    @Override
                    public Object call() throws Exception {

                        UpdateBuilder<ContactLocal, ?> uB = contactDAO.updateBuilder();
                        updateUselessColumnValue(uB);

                        // All cursor rows are read inside the batch started above.
                        while (cur.moveToNext()) {

                            String id = cur.getString(cur
                                    .getColumnIndex(Phone.CONTACT_ID));
                            String displayName = cur.getString(cur
                                    .getColumnIndex(Contacts.DISPLAY_NAME));
                            String number = cur.getString(cur
                                    .getColumnIndex(Phone.DATA));
                            String formatedNo = number.replaceAll("\\s+", "");
                            formatedNo = formatedNo.replace("+", "00");
                            formatedNo = formatedNo.replace("-", "");
                            formatedNo = formatedNo.trim();
                            try {
                                QueryBuilder<ContactLocal, ?> query = contactDAO.queryBuilder();
                                // A contact whose number changed gets a new row, and its old row
                                // is swept at the end.
                                query.where().eq("mFormatedNumber", formatedNo);
                                ContactLocal contact = query.queryForFirst();
                                boolean isNew = false;
                                if (contact == null) {
                                    isNew = true;
                                    // New rows start unconnected, carry the address-book contact
                                    // id in mUserId, and are unflagged at once.
                                    contact = new ContactLocal();
                                    contact.setFirstName(displayName.trim());
                                    contact.setLastName(displayName.trim());
                                    contact.setContactNumber(formatedNo);
                                    contact.setFormatedNumber(formatedNo);
                                    contact.setAddedConnected(true, false);
                                    contact.setUserId(id);
                                    contact.setConnected(false);
                                    contact.setUseless(false);
                                    contact.setImageUrl(contact.getImageUrl());
                                    contact.setImageName(contact.getImageName());
                                } else {
                                    isNew = false;
                                    contact.setFirstName(displayName.trim());
                                    contact.setLastName(displayName.trim());
                                    contact.setContactNumber(formatedNo);
                                    contact.setFormatedNumber(formatedNo);
                                    contact.setUseless(false);
                                    Log.e("UpdateContact", "This number is updated in DB ================>" + formatedNo);
                                    Log.d("UpdateContact", "This number is updated in DB ================>" + formatedNo);
                                    Log.i("UpdateContact", "This number is updated in DB ================>" + formatedNo);
                                    System.out.print("This number is updated in DB ================>" + formatedNo);
                                }
                                // The number was just set to formatedNo, so this only fires when
                                // that is empty. For example, a raw number "- -" gives "" and the
                                // raw text is stored instead.
                                if (contact.getContactNumber() == null
                                        || contact.getContactNumber().length() == 0) {
                                    contact.setContFirstLastNo(number, displayName, displayName,
                                            number);
                                }

                                if (isNew) {
                                    contactDAO.create(contact);
                                } else {

                                    contactDAO.update(contact);

                                }

                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            } catch (RuntimeException ex) {
                                ex.printStackTrace();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        cur.close();
                        try {
                            // The sweep runs after the cursor is closed; it needs only the flags
                            // set above.
                            DeleteBuilder<ContactLocal, ?> delB = contactDAO.deleteBuilder();
                            delB.where().eq("isUseless", true);
                            delB.delete();
                        } catch (SQLException re) {
                            re.printStackTrace();
                        }
                        int totalCount = ContactsSetting.totalCount;
                        Log.e("Total Count ======>", "" + ContactsSetting.totalCount);
                        Log.d("Total Count ======>", "" + ContactsSetting.totalCount);
                        Log.i("Total Count ======>", "" + ContactsSetting.totalCount);
                        cur.close();
                        return contactDAO;
                    }
                });
            }
        } catch (Exception ex) {

        }
    }

    private static CyviRoDBHelper getHelper(Context context) {
        if (mDB == null) {
            mDB = new CyviRoDBHelper(context);
        }
        return mDB;
    }

    /**
     * Builds the ContactPhoneBook table from the address book's international numbers, formatted
     * with Utils.getFormatedNumber. Each number is linked to a connected ContactLocal with the
     * same number when one exists. It uses mark and sweep on ContactPhoneBook, and unlike the
     * other loaders it has no outer catch.
     */
    public static void loadCompletePhoneBook(Context context) {
        ContentResolver cr = context.getContentResolver();
        final String selection = Contacts.HAS_PHONE_NUMBER;
        Cursor cur = cr.query(Contacts.CONTENT_URI, new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, selection, null,
                Contacts.DISPLAY_NAME + " ASC");
        try {
        if (cur.getCount() > 0) {
            // A helper local to this call, separate from both cached helpers.
            CyviRoDBHelper db = new CyviRoDBHelper(context);
            final RuntimeExceptionDao<ContactLocal, ?> localDAO = db.getContactLocalIntDataDao();
            final RuntimeExceptionDao<ContactPhoneBook, ?> phoneBookDAO = db
                    .getContactPhoneBookIntDataDao();
            UpdateBuilder<ContactPhoneBook, ?> uB = phoneBookDAO.updateBuilder();
            // One query builder is reused for every number, because each where() call starts a new
            // clause.
            QueryBuilder<ContactPhoneBook, ?> queryBuilder = phoneBookDAO.queryBuilder();
            try {
                // Every phone-book row is flagged, and rows not seen again are deleted at the end.
                uB.updateColumnValue("isUseless", true);
                uB.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(Contacts._ID));
                String displayName = cur.getString(cur
                        .getColumnIndex(Contacts.DISPLAY_NAME));
                Cursor pCur = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
                        + " = ?", new String[]{
                        id
                }, null);
                try {
                while (pCur.moveToNext()) {
                    String number = pCur.getString(pCur.getColumnIndex(Phone.DATA));
                    // Only numbers starting with "+" or "00" are taken; others are neither stored
                    // nor unflagged.
                    if (number.startsWith("+") || number.startsWith("00")) {
                        String formatedNo = Utils.getFormatedNumber(number);
                        try {
                            QueryBuilder<ContactLocal, ?> query = localDAO.queryBuilder();
                            // Only a connected local contact can supply the link, so an
                            // unconnected one with the same number is ignored.
                            query.where().eq("mFormatedNumber", formatedNo).and()
                                    .eq("mConnected", true);
                            ContactLocal contact = query.queryForFirst();
                            ContactPhoneBook contactP = queryBuilder.where().eq("mFormatedNumber", formatedNo).queryForFirst();
                            boolean isNew = false;
                            if (contactP == null) {
                                isNew = true;
                                contactP = new ContactPhoneBook();
                            }
                            // Names and number are rewritten on every run. The connected flag is
                            // reset to false and raised again only when a local match exists.
                            contactP.setFirstName(displayName.trim());
                            contactP.setLastName(displayName.trim());
                            contactP.setContactNumber(formatedNo);
                            contactP.setFormatedNumber(formatedNo);
                            contactP.setConnected(false);
                            contactP.setUseless(false);
                            // No connected match marks the row mustBeAdded. A match copies the
                            // user id, image and connected state, so the row reflects the last
                            // sync.
                            if (contact == null) {
                                contactP.setMustBeAdded(true);
                            } else {
                                contactP.setUserId(contact.getUserId());
                                contactP.setConnected(true);
                                contactP.setImageUrl(contact.getImageUrl());
                                contactP.setImageName(contact.getImageName());
                            }
                            if (isNew) {
                                // New rows go through createOrUpdate; rows found by number are
                                // updated in place.
                                phoneBookDAO.createOrUpdate(contactP);
                            } else {
                                phoneBookDAO.update(contactP);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                } finally {
                    // The per-contact cursor is closed even if the loop over its numbers throws.
                    pCur.close();
                }
            }
            try {
                // Removes phone-book entries whose numbers no longer appear in the address book.
                DeleteBuilder<ContactPhoneBook, ?> delB = phoneBookDAO.deleteBuilder();
                delB.where().eq("isUseless", true);
                delB.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        } finally {
            // The contacts cursor is closed whether or not the work above completed.
            cur.close();
        }
    }

    /**
     * Looks up the first ContactLocal whose formatted number equals the argument exactly, so
     * callers must pass a number already normalised. Returns null when none matches or the query
     * fails.
     */
    public static Contact getIfContactExists(String number, Context context) {
        Contact contact = null;
        QueryBuilder<ContactLocal, Integer> query = getDBHelper(context).getContactLocalIntDataDao().queryBuilder();
        try {
            query.where().eq("mFormatedNumber", number);
            contact = query.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contact;
    }

    /**
     * Returns the first ContactLocal whose mUserId equals the argument, or null. After a sync that
     * column holds a cloud object id. The Phone-based loaders can store an address-book contact id
     * there instead.
     */
    public static Contact getContactByUserId(String userId, Context context) {
        Contact contact = null;
        QueryBuilder<ContactLocal, Integer> query = getDBHelper(context).getContactLocalIntDataDao().queryBuilder();
        try {
            query.where().eq("mUserId", userId);
            contact = query.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contact;
    }

    /**
     * An inner, non-static class, so creating one needs a ContactsSetting instance. It orders
     * contacts by formatted number as strings, so "0049…" sorts before "0151…". A null formatted
     * number on either side throws.
     */
    public class ContactBinaryComparator implements Comparator<Contact> {

        @Override
        public int compare(Contact lhs, Contact rhs) {
            return lhs.getFormatedNumber().compareTo(rhs.getFormatedNumber());
        }
    }

    /**
     * Copies the URL and file name of the object's profileImage onto the contact. Callers check
     * containsKey first, because a missing file makes getParseFile return null.
     */
    private static void setImageNameUri(ParseObject obj, Contact cont) {
        ParseFile pf = obj.getParseFile("profileImage");
        cont.setImageUrl(pf.getUrl());
        cont.setImageName(pf.getName());
    }


    /**
     * Collects the distinct formatted numbers stored locally and writes them to the contacts field
     * of the current user's phone-book object. If the user has no such object yet, or it cannot be
     * fetched, a new one is created. A successful save then starts callSyncFunctionSample.
     */
    public static void uploadAsArraySample(final String syncType, final Activity ctx) {

        try {

            RawRowMapper<String> testRM = new RawRowMapper<String>() {
                @Override
                public String mapRow(String[] columnNames, String[] resultColumns) {

                    // Only the first selected column, the formatted number, is kept for each row.
                    return String.valueOf(resultColumns[0]);
                }
            };


            context = ctx;
            QueryBuilder<ContactLocal, Integer> countQB = getDBHelper(ctx).getContactLocalIntDataDao()
                    .queryBuilder();

            // queryRaw just runs the SQL text, so the numbers come from the ContactLocal table
            // that built the statement, even though the phone-book DAO executes it.
            GenericRawResults<String> results = getDBHelper(ctx).getContactPhoneBookIntDataDao()
                    .queryRaw(countQB.distinct().selectColumns("mFormatedNumber").prepareStatementString(), testRM);
            final ArrayList<String> numbers = (ArrayList<String>) results.getResults();


            // A user with no phone-book pointer gets a new phone-book object instead of an update.
            if (ParseUser.getCurrentUser().get("phoneBook") == null) {
                try {
                    AddNewPhoneBookRow(numbers, ctx);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {


                ParseObject pc = (ParseObject) ParseUser.getCurrentUser().get("phoneBook");
                // The pointer is fetched first so that the contacts field is set on the stored
                // object.
                pc.fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(final ParseObject object, ParseException e) {
                        // A failed fetch that returns no object is treated as a missing row, and a
                        // new one is created.
                        if (object == null && e != null) {
                            try {
                                AddNewPhoneBookRow(numbers, ctx);
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            // The whole contacts field is replaced by the current list, so numbers
                            // removed locally also disappear in the cloud.
                            object.put("contacts", numbers);
                            object.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        // The sync starts only after the save succeeds, so the
                                        // cloud function sees the new list.
                                        callSyncFunctionSample(syncType, ctx);
                                    }
                                }
                            });
                        }

                    }
                });
            }

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a UserPhoneBook object, points the current user at it and saves the user. After a
     * successful save, it fetches the object, sets its contacts field to the given numbers and
     * saves it. That save then triggers callSyncFunctionSample.
     */
    public static void AddNewPhoneBookRow(final ArrayList<String> ContactList, final Activity ctx) {
        try {
            ParseObject phonebook = new ParseObject("UserPhoneBook");
            // add appends the whole list as one array element. The put after the fetch below
            // replaces the field with the list itself.
            phonebook.add("contacts", ContactList);
            final ParseUser user = ParseUser.getCurrentUser();
            user.put("phoneBook", phonebook);
            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // A failed user save stops here, with nothing fetched, stored or synced.
                    if (e != null) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        ParseObject pc = (ParseObject) ParseUser.getCurrentUser().get("phoneBook");
                        pc.fetchInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(final ParseObject object, ParseException e) {
                                // When the fetch fails, this method calls itself and creates
                                // another row. The chain ends when a fetch returns an object or
                                // the user save fails.
                                if (object == null && e != null) {
                                    try {
                                        AddNewPhoneBookRow(ContactList, ctx);
                                    } catch (NullPointerException ex) {
                                        ex.printStackTrace();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    // Overwrites the contacts field with the flat list of numbers.
                                    object.put("contacts", ContactList);
                                    object.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                // The sync is started only once the list has been
                                                // saved.
                                                callSyncFunctionSample("Contacts", ctx);
                                            }
                                        }
                                    });
                                }

                            }
                        });
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
