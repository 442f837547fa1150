/*
 * Hosts the app under Robolectric behind a line-based console. run() starts MainActivity, then
 * loops through settle, print and one read command until quit, end of input or the last activity
 * finishing. stack and requestCodes grow and shrink together, holding one request code per open
 * activity (-1 for MainActivity). This lets settle hand a finished activity's result to the one
 * below it.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorleza.android.timebosscloud.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android device: Robolectric hosts the app. It starts MainActivity and prints
 * what the top screen shows, then reads commands from standard input, one a line:
 *   click TEXT         taps the button, check box, text or list row showing TEXT
 *   type N TEXT        types TEXT into the N-th edit field (from 0)
 *   select N TEXT      picks TEXT in the N-th spinner
 *   page N             swipes the pager to page N
 *   quit
 * Activities that the app starts are opened on top, and their result goes back when they finish.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private String lastToast;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        stack.add(Robolectric.buildActivity(MainActivity.class).setup());
        requestCodes.add(-1);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (!stack.isEmpty()) {
            settle();
            if (stack.isEmpty()) {
                break;
            }
            print();
            String line = in.readLine();
            if (line == null || line.trim().equals("quit")) {
                break;
            }
            try {
                command(line.trim().split(" ", 3));
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void command(String[] words) {
        View root = top().getWindow().getDecorView();
        String rest = words.length > 1 ? words[1] + (words.length > 2 ? " " + words[2] : "") : "";
        if (words[0].equals("click")) {
            click(root, rest);
        } else if (words[0].equals("type")) {
            ((EditText) find(root, EditText.class).get(Integer.parseInt(words[1]))).setText(words[2]);
        } else if (words[0].equals("select")) {
            Spinner spinner = (Spinner) find(root, Spinner.class).get(Integer.parseInt(words[1]));
            for (int i = 0; i < spinner.getCount(); i++) {
                if (String.valueOf(spinner.getItemAtPosition(i)).equals(words[2])) {
                    spinner.setSelection(i);
                }
            }
        } else if (words[0].equals("page")) {
            ((ViewPager) find(root, ViewPager.class).get(0)).setCurrentItem(Integer.parseInt(words[1]), false);
        } else {
            System.out.println("! unknown command");
        }
    }

    private void click(View root, String text) {
        for (View v : find(root, View.class)) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
            if (v instanceof AdapterView && !(v instanceof Spinner)) {
                AdapterView<?> list = (AdapterView<?>) v;
                for (int i = 0; i < list.getCount(); i++) {
                    if (String.valueOf(list.getItemAtPosition(i)).equals(text)) {
                        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                        return;
                    }
                }
            }
        }
        System.out.println("! nothing shows " + text);
    }

    /**
     * Runs the main looper until the app's background loads are done, opens what the app started
     * and closes what finished.
     */
    private void settle() throws Exception {
        // Forty idles with 50 ms pauses give background loads about two seconds; a load that takes
        // longer shows up only at a later settle.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("Toast: " + toast);
        }
        lastToast = toast;
        ShadowActivity shadow = shadowOf(top());
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (started != null) {
            Intent intent = started.intent;
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requestCodes.add(started.requestCode);
            settle();
        } else if (top().isFinishing()) {
            int resultCode = shadow.getResultCode();
            Intent data = shadow.getResultIntent();
            int requestCode = requestCodes.remove(stack.size() - 1);
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (stack.isEmpty()) {
                return;
            }
            // A finished activity's result reaches the one below it only when it was started with
            // a request code of 0 or more.
            if (requestCode >= 0) {
                shadowOf(top()).callOnActivityResult(requestCode, resultCode, data);
            }
            settle();
        }
    }

    private void print() {
        System.out.println("==== " + top().getTitle());
        int edit = 0;
        int spinner = 0;
        for (View v : find(top().getWindow().getDecorView(), View.class)) {
            if (v instanceof Spinner) {
                Object item = ((Spinner) v).getSelectedItem();
                System.out.println("[spinner " + spinner++ + "] " + (item == null ? "" : item) + " (" + ((Spinner) v).getCount() + " items)");
            } else if (v instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v;
                for (int i = 0; i < list.getCount(); i++) {
                    System.out.println("  - " + list.getItemAtPosition(i));
                }
            } else if (v instanceof EditText) {
                System.out.println("[edit " + edit++ + "] " + ((EditText) v).getText());
            } else if (v instanceof CheckBox) {
                System.out.println((((CheckBox) v).isChecked() ? "[x] " : "[ ] ") + ((CheckBox) v).getText());
            } else if (v instanceof Button) {
                System.out.println("[" + ((Button) v).getText() + "]" + (v.isEnabled() ? "" : " (off)"));
            } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println(((TextView) v).getText());
            }
        }
    }

    /**
     * The shown views of the given type, in layout order; of a pager only its current page.
     */
    private static List<View> find(View root, Class<?> type) {
        List<View> result = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return result;
        }
        if (type.isInstance(root)) {
            result.add(root);
        }
        if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (!(group instanceof ViewPager) || child.getLeft() == group.getScrollX()) {
                    result.addAll(find(child, type));
                }
            }
        }
        return result;
    }
}
