/*
 * Formats the current time as day, hour, minute, second and millisecond digits with no separators.
 */
package share;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {
    public static String getDateTime(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddHHmmssSSS");
        Date date=new Date();
        return dateFormat.format(date);
    }
}
