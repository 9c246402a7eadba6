/*
 * Test-side helpers that drive the app under Robolectric. They start and stop the stubs
 * JobBoardServer, hand BtcPriceService's binder to bindService, launch MainActivity_, play drawer
 * taps and pull-to-refresh, find views, and run started FetchService Intents through the real
 * service. Call begin at the start of each test. startMain binds the price service before activity
 * setup, so the activity finds the binder. After each action, runStartedServices pumps the main
 * looper and runs services until none is left waiting.
 */
package com.alvovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvovio.app.activities.MainActivity_;
import com.alvovio.app.rest.ApiConfig;
import com.alvovio.app.rest.FetchService;
import com.alvovio.app.services.BtcPriceService;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubs.JobBoardServer;

/**
 * The host's part that Robolectric leaves out, for the start command and the tests: the stand-in
 * server of stubs/ at the address that ApiConfig.ROOT_URL names, each started FetchService
 * Intent run through the real service, and BtcPriceService's binder handed to bindService.
 */
public final class Host {

    /**
     * Key under which the running HttpServer object is kept in the system properties.
     */
    private static final String SERVER_KEY = "stubs.JobBoardServer";
    /**
     * The service created by the last bindBtcPriceService call; the next begin destroys it.
     */
    private static BtcPriceService btcPriceService = null;

    /**
     * Where each test begins: the server runs, and no BtcPriceService of an earlier test broadcasts
     * any more.
     */
    public static void begin() throws IOException {
        // onDestroy is called directly, because no ServiceController is kept for this service.
        if (btcPriceService != null) btcPriceService.onDestroy();
        btcPriceService = null;
        startServer();
    }

    /**
     * Starts the stand-in server unless it runs. It is kept in the system properties, which every
     * Robolectric sandbox shares.
     */
    public static void startServer() throws IOException {
        if (System.getProperties().get(SERVER_KEY) == null) {
            // The port is taken from ApiConfig.ROOT_URL so the app's requests reach this server; a
            // URL with no explicit port gives -1.
            HttpServer server = new JobBoardServer().start(URI.create(ApiConfig.ROOT_URL).getPort());
            System.getProperties().put(SERVER_KEY, server);
        }
    }

    public static void stopServer() {
        // remove both clears the key and returns the server, so a second call finds null and does
        // nothing. stop(0) closes the server without waiting for open exchanges.
        HttpServer server = (HttpServer) System.getProperties().remove(SERVER_KEY);
        if (server != null) server.stop(0);
    }

    /**
     * Makes bindService hand over the binder of a created BtcPriceService.
     */
    public static BtcPriceService bindBtcPriceService() {
        Application app = RuntimeEnvironment.getApplication();
        // onBind(null) runs once here, and every later bindService for this component receives
        // this same binder.
        btcPriceService = Robolectric.buildService(BtcPriceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BtcPriceService.class), btcPriceService.onBind(null));
        return btcPriceService;
    }

    /**
     * Launches the app as its launcher does, with BtcPriceService's binder ready for it.
     */
    public static ActivityController<MainActivity_> startMain() {
        bindBtcPriceService();
        // setup drives create, start, postCreate, resume and visible, so the binder must be
        // registered before this call.
        return Robolectric.buildActivity(MainActivity_.class).setup();
    }

    /**
     * Chooses drawer entry N of the main screen, as a tap on its row does.
     */
    public static void chooseInDrawer(Activity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.lv_drawer);
        // getChildAt takes a child index, which equals the position only while the first row is
        // visible. Idling the main looper then runs the work the click posted.
        drawer.performItemClick(drawer.getChildAt(position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the listener that a pull on the layout calls.
     */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // The listener is read by reflection from the private mListener field. If the library has
        // no field of that name, this throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on before onRefresh is called, as a real pull does.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * The first view of the type in the tree, leaving out the drawer.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first with children in order, so the outermost, earliest match wins.
        // Nothing inside nd_main is returned, though nd_main itself can match.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup && view.getId() != R.id.nd_main) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        // Null when no view matches.
        return null;
    }

    /**
     * Runs every FetchService Intent started so far, and those that their replies start, through
     * the real service, delivering each reply to the receivers; returns the Intents that ran.
     */
    public static List<Intent> runStartedServices() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Idling first lets posted work start its services before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> ran = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents for other services are taken off the queue and dropped without running.
            if (FetchService.class.getName().equals(intent.getComponent().getClassName())) {
                // Each Intent gets its own service instance, started with flags 0 and start id 1.
                ServiceController<FetchService> controller =
                        Robolectric.buildService(FetchService.class, intent).create().startCommand(0, 1);
                // IntentService handles the Intent on its own thread and stops itself after it.
                long end = System.currentTimeMillis() + 20000;
                // Polls every 5 ms for up to 20 seconds for the worker to stop itself. After a
                // timeout the Intent is still counted as ran.
                while (!shadowOf(controller.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
                    Thread.sleep(5);
                }
                ran.add(intent);
            }
            // Idling delivers the reply broadcasts, whose receivers may start more services; the
            // loop then picks those up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ran;
    }
}
