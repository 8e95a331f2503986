package unnamed;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * A DATE value in its 7-byte form: century + 100, year of century + 100, month, day, then hour,
 * minute and second each + 1.
 */
public class DateValue extends Datum {
    public DateValue() {
    }

    public DateValue(byte[] bytes) {
        super(bytes);
    }

    public Timestamp timestampValue() {
        byte[] b = getRawBytes();
        int year = ((b[0] & 0xff) - 100) * 100 + (b[1] & 0xff) - 100;
        return new Timestamp(year - 1900, b[2] - 1, b[3], b[4] - 1, b[5] - 1, b[6] - 1, 0);
    }

    public Date dateValue() {
        Timestamp t = timestampValue();
        return new Date(t.getYear(), t.getMonth(), t.getDate());
    }

    public Time timeValue() {
        Timestamp t = timestampValue();
        return new Time(t.getHours(), t.getMinutes(), t.getSeconds());
    }

    public Object toJdbc() {
        return timestampValue();
    }

    /** As yyyy-mm-dd hh:mm:ss.0. */
    public String stringValue() {
        return timestampValue().toString();
    }
}
