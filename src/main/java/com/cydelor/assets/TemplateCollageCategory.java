/*
 * Derives a cell count from a title as its first run of digits: "c_3_1" gives 3, "grid12" gives
 * 12, and null or a title without digits gives 0.
 */
package com.cydelor.assets;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Templates are grouped by their number of cells, which their titles carry: the first number in
 * the title, as in "c_3_1" or "heart3".
 */
public class TemplateCollageCategory {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /**
     * The cell count that the title names, 0 when it names none.
     */
    public static int getCellCountFromTitle(String title) {
        Matcher matcher = NUMBER.matcher(title == null ? "" : title);
        // A run of digits too long for an int makes parseInt throw NumberFormatException.
        return matcher.find() ? Integer.parseInt(matcher.group()) : 0;
    }
}
