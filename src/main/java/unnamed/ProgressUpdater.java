package unnamed;

import java.text.DecimalFormat;

import javax.swing.JProgressBar;

/**
 * Writes percent and remaining-time text onto a progress bar. The lock is static, so all instances
 * share one lock.
 */
public class ProgressUpdater
{
    private JProgressBar progressBar;

    public double lastPercent;
    public double lastElapsed;
    public double remaining;
    private boolean showPercent;
    private boolean showEstimate;

    public static Object lock = new Object();

    public ProgressUpdater(JProgressBar progressBar, boolean showPercent, boolean showEstimate)
    {
        this.progressBar = progressBar;
        this.showPercent = showPercent;
        this.showEstimate = showEstimate;

        // With both options off, the bar paints no text.
        if ( showPercent || showEstimate )
            progressBar.setStringPainted(true);
    }

    public void update(long elapsedMs, double percent)
    {
        synchronized (lock)
        {
            String message = "";

            // Calculate percent done, if desired
            if ( showPercent )
                message = Integer.toString((int)percent)+"%";

            // Calculate the remaining time; if desired
            if ( showEstimate )
            {
                // The estimate is total = 100 * elapsed / percent, and remaining = total -
                // elapsed. For example, 30000 ms at 25% gives 120000 - 30000 = 90000 ms, shown as
                // "1:30". At 0% nothing is estimated, and the bar keeps its old value.
                if ( percent > 0 )
                {
                    // if we've calculated remaining time within the past
                    // 10 seconds, don't re-caculate it; just subtract the elapsed
                    // time since the last calculation from the last calculation
                    double remaining;
                    // If percent has not moved within 10 s, the last estimate is counted down by
                    // the time since the previous call, so the text does not jump.
                    if ( percent == this.lastPercent && elapsedMs - this.lastElapsed < 10*1000 )
                        remaining = this.remaining - (elapsedMs - this.lastElapsed);
                    else
                        remaining = (100.0f * elapsedMs)/percent - elapsedMs;

                    if ( message.length() > 0 )
                        message = message + "   ";

                    // Clamped so an overrun shows 0:00.
                    if ( remaining < 0 )
                        remaining = 0;

                    message = message + formatRemaining((long)remaining);

                    this.remaining = remaining;
                }
            }

            // Update the message

            progressBar.setString(message);

            // Update the indicator bar

            if ( percent > 0 )
                progressBar.setValue((int)percent);

            // Update cached values

            lastPercent = percent;
            lastElapsed = elapsedMs;
        }
    }

    /**
     * The text of a bar at the given value of its 0 to 100 range, in the form update shows.
     */
    public static String formatProgressText(long value)
    {
        return Long.toString(value) + "%";
    }

    /**
     * Example: 3725000 ms gives 3725 s, which is 1 h 2 min 5 s and shows as "1:02:05". Below one
     * hour, minutes have no padding, as in "2:05".
     */
    public static String formatElapsed(long elapsed)
    {
        elapsed = elapsed/1000;     // remove MS
        int seconds = (int)(elapsed%60);
        elapsed = elapsed/60;
        int minutes = (int)(elapsed%60);
        int hours = (int)(elapsed/60);

        DecimalFormat format = new DecimalFormat("00");

        if ( hours > 0 )
            return "" + hours + ":" + format.format(minutes) + ":" + format.format(seconds);
        else
            return "" + minutes + ":" + format.format(seconds);
    }

    public static String formatRemaining(long elapsed)
    {
        int roundTo = 10;

        elapsed = elapsed/1000;     // remove MS

        if ( elapsed < 60 )
            roundTo = 5;            // for under 1 minute, round up to nearest 5 seconds

        // Rounds up to the next multiple: 42 s becomes 45 and shows "0:45", and 61 s becomes 70
        // and shows "1:10".
        elapsed = ((elapsed + (roundTo-1))/roundTo)*roundTo;    // round seconds

        int seconds = (int)(elapsed%60);
        elapsed = elapsed/60;
        int minutes = (int)(elapsed%60);
        int hours = (int)(elapsed/60);

        DecimalFormat format = new DecimalFormat("00");

        if ( hours > 0 )
            return "" + hours + ":" + format.format(minutes) + ":" + format.format(seconds);
        else
            return "" + minutes + ":" + format.format(seconds);
    }
}
