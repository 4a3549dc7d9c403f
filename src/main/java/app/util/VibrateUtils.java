/*
 * Vibrates through the system Vibrator, using VibrationEffect on Android O and later and the older
 * calls below it. cancelVibration stops whatever is running.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrateUtils {

    // times pulses of ms each, with pauses of ms between them
    public static void vibrate(Context context, long ms, int times) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A missing vibrator, or a length or count of zero or less, does nothing.
        if (vibrator == null || ms <= 0 || times <= 0) {
            return;
        }
        if (times == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(ms);
            }
            return;
        }
        // Index 0 is a zero start delay, then on and off alternate, e.g. ms 100 and times 3 give
        // [0,100,100,100,100,100]; -1 means no repeat.
        long[] pattern = new long[times * 2];
        for (int i = 1; i < pattern.length; i++) {
            pattern[i] = ms;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        } else {
            vibrator.vibrate(pattern, -1);
        }
    }

    public static void cancelVibration(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
