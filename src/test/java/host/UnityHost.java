package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.base.util.JsonUtil;
import com.branelin.BraneLinSDK;
import com.lorritia.zdice.AppActivity;
import com.lorritia.zdice.UnityPlayerActivity;
import com.lorritia.zdice.wxapi.WXEntryActivity;
import com.mopub.MopubCocosPlugin;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import sdkserver.CoreRoutes;
import sdkserver.PaymentRoutes;
import sdkserver.AccountRoutes;
import sdkserver.SdkServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The engine's part of a start: starts the SDK server stand-in, launches the app as Android would, then plays the calls of a text file
 * (-Dcalls=FILE), one a line: "Class.method arg1 arg2 ...". Class is UnityPlayerActivity (the running game
 * screen) or a class of com.mopub (its static methods). Prints each return value and what the call did on the
 * device (activities started, toasts, vibrator, Umeng records); UnityPlayer prints each message sent to the engine.
 * Cocos has no screen of its own: before its first call the game screen becomes MopubCocosPlugin.mActivity and a
 * listener prints each callBackToCocos.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Actions of the for-result starts that printEffects answers with RESULT_OK; any other
     * for-result start is drained and never answered.
     */
    private static final String[] SIGN_IN_SCREENS = {"com.google.android.gms.auth.api.signin.SIGN_IN", "com.facebook.login.LOGIN"};
    /**
     * Instance targets by the class name used in a call line; only UnityPlayerActivity is ever put
     * here, so every other name is looked up as a com.mopub class and called statically.
     */
    private final Map<String, Object> screens = new HashMap<>();
    /**
     * Toast count already reported; when ShadowToast's count moves past it only the latest text
     * prints, so two toasts from one call print once.
     */
    private int toasts;
    /**
     * Index of the first MobclickAgent record not yet printed, set after startup so launch-time
     * records are skipped.
     */
    private int umengCalls;
    /**
     * Last vibrator state printed, so only changes are reported; finishing is printed once and
     * never reset.
     */
    private boolean vibrating;
    private boolean finishing;
    /**
     * Only its size is read, by waitQuiet as a sign that callbacks are still coming; static so the
     * static waitQuiet can count it.
     */
    private static final List<String> cocosEvents = Collections.synchronizedList(new ArrayList<String>());
    // What the engine got back, by callback name and by the keys of JSON payloads, also nested ones: an argument
    // $name passes it on
    private static final Map<String, String> received = Collections.synchronizedMap(new HashMap<String, String>());

    @Test
    public void play() throws Exception {
        SdkServer.start();
        // The game's items in the backend's catalog: gems (in-app) and VIP (subscription)
        PaymentRoutes.addCatalogItem("gem", "Gems", 99, "USD", "1");
        PaymentRoutes.addCatalogItem("vip", "VIP", 499, "USD", "2");
        // and the game's own settings among the SDK's online params
        CoreRoutes.onlineParams().put("ingame_params", new JSONObject().put("level_cap", "30"));
        // setup runs create, start and resume; Robolectric only records the intent AppActivity
        // starts, so the printed intent shows the hand-over and nothing runs it.
        AppActivity launcher = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("AppActivity started " + shadowOf(launcher).getNextStartedActivity() + ", finishing " + launcher.isFinishing());
        System.out.println("Starting the game screen UnityPlayerActivity");
        // The game screen is built here by hand because the intent recorded above is never started
        // by Robolectric.
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        screens.put("UnityPlayerActivity", game);
        // Startup's posted work must finish before the baselines below are taken, or its records
        // and messages would be reported as results of the first call.
        waitQuiet();
        umengCalls = MobclickAgent.calls.size();
        // Engine messages before this index came from startup and are neither printed by this loop
        // nor remembered.
        int unityMessages = UnityPlayer.messages.size();
        // Falls back to examples/session.txt when -Dcalls is not set; the whole file is read
        // before the first call runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/session.txt")))) {
            // Blank is tested on the trimmed line but '#' on the raw one, so an indented '#' line
            // is played as a call.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Arguments cannot hold spaces, and two spaces in a row give an empty argument: "" for
            // a String parameter, while an int parameter fails to convert and that overload is
            // skipped.
            String[] words = line.trim().split(" ");
            // Starts at 1 so the Class.method word is never substituted.
            for (int i = 1; i < words.length; i++) {
                if (words[i].startsWith("$")) {
                    String name = words[i];
                    // $outbox:ADDRESS is the code the backend last sent there, as the player reads it
                    words[i] = name.startsWith("$outbox:") ? AccountRoutes.outbox(name.substring(8)) : received.get(name.substring(1));
                    System.out.println("  " + name + " = " + words[i]);
                }
            }
            // A first word without '.' makes substring throw here, which ends play.
            int dot = words[0].indexOf('.');
            String owner = words[0].substring(0, dot);
            Object target = screens.get(owner);
            // With no instance the owner is loaded from com.mopub with a null target, so call only
            // accepts static methods there.
            Class<?> type = target != null ? target.getClass() : Class.forName("com.mopub." + owner);
            // Comparing with game makes the wiring happen on the first Cocos call and again only
            // if something else replaced mActivity.
            if (type == MopubCocosPlugin.class && MopubCocosPlugin.mActivity != game) {
                MopubCocosPlugin.mActivity = game;
                BraneLinSDK.setCocosPluginListener(new BraneLinSDK.CocosPluginListener() {
                    @Override
                    public void callBackToCocos(String event, String data) {
                        cocosEvents.add(event);
                        remember(event, data);
                        System.out.println("callBackToCocos " + event + "(" + data + ")");
                    }
                });
            }
            try {
                // The method name is the text after the first dot of the first word; all later
                // words are the arguments.
                System.out.println("< " + call(type, target, words[0].substring(dot + 1), Arrays.copyOfRange(words, 1, words.length)));
            } catch (InvocationTargetException e) {
                System.out.println("< threw " + e.getCause());
            }
            waitQuiet();
            printEffects(game);
            // Advances the shared index so each engine message, including those caused by screens
            // printEffects opened, is remembered exactly once.
            for (; unityMessages < UnityPlayer.messages.size(); unityMessages++) {
                String message = UnityPlayer.messages.get(unityMessages);
                // A message reads Object.Callback(payload): the name lies between the first '.'
                // and the first '(', the payload between that '(' and the last character. For
                // example, GameObject.OnLogin({"token":"t"}) stores OnLogin and, through remember,
                // token = t.
                remember(message.substring(message.indexOf('.') + 1, message.indexOf('(')),
                        message.substring(message.indexOf('(') + 1, message.length() - 1));
            }
        }
        SdkServer.stop();
    }

    // The public method of that name and argument count whose arguments convert, fewest String parameters first
    private static Object call(Class<?> type, Object target, String name, String[] args) throws Exception {
        Method best = null;
        Object[] bestValues = null;
        int bestStrings = Integer.MAX_VALUE;
        // getMethods returns the public methods, inherited ones too; the static test below pairs a
        // target with instance methods and a null target with static ones.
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
            // The comparison is strict, so on a tie the first overload found wins, in whatever
            // order getMethods gives. With foo(int) and foo(String), "5" picks foo(int) with 0
            // strings, while "abc" only converts for foo(String).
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
        // "(void)" lets the printed line tell a void method from one that returned null.
        return best.getReturnType() == void.class ? "(void)" : result;
    }

    /**
     * Stores the payload under its name, then, when the payload parses as a JSON object, each key
     * recursively; optString hands a nested object on as JSON text, so deeper keys are stored too.
     * A later write overwrites the same name, so the newest value wins, and arrays or plain text
     * stay stored whole under their name only.
     */
    private static void remember(String name, String payload) {
        received.put(name, payload);
        if (payload == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(payload);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                remember(key, object.optString(key));
            }
        } catch (JSONException e) {
            // not an object: kept by its name only
        }
    }

    private static Object convert(Class<?> type, String text) {
        // The word null yields null for every parameter type, primitives included.
        if (text == null || text.equals("null")) {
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
            // Strict, because Boolean.parseBoolean would turn any other word into false and pick
            // the boolean overload.
            if (!text.equals("true") && !text.equals("false")) {
                throw new IllegalArgumentException(text);
            }
            return Boolean.parseBoolean(text);
        } else if (type == Map.class) {
            return JsonUtil.parseKeyAndValueToMap(text);
        } else if (type == String.class) {
            return text;
        }
        // Any other parameter type rejects the overload, so such methods cannot be called from the
        // file.
        throw new IllegalArgumentException(type + " " + text);
    }

    private void printEffects(UnityPlayerActivity game) throws Exception {
        List<Intent> starts = new ArrayList<>();
        for (Intent next; (next = shadowOf(game).getNextStartedActivity()) != null; ) {
            // Adding at index 0 reverses the most-recent-first draining, so starts print oldest
            // first.
            starts.add(0, next); // the latest comes first
        }
        for (Intent started : starts) {
            System.out.println("  started " + started + (started.getData() == null ? "" : " data " + started.getDataString()));
            String screen = started.getComponent() == null ? "" : started.getComponent().getClassName();
            // WeChat's answer to a sign-in goes to the app's WXEntryActivity
            if (screen.equals(WXEntryActivity.class.getName())) {
                // Only create is run on WXEntryActivity, with the started intent, so it handles
                // the answer the way Android would hand it over.
                Robolectric.buildActivity(WXEntryActivity.class, started).create();
                waitQuiet();
            } else if (screen.startsWith("com.branelin.")) {
                // the SDK's own screens (payment, customer service) come up as Android would start them
                Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), started).setup();
                waitQuiet();
                // The recursion reports what those screens caused meanwhile, using the same
                // counters, so nothing prints twice.
                printEffects(game);
            }
        }
        // the sign-in screen of the Google or Facebook stand-in: the player agrees, the answer is the same intent
        ShadowActivity.IntentForResult screen;
        // Every for-result start is consumed; only the sign-in actions get an answer.
        while ((screen = shadowOf(game).getNextStartedActivityForResult()) != null) {
            if (Arrays.asList(SIGN_IN_SCREENS).contains(screen.intent.getAction())) {
                System.out.println("  answered " + screen.intent.getAction() + " with OK");
                // The request intent itself is handed back as the result data.
                shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, screen.intent);
                waitQuiet();
            }
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        while (umengCalls < MobclickAgent.calls.size()) {
            System.out.println("  Umeng " + MobclickAgent.calls.get(umengCalls++));
        }
        // A finishing game screen is reported once; the flag is never cleared.
        if (game.isFinishing() && !finishing) {
            finishing = true;
            System.out.println("  game screen finishing");
        }
        ShadowVibrator vibrator = shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE));
        // Prints only on a change of state, with the pattern when vibration starts.
        if (vibrator.isVibrating() != vibrating) {
            vibrating = vibrator.isVibrating();
            System.out.println(vibrating ? "  vibrating " + Arrays.toString(vibrator.getPattern()) : "  vibration stopped");
        }
    }

    // Runs posted work, the looper's clock going with real time, until no new engine message or Cocos callback
    // has come for half a second (at most 10 s)
    private static void waitQuiet() throws InterruptedException {
        // count starts at -1 so at least one round runs. Each round advances the looper clock 500
        // ms in 100 ms steps and sleeps as long for background threads, and it stops after a round
        // that added no message or callback. With 20 rounds the cap is 10 s; if callbacks arrive
        // only in the first round, the loop ends after about 1 s.
        int count = -1;
        for (int i = 0; i < 20 && count != UnityPlayer.messages.size() + cocosEvents.size(); i++) {
            count = UnityPlayer.messages.size() + cocosEvents.size();
            for (int tick = 0; tick < 5; tick++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
        }
    }
}
