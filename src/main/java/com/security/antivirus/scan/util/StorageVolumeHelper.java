/*
 * Calls StorageManager's getVolumeList through reflection, resolving the Method once in the
 * constructor and invoking it on each call.
 */
package com.security.antivirus.scan.util;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageVolumeHelper {

    private Context context;
    private StorageManager storageManager;
    private Method volumeListMethod;

    /**
     * With a null context, or when getVolumeList cannot be found, volumeListMethod stays null. In
     * that case getVolumeList later fails inside its try block and returns null.
     */
    public StorageVolumeHelper(Context context) {
        this.context = context;
        if (this.context != null) {
            storageManager = (StorageManager) this.context.getSystemService(Context.STORAGE_SERVICE);
            try {
                this.volumeListMethod = storageManager.getClass().getMethod("getVolumeList");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the volume array cast to Object[], or null when invocation fails for any reason,
     * since every exception is printed and swallowed.
     */
    public Object[] getVolumeList() {
        Object[] volumeList = null;
        try {
            volumeList = (Object[]) this.volumeListMethod.invoke(storageManager);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return volumeList;
    }

}
