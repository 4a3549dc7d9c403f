package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.google.gson.Gson;
import com.lorritia.zdice.AppActivity;
import com.lorritia.zdice.UnityPlayerActivity;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import sdkserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The engine's part of a start: starts the SDK server stand-in, launches the app as Android would, then plays the calls of a text file
 * (-Dcalls=FILE), one a line: "Class.method arg1 arg2 ...". Class is UnityPlayerActivity (the running game
 * screen) or a class of com.mopub (its static methods). Prints each return value and what the call did on the
 * device (activities started, toasts, vibrator, Umeng records); UnityPlayer prints each message sent to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private final Map<String, Object> screens = new HashMap<>();
    private int toasts;
    private int umengCalls;
    private boolean vibrating;

    @Test
    public void play() throws Exception {
        SdkServer.start();
        AppActivity launcher = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("AppActivity started " + shadowOf(launcher).getNextStartedActivity() + ", finishing " + launcher.isFinishing());
        System.out.println("Starting the game screen UnityPlayerActivity");
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        screens.put("UnityPlayerActivity", game);
        waitQuiet();
        umengCalls = MobclickAgent.calls.size();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/session.txt")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.trim().split(" ");
            int dot = words[0].indexOf('.');
            String owner = words[0].substring(0, dot);
            Object target = screens.get(owner);
            Class<?> type = target != null ? target.getClass() : Class.forName("com.mopub." + owner);
            try {
                System.out.println("< " + call(type, target, words[0].substring(dot + 1), Arrays.copyOfRange(words, 1, words.length)));
            } catch (InvocationTargetException e) {
                System.out.println("< threw " + e.getCause());
            }
            waitQuiet();
            printEffects(game);
        }
        SdkServer.stop();
    }

    // The public method of that name and argument count whose arguments convert, fewest String parameters first
    private static Object call(Class<?> type, Object target, String name, String[] args) throws Exception {
        Method best = null;
        Object[] bestValues = null;
        int bestStrings = Integer.MAX_VALUE;
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length
                    || (target == null) != Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            Object[] values = new Object[args.length];
            int strings = 0;
            try {
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(parameters[i], args[i]);
                    strings += parameters[i] == String.class ? 1 : 0;
                }
            } catch (RuntimeException e) {
                continue;
            }
            if (strings < bestStrings) {
                best = method;
                bestValues = values;
                bestStrings = strings;
            }
        }
        if (best == null) {
            throw new NoSuchMethodException(type.getSimpleName() + "." + name + " with " + args.length + " arguments");
        }
        Object result = best.invoke(target, bestValues);
        return best.getReturnType() == void.class ? "(void)" : result;
    }

    private static Object convert(Class<?> type, String text) {
        if (text.equals("null")) {
            return null;
        } else if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == float.class) {
            return Float.parseFloat(text);
        } else if (type == double.class) {
            return Double.parseDouble(text);
        } else if (type == boolean.class) {
            if (!text.equals("true") && !text.equals("false")) {
                throw new IllegalArgumentException(text);
            }
            return Boolean.parseBoolean(text);
        } else if (type == Map.class) {
            return new Gson().fromJson(text, Map.class);
        } else if (type == String.class) {
            return text;
        }
        throw new IllegalArgumentException(type + " " + text);
    }

    private void printEffects(UnityPlayerActivity game) {
        Intent started;
        while ((started = shadowOf(game).getNextStartedActivity()) != null) {
            System.out.println("  started " + started + (started.getData() == null ? "" : " data " + started.getDataString()));
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        while (umengCalls < MobclickAgent.calls.size()) {
            System.out.println("  Umeng " + MobclickAgent.calls.get(umengCalls++));
        }
        ShadowVibrator vibrator = shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE));
        if (vibrator.isVibrating() != vibrating) {
            vibrating = vibrator.isVibrating();
            System.out.println(vibrating ? "  vibrating " + Arrays.toString(vibrator.getPattern()) : "  vibration stopped");
        }
    }

    // Runs posted work until no new engine message has come for a short while (at most 5 s)
    private static void waitQuiet() throws InterruptedException {
        int count = -1;
        for (int i = 0; i < 50 && count != UnityPlayer.messages.size(); i++) {
            count = UnityPlayer.messages.size();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
