package unnamed;

/**
 * Messages of the NUMBER arithmetic and of the date/number format library, by number.
 */
public class ErrorMessages {
    private static final String[] MESSAGES = {
        "Internal error",
        "Operation not supported",
        "Numeric underflow",
        "Numeric overflow",
        "Invalid number",
        "Division by zero",
        "Argument out of range",
    };


    public static String getMessage(byte code) {
        return code >= 0 && code < MESSAGES.length ? MESSAGES[code] : "Error " + code;
    }
}
