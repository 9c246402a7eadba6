/*
 * Bound Android service that fetches the BTC price from AlvovioAPI every minute and broadcasts it.
 * onCreate starts a Timer whose first run is immediate. Each run sends action "re_btc" with the
 * float extra "ex_btc", limited to receivers that hold FetchService.PERMISSION_RESPONSE. Clients
 * bind through LocalBinder to reach the instance directly. onDestroy cancels both the task and the
 * timer so no broadcasts follow.
 */
package com.alvovio.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alvovio.app.rest.AlvovioAPI;
import com.alvovio.app.rest.FetchService;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BtcPriceService extends Service {

    private final IBinder mBinder = new LocalBinder();
    private final Random mGenerator = new Random();
    private float previousValue;

    private TimerTask timerTask;
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();

        // Broadcasts the current BTC price once a minute; 0 when the request fails
        timerTask = new TimerTask() {
            @Override
            public void run() {
                float btcPrice = 0f;
                try {
                    AlvovioAPI alvovioAPI = AlvovioAPI.getInstance();
                    btcPrice = alvovioAPI.getBtcPrice();
                } catch (Exception ignored) {

                }
                Intent broadcast = new Intent();
                broadcast.putExtra("ex_btc", btcPrice);
                broadcast.setAction("re_btc");
                sendBroadcast(broadcast, FetchService.PERMISSION_RESPONSE);
            }
        };

        timer = new Timer();
        // The period is in milliseconds, so 60 * 1000 = 60000 is one minute. Runs happen on the
        // Timer's own thread, which keeps the network call off the main thread.
        timer.scheduleAtFixedRate(timerTask, 0, 60 * 1000);

    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        timerTask.cancel();
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Binder for callers in the same process. getService returns the running service object.
     */
    public class LocalBinder extends Binder {
        public BtcPriceService getService() {
            return BtcPriceService.this;
        }
    }

    public float getPreviousValue() {
        return previousValue;
    }
}
