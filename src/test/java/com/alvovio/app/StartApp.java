/*
 * Drives the app from the command line under Robolectric. It launches the main screen, replays the
 * "steps" property, and after each step runs pending services, follows started activities and
 * dumps the top screen as text and a PNG. screens is a stack of activity controllers whose top is
 * the activity shown. settle pushes newly started app activities, and back pops them. Dialog
 * printing and button clicks always use the latest alert. The first network step remembers the
 * active NetworkInfo, so network on can restore it.
 */
package com.alvovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alvovio.app.helpers.FetchHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (see README): starts the stand-in server, launches MainActivity_ with the
 * host's part done by Host, and prints what the screen shows, saving it as target/screen-N.png.
 * The system property "steps" then plays what a user does, one step after another (separated by
 * ";"), printing the screen after each: "drawer N" (choose drawer entry N), "tap N" (row or group
 * N of the shown list), "end" (scroll to the end of the list), "refresh" (pull to refresh),
 * "featured" (FetchHelper.getFeatured), "search TEXT" (submit TEXT in the action bar's
 * SearchView), "menu ID" (an action bar item, by id name), "back", "resume" (leave and come back),
 * "server off", "server on", "network off", "network on", "button positive|negative" (of the
 * shown dialog). Not a test: surefire leaves it out unless it is named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The top is the activity the user sees; play and settle always act on screens.peek().
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Counter for screenshot names, so the first saved picture is screen-0.png.
     */
    private int shots = 0;
    /**
     * The network that was active before the first network step, kept so that network on can bring
     * it back.
     */
    private NetworkInfo network = null;

    @Test
    public void start() throws Exception {
        Host.startServer();
        screens.push(Host.startMain());
        settle();
        // With no property there are no steps, and only the launch screen is shown.
        String steps = System.getProperty("steps", "");
        // For example, steps="drawer 1; tap 0" gives "drawer 1" and "tap 0" after trimming. Empty
        // parts, such as the one after a trailing semicolon, are skipped.
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("\n>>> " + step);
            // The action is the text before the first space and arg is everything after it, so
            // "search java dev" plays search with arg "java dev". A step with no space gets an
            // empty arg.
            play(step.split(" ")[0], step.contains(" ") ? step.substring(step.indexOf(' ') + 1) : "");
            settle();
        }
    }

    private void play(String action, String arg) throws Exception {
        Activity activity = screens.peek().get();
        View root = activity.getWindow().getDecorView();
        switch (action) {
            case "drawer":
                Host.chooseInDrawer(activity, Integer.parseInt(arg));
                break;
            case "tap":
                AbsListView list = Host.find(root, AbsListView.class);
                int pos = Integer.parseInt(arg);
                // pos is an adapter position, and subtracting getFirstVisiblePosition turns it
                // into a child index. For example, pos 12 with row 10 first visible clicks child
                // 2. A row off screen passes a null view.
                list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
                break;
            case "end":
                AbsListView shown = Host.find(root, AbsListView.class);
                // Selecting the last adapter position scrolls the list to its end.
                shown.setSelection(shown.getCount() - 1);
                break;
            case "refresh":
                Host.pullToRefresh(Host.find(root, SwipeRefreshLayout.class));
                break;
            case "featured":
                FetchHelper.getFeatured(activity);
                break;
            case "search":
                SearchView searchView = Host.find(root, SearchView.class);
                // The SearchView is expanded first, as after a tap on its icon; submit=true hands
                // the query to its listener.
                searchView.setIconified(false);
                searchView.setQuery(arg, true);
                break;
            case "menu":
                // The id name is looked up among the app's R.id resources; an unknown name gives
                // id 0.
                shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(arg, "id", activity.getPackageName()));
                break;
            case "back":
                // The top activity goes through its whole teardown, then the one below is brought
                // back in back-navigation order: restart, start, resume.
                screens.pop().pause().stop().destroy();
                screens.peek().restart().start().resume();
                break;
            case "resume":
                // Pausing and resuming makes fragments such as the drawer unregister and register
                // their receivers again.
                screens.peek().pause().resume();
                break;
            case "server":
                if (arg.equals("on")) Host.startServer(); else Host.stopServer();
                break;
            case "network":
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                // The active network is saved only once, so later steps keep restoring the
                // original one.
                if (network == null) network = cm.getActiveNetworkInfo();
                // Setting null leaves the app with no active network.
                shadowOf(cm).setActiveNetworkInfo(arg.equals("on") ? network : null);
                break;
            case "button":
                // Clicks a button of the most recently created alert, whether or not it is still
                // showing.
                ShadowAlertDialog.getLatestAlertDialog().getButton(
                        arg.equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            default:
                // An unknown action is reported and the run goes on with the next step.
                System.out.println("unknown step: " + action);
        }
    }

    /**
     * Does the host's part until nothing is left to do, opens each activity of the app that was
     * started, and prints the screen.
     */
    private void settle() throws Exception {
        Intent started;
        // Each pass runs services, waits for pictures, idles the looper and takes one started
        // activity. The loop ends when a pass finds none.
        do {
            Host.runStartedServices();
            Thread.sleep(300); // pictures load on Universal Image Loader's threads
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An Intent for the app's own package opens that activity on top, after the current
            // one is paused and stopped. Intents for other packages, or with no component, are
            // only printed.
            if (started != null && started.getComponent() != null
                    && started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                screens.peek().pause().stop();
                screens.push(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup());
            } else if (started != null) {
                // A chooser Intent wraps the real one in EXTRA_INTENT, so the inner extras are
                // printed too.
                Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("started outside the app: " + started + " " + started.getExtras()
                        + (inner != null ? " " + inner.getExtras() : ""));
            }
        } while (started != null);
        // Only the top screen is printed, and only once everything has settled.
        show(screens.peek().get());
    }

    /**
     * Prints the action bar title, every shown text of the window and the dialog on top, and
     * saves the window as a PNG under target/.
     */
    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The cast to ActionBarActivity means every app activity that reaches here must be one.
        System.out.println("=== " + activity.getClass().getSimpleName() + ": "
                + ((ActionBarActivity) activity).getSupportActionBar().getTitle());
        print(root, "");
        // The latest alert is printed only while it is showing; a dismissed alert stays the latest
        // but is skipped.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage()
                    + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                    + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        }
        // The picture takes the decor view's laid-out size; with GraphicsMode NATIVE the draw
        // renders real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files go to target under the working directory, which must already exist, or
        // FileOutputStream throws.
        File file = new File("target", "screen-" + shots++ + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + file + ")");
    }

    private static void print(View view, String indent) {
        // The drawer is never skipped: it is marked closed when hidden, and its children are still
        // walked.
        if (view.getId() == R.id.nd_main) {
            System.out.println(indent + "[drawer" + (view.getVisibility() == View.VISIBLE ? "" : ", closed") + "]");
        } else if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A WebView prints the last HTML passed to loadDataWithBaseURL, which is how DetailsBase
        // fills it.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            System.out.println(indent + "[web] " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks are shown as " / " so each text stays on one output line.
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of depth adds one space of indent.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + " ");
        }
    }
}
