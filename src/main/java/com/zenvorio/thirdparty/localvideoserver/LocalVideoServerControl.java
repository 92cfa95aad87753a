/*
 * Keeps at most one LocalVideoServer in a static field. Start creates it only when none exists, so
 * a later Start with another port is ignored until Stop stops the server and clears the field.
 */
package com.zenvorio.thirdparty.localvideoserver;

import com.zenvorio.gamety.BaseGameActivity;
import com.zenvorio.gamety.Utils;

import java.io.File;
import java.io.IOException;

public class LocalVideoServerControl {
    static final String TAG = LocalVideoServerControl.class.getSimpleName();

    static LocalVideoServer m_LocalVideoServer = null;


    private LocalVideoServerControl() {
    }

    /**
     * A port string that is not a number only prints a stack trace, and no server starts.
     */
    public static void StartByStrPort(String port4Str) {
        try {
            Start(Integer.parseInt(port4Str));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    public static void Start(int port){
        Utils.log(TAG + "::Start. port=" + port);
        try {
            if (null == m_LocalVideoServer){
                Utils.log(TAG + ". new LocalVideoServer port=" + port);

                // the video folder: the game's data folder (its cache and files)
                m_LocalVideoServer = new LocalVideoServer(port, new File(Utils.getExternalCacheDir(BaseGameActivity.getBaseGameActivity())).getParentFile());
            }
        } catch (IOException e) {
            // On failure the field stays null, so a later Start tries again.
            e.printStackTrace();
            Utils.log(TAG + " " + "Start error" + "\n" +
                    "port=" + port + "\n"  +
                    "getMessage=" + e.getMessage());
        }
        Utils.log(TAG + "::end");
    }

    public static void Stop() {
        Utils.log(TAG + "::Stop");

        if  (null != m_LocalVideoServer){
            m_LocalVideoServer.stop();
            // Clearing the field lets the next Start build a fresh server, possibly on a new port.
            m_LocalVideoServer = null;
        }
    }

}
