/*
 * Turns a string of digit characters into pattern grid cells, one cell per byte.
 */
package com.security.antivirus.scan.locker.settings;

import com.security.antivirus.scan.locker.view.PatternView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 *  Parse pattern to numerical sequence
 */
public class PatternParser {
    public static List<PatternView.Cell> parseCells(String pattern) {
        List<PatternView.Cell> cells = new ArrayList<>();

        try {
            byte[] patternBytes = pattern.getBytes("UTF-8");

            for (byte temp: patternBytes) {
                // Subtracting 48, the code of '0', maps digits to numbers; e.g. '5' gives 5, row 5
                // / 3 = 1 and column 5 % 3 = 2.
                int cellId = temp - 48;
                cells.add(PatternView.Cell.of(cellId / 3, cellId % 3));
            }
        } catch (UnsupportedEncodingException e) {
        }

        return cells;
    }
}
