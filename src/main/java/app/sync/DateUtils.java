/*
 * Converts between Date values and day-month-year and hour-minute strings, and also serves as a
 * small holder for a label, a key and a text. parseDate splits the string at its separators into a
 * Hashtable keyed by Calendar field constants. The mode then picks which of those fields are set
 * on a Calendar that starts at the current time. formatDate zero-pads the calendar fields and
 * joins them in one of three layouts chosen by a flag, and formatMillis wraps a millisecond count
 * for the combined layout.
 */
package app.sync;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class DateUtils{

        public String label;
        public String text;
        public String key;

        public DateUtils() {
        }

        /**
         * Mode 1 reads day, month and year, mode 2 reads hour and minute, and mode 3 reads all
         * five; any other mode returns null. Fields the mode does not set, such as seconds, keep
         * the current time's values.
         */
        public static Date parseDate(String date,int mode) {
            
            
            
            Date dateToBeReturned = null;
            
                 // Keys are Integer objects, which compare by value, so lookups with a fresh new
                 // Integer find the stored strings.
                 Hashtable values = new Hashtable();

                 // A space means a day-month-year date followed by hour:minute. No space and no
                 // colon means a date alone. Anything else is treated as hour:minute only.
                 if(date.indexOf(" ") != -1){
                    int idx = date.indexOf(" ");
                    String dateStr = date.substring(0,idx);
                    System.out.println("DateUtils.parseDateString() dateStr: "+dateStr);
                    int idx1 = dateStr.indexOf("-");
                    values.put(new Integer(Calendar.DAY_OF_MONTH),dateStr.substring(0, idx1));
                    int idx2 = dateStr.indexOf('-', idx1 + 1);
                    // Calendar months count from zero, so a written month 3 is stored as "2".
                    values.put(new Integer(Calendar.MONTH),Integer.toString(Integer.parseInt(dateStr.substring(idx1 + 1, idx2))-1));
                    values.put(new Integer(Calendar.YEAR),dateStr.substring(idx2 + 1));

                    String timeStr = date.substring(idx+1);
                    System.out.println("DateUtils.parseDateString() timeStr: "+timeStr);
                    int idx3 = timeStr.indexOf(":");
                    // The minutes are everything after the colon, so "14:30" gives hour "14" and
                    // minute "30".
                    values.put(new Integer(Calendar.HOUR),timeStr.substring(0,idx3));
                    values.put(new Integer(Calendar.MINUTE),timeStr.substring(idx3+1));

                 }else if(date.indexOf(":") == -1){
                    int idx1 = date.indexOf("-");
                    System.out.println("DateUtils.parseDateString() date.substring(0, idx1) " + date.substring(0, idx1));
                    values.put(new Integer(Calendar.DAY_OF_MONTH),date.substring(0, idx1));
                    int idx2 = date.indexOf('-', idx1 + 1);
                    System.out.println("DateUtils.parseDateString() date.substring(idx1 + 1, idx2) " + date.substring(idx1 + 1, idx2));
                    values.put(new Integer(Calendar.MONTH),date.substring(idx1 + 1, idx2));
                    String month = date.substring(idx1 + 1, idx2);
                    // Overwrites the raw month put two lines above with the zero-based value.
                    values.put(new Integer(Calendar.MONTH),Integer.toString(Integer.parseInt(month)-1));
                    System.out.println("DateUtils.parseDateString() date.substring(idx2 + 1) " + date.substring(idx2 + 1));
                    values.put(new Integer(Calendar.YEAR),date.substring(idx2 + 1));
                 }else{
                    int idx = date.indexOf(":");
                    System.out.println("DateUtils.parseDateString() date.substring(0, idx1) " + date.substring(0, idx));
                    values.put(new Integer(Calendar.HOUR),date.substring(0, idx));
                    System.out.println("DateUtils.parseDateString() date.substring(idx1 + 1) " + date.substring(idx + 1));
                    values.put(new Integer(Calendar.MINUTE),date.substring(idx + 1));
                }

                System.out.println("DateUtils.parseDateString() "+values);
                
             Calendar calendar = Calendar.getInstance();
             // A mode that asks for a field the string did not contain passes null to
             // Integer.parseInt, which throws NumberFormatException. A date-only string with mode
             // 2 or 3 fails this way.
             switch(mode){
                 case 1:{
                    calendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt((String)values.get(new Integer(Calendar.DAY_OF_MONTH))));
                    calendar.set(Calendar.MONTH,Integer.parseInt((String)values.get(new Integer(Calendar.MONTH))));
                    calendar.set(Calendar.YEAR,Integer.parseInt((String)values.get(new Integer(Calendar.YEAR))));
                    dateToBeReturned = calendar.getTime();

                 }
                 break;

                 case 2:{
                    // The value stored under HOUR is applied as HOUR_OF_DAY, so "14" sets 2 PM
                    // rather than being read as a 12-hour value.
                    calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt((String)values.get(new Integer(Calendar.HOUR))));
                    calendar.set(Calendar.MINUTE,Integer.parseInt((String)values.get(new Integer(Calendar.MINUTE))));
                    dateToBeReturned = calendar.getTime();
                 }

                 break;
                 case 3:{
                    calendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt((String)values.get(new Integer(Calendar.DAY_OF_MONTH))));
                    calendar.set(Calendar.MONTH,Integer.parseInt((String)values.get(new Integer(Calendar.MONTH))));
                    calendar.set(Calendar.YEAR,Integer.parseInt((String)values.get(new Integer(Calendar.YEAR))));
                    calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt((String)values.get(new Integer(Calendar.HOUR))));
                    calendar.set(Calendar.MINUTE,Integer.parseInt((String)values.get(new Integer(Calendar.MINUTE))));
                    dateToBeReturned = calendar.getTime();
                 }
                break;
             }

             return dateToBeReturned;


        }



         // formats given date as dd-MM-yyyy HH:mm
         public static String formatMillis(long millis) {
            Calendar calendar = Calendar.getInstance();

            calendar.setTime(new Date(millis));

            return  formatDate(calendar.getTime(),3);
        }

        /**
         * Flag 3 gives day-month-year plus 24-hour time, flag 1 gives the date alone, and flag 2
         * gives a 12-hour time with AM or PM. Any other flag yields an empty string.
         */
        public static String formatDate(Date date, int flag) {
            if(date == null){
                return "";
            }

            StringBuffer formattedDate = new StringBuffer();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Day, month, hour and minute are padded to two digits below. The year is appended as
            // a plain number with no padding.
            int day = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH) + 1;
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);

            String dayStr = Integer.toString(day);

            if (day < 10) {
                dayStr = "0" + dayStr;
            }

            String monthStr = Integer.toString(month);

            if (month < 10) {
                monthStr = "0" + monthStr;
            }

            String hourStr = Integer.toString(hour);

            if (hour < 10) {
                hourStr = "0" + hourStr;
            }

            String minStr = Integer.toString(min);

            if (min < 10) {
                minStr = "0" + minStr;
            }

            if(flag == 3){
                formattedDate.append(dayStr);
                formattedDate.append("-");
                formattedDate.append(monthStr);
                formattedDate.append("-");
                formattedDate.append(calendar.get(Calendar.YEAR));
                formattedDate.append(" ");
                formattedDate.append(hourStr);
                formattedDate.append(":");
                formattedDate.append(minStr);

            } else if(flag == 1){

                formattedDate.append(dayStr);
                formattedDate.append("-");
                formattedDate.append(monthStr);
                formattedDate.append("-");
                formattedDate.append(calendar.get(Calendar.YEAR));

            }else if(flag == 2){

                // Hours 01 to 11 print as they are, with AM; for example, 09:15 gives "09:15 AM".
                if((Integer.parseInt(hourStr) <= 11 && !hourStr.equals("00"))){
                    formattedDate.append(hourStr);
                    formattedDate.append(":");
                    formattedDate.append(minStr);
                    formattedDate.append(" ");
                    formattedDate.append("AM");
                }
                else if(hourStr.equals("00")){
                    formattedDate.append("12");
                    formattedDate.append(":");
                    formattedDate.append(minStr);
                    formattedDate.append(" ");
                    formattedDate.append("AM");

                }
                else if(hourStr.equals("12")){
                    formattedDate.append("12");
                    formattedDate.append(":");
                    formattedDate.append(minStr);
                    formattedDate.append(" ");
                    formattedDate.append("PM");
                }
                else {

                    // Hours 13 to 23 drop twelve and are padded again: 17:05 gives 5, printed as
                    // "05:05 PM".
                    int pmHour = Integer.parseInt(hourStr) - 12;
                    formattedDate.append((pmHour < 10 ? "0" : "") + Integer.toString(pmHour));
                    formattedDate.append(":");
                    formattedDate.append(minStr);
                    formattedDate.append(" ");
                    formattedDate.append("PM");

                }

            }

            return formattedDate.toString();
        }

        /**
         * Constructor for the holder use; text stays null until setText is called.
         */
        public DateUtils(String label, String key) {
            this.label = label;
            this.key = key;

        }

        public void setText(String value){
            this.text = value;
        }

        public String getText(){
            return this.text;
        }
    }
