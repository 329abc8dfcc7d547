package de.dalvorio.core.mese.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time helpers.
 */
public class DateTimeUtilExt {

    /** @return the time (ms since 1970) as local date and time "dd.MM.yyyy HH:mm:ss" */
    public static String date2String(long time) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(time));
    }
}
