/*
 * Makes a shallow copy of a list through ArrayList.clone, and returns a new empty ArrayList for
 * null input.
 */
package com.security.antivirus.scan.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
    @SuppressWarnings("unchecked")
    public static <T> List<T> copyList(List<T> list) {
        if (list == null) {
            return new ArrayList<T>();
        }
        return (List<T>) ((ArrayList<T>) list).clone();
    }
}
