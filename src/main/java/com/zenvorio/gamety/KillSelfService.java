/*
 * After an optional delay, relaunches BaseGameActivity in a new task, clearing any activities
 * above it, and then stops itself.
 */
package com.zenvorio.gamety;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class KillSelfService extends Service {
    private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.log("KillSelfService onStartCommand");
        // Delay in milliseconds from the "Delayed" extra; a null intent or a missing extra gives
        // 0.
        int delay = intent != null ? intent.getIntExtra("Delayed", 0) : 0;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.log("KillSelfService run");
            Intent gameIntent = new Intent(KillSelfService.this, BaseGameActivity.class);
            gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Utils.log("KillSelfService run1");
            startActivity(gameIntent);
            Utils.log("KillSelfService run2");
            // Stops the service once the launch has been issued, so it does not keep running.
            stopSelf();
            Utils.log("KillSelfService run3");
            }
        }, delay);
        return super.onStartCommand(intent, flags, startId);
    }
}
