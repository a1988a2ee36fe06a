/*
 * Looks up facts about a phone number for the caller feature and ends calls. A lazily created
 * singleton holds the application context, locale and TelephonyManager. The country helpers turn
 * the network ISO code, or the locale's country, into a dial code through CountryCodes. Name and
 * carrier come from an in-memory map keyed by the number formatted with that dial code, location
 * comes from PhoneNumberUtils or the call log, and photos come from the contacts provider. endCall
 * runs on AsyncExecutor and tries two reflective routes in turn.
 */
package com.security.antivirus.scan.caller.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.caller.a.Contact;
import com.security.antivirus.scan.caller.util.CountryCodes;
import com.security.antivirus.scan.caller.util.PhoneNumberUtils;
import com.security.antivirus.scan.concurrent.AsyncExecutor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CallerInfoProvider {

    private static CallerInfoProvider instance;
    private Context context;
    private ContentResolver contentResolver;
    /**
     * Keyed by PhoneNumberUtils.formatWithPrefix output, so getCachedInfo finds only entries
     * stored under that same form; being a ConcurrentHashMap, it can be read and written from
     * different threads.
     */
    private Map<String, Contact> cachedInfos = new ConcurrentHashMap();
    private Locale locale;
    private TelephonyManager telephonyManager;
    /**
     * Obtained by reflection on android.os.ServiceManager; it stays null if that fails.
     */
    private ITelephony telephony;

    public CallerInfoProvider() {
        this.context = ApplicationEx.getInstance();
        this.locale = context.getResources().getConfiguration().locale;
        this.contentResolver = context.getContentResolver();
        // "phone" is the value of Context.TELEPHONY_SERVICE.
        this.telephonyManager = ((TelephonyManager) context.getSystemService("phone"));

        // Any Throwable from the reflective lookup is swallowed, so construction does not fail on
        // it.
        try {
            Class c = CallerInfoProvider.class.getClassLoader().loadClass("android.os.ServiceManager");
            IBinder iBinder = (IBinder) c.getDeclaredMethod("getService", new Class[]{String.class}).invoke(null, new Object[]{"phone"});
            telephony = ITelephony.Stub.asInterface(iBinder);
        } catch (Throwable ex) {
            // silent
        }
    }

    /**
     * The check and the creation both run under the class lock, so at most one instance is
     * created.
     */
    public static CallerInfoProvider getInstance() {
        synchronized (CallerInfoProvider.class) {
            if (null == instance) {
                instance = new CallerInfoProvider();
            }
        }
        return instance;
    }

    public String getCountryCode() {
        String countryCode = telephonyManager.getNetworkCountryIso();
        // Only null falls back to the locale; an empty ISO code is used as it is.
        if (countryCode == null) {
            countryCode = locale.getCountry();
        }
        // Upper-cased because the map keys are upper case; for example, "gb" becomes "GB" and maps
        // to "44".
        countryCode = countryCode.toUpperCase();
        String countryDialCode = CountryCodes.COUNTRY_DIAL_CODES.get(countryCode);
        // An unknown country gives "" rather than null, and some values contain a hyphen, such as
        // "1-246".
        return countryDialCode == null ? "" : countryDialCode;
    }

    public String getCountryIso() {
        String countryCode = telephonyManager.getNetworkCountryIso();
        if (countryCode == null) {
            countryCode = locale.getCountry();
        }
        countryCode = countryCode.toUpperCase();
        return countryCode;
    }


    public List<Contact> getCachedInfos() {
        // Returns a copy, so callers can't change the cache through the list.
        return new ArrayList<>(cachedInfos.values());
    }

    /**
     * The reflective work runs on AsyncExecutor, so this method returns before the call has ended.
     */
    public void endCall() {
        AsyncExecutor.post(new Runnable() {

            @Override
            public void run() {
                try {
                    Method endCall = telephonyManager.getClass().getMethod("endCall");
                    // A false result or any Throwable, such as a missing method, falls through to
                    // endCallFallback.
                    if (!(Boolean) endCall.invoke(telephonyManager)) {
                        endCallFallback();
                    }
                } catch (Throwable ex) {
                    endCallFallback();
                }
            }
        });
    }

    private void endCallFallback() {
        try {
            Class c = Class.forName("android.os.ServiceManager");
            //method defination for the method getService which
            // takes one parameter of type string
            Method getService = c.getMethod("getService", String.class);

            //invoking the method getService with name phone
            Object phoneServive = getService.invoke(null, "phone");

            ITelephony telephonyService = ITelephony.Stub.asInterface((IBinder) phoneServive);
            Method m = telephonyService.getClass().getMethod("endCallForSubscriber", int.class);
            if (m != null) {
                // Invokes endCallForSubscriber with the argument 1; any failure along this path is
                // swallowed.
                m.invoke(telephonyService, 1);
            }
        } catch (Throwable ex) {
        }
    }

    public Contact getCachedInfo(String number) {
        // Formats the number the same way the cache keys are formatted, using the dial code of the
        // current country.
        String numberInCachedInfo = PhoneNumberUtils.formatWithPrefix(number, getInstance().getCountryCode());
        return cachedInfos.get(numberInCachedInfo);
    }

    /**
     * Returns null when the query gives no cursor, no row or a null blob, or when it throws; the
     * finally block closes the cursor in every case.
     */
    public Bitmap loadContactPhoto(String photo_id) {
        // For a photo row, DATA15 is the column holding the image bytes; the row is chosen by its
        // _ID.
        String[] projection = { ContactsContract.Data.DATA15 };
        String selection = ContactsContract.Data._ID + " = ?";
        String[] selectionArgs = { photo_id };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI
                            , projection
                            , selection
                            , selectionArgs
                            , null);
            if (cursor == null) {
                return null;
            } else if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public String getContactName(String number) {
        Contact contact = getCachedInfo(number);
        // Gives null when the number isn't cached, whereas getCarrierLabel gives "".
        return contact != null ? contact.displayName : null;
    }

    public String getGeoLocation(String number) {
        String geoLocation = PhoneNumberUtils.getLocation(ApplicationEx.getInstance(), number);
        // The call log is queried only when PhoneNumberUtils finds nothing.
        if (TextUtils.isEmpty(geoLocation)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri uri = CallLog.Calls.CONTENT_URI;
                number = number.replace(" ", "");
                String[] projection = {CallLog.Calls.GEOCODED_LOCATION};
                // Spaces are removed on both sides and the pattern starts with %, so this is a
                // suffix match: "555 0100" becomes "%5550100", which matches a stored "+1 555
                // 0100".
                String selection = "REPLACE(" + CallLog.Calls.NUMBER + "," + "' '" + "," + "''" + ")" + " Like ?";
                String[] selectionArgs = new String[]{String.valueOf("%" + number)};
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
                    if (null != cursor && cursor.getCount() > 0) {
                        // Every row is read, so the last matching row's value wins.
                        while (cursor.moveToNext()) {
                            geoLocation = cursor.getString(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                // Below Lollipop, an empty lookup result becomes null.
                geoLocation = null;
            }
        }
        return geoLocation;
    }

    public String getCarrierLabel(String number) {
        Contact contact = getCachedInfo(number);
        return contact != null ? contact.carrierName : "";
    }
}
