/*
 * Keeps a Firebase Cloud Messaging token and a list of wanted topic subscriptions, saving the list
 * to shared preferences as one comma-joined string. onCreate creates the Handler, initializes
 * Firebase, requests the token and reloads the saved topics, so it must run before any retry can
 * be scheduled. subscribe and unsubscribe change the local list and preferences at once, then call
 * Firebase. On failure they retry every 30 seconds, but only while the list still matches the
 * requested state, so a later opposite call ends the retry loop.
 */
package com.zenvorio.gamety;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

public class Push extends PushBase {

    /**
     * Preference key for the topic list; saveTopics writes the same text as a literal, so the two
     * must stay equal.
     */
    final String mPrefKey = "FCMTopics";
    String mToken = "";
    /**
     * Topics currently wanted, in insertion order and without duplicates because addTopic checks
     * first; the retry callbacks read this list to decide whether to keep trying.
     */
    List<String> mSubcribedTopics = new ArrayList<>();
    /**
     * Reused by every listString2String call and cleared at its start; each result is copied out
     * by toString before the next call reuses it.
     */
    StringBuilder mSB = new StringBuilder();

    Handler mHandler;

    @Override
    public void onApplicationCreate(Application application)
    {
        log("push onApplicationCreate ");
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        super.onCreate(activity, savedInstanceState);
        log("push onCreate ");
        // The no-argument Handler binds to the calling thread's Looper, so all delayed retries run
        // on the thread that called onCreate.
        mHandler = new Handler();
        FirebaseApp.initializeApp(mActivity);
        requestToken();
        loadCurTopics();
    }

    @Override
    public void subscribe(final String topic, final String category)
    {
        log("push subscribe " + topic);
        // The topic is recorded before the network call so that the failure callback finds it in
        // the list and retries.
        addTopic(topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            log("push subscribe Success. topic " + topic);
                        }
                        else {
                            log("push subscribe Failure. topic " + topic);
                            // Retry only while the topic is still wanted
                            if (isStringInListString(mSubcribedTopics, topic)) {
                                log("push subscribe Failure. start subscribe " + topic);
                                // Retries after 30 * 1000 ms, which is 30 seconds; the loop
                                // repeats until Firebase succeeds or unsubscribe removes the
                                // topic.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        subscribe(topic, category);
                                    }
                                }, 30 * 1000);
                            }
                        }
                    }
                });
    }

    @Override
    public void unsubscribe(final String topic, final String category)
    {
        log("push unsubscribe " + topic);
        removeTopic(topic);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            log("push unsubscribe Success. topic " + topic);
                        } else {
                            log("push unsubscribe Failure. topic " + topic);
                            // Retry only while the topic has not been subscribed again
                            if (!isStringInListString(mSubcribedTopics, topic)) {
                                log("push unsubscribe Failure. start unsubscribe " + topic);
                                // Same 30-second loop as subscribe, ending on success or when
                                // subscribe adds the topic back.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        unsubscribe(topic, category);
                                    }
                                }, 30 * 1000);
                            }
                        }
                    }
                });
    }

    @Override
    public String getAllTopic() {
        // Gives the same comma-joined form that is saved to preferences.
        String res = listString2String(mSubcribedTopics);
        Utils.log("push getAllTopic " + res);
        return res;
    }

    @Override
    public String getRegId() {
        Utils.log("push getRegId");
        return mToken;
    }

    @Override
    public void onFirebaseNewToken(Context context, String token) {
        // Replaces the token delivered by the service callback, which may arrive after
        // requestToken has already stored a value.
        mToken = token;
    }

    void requestToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            mToken = task.getResult();
                            log("push RequestToken Success. mToken = " + mToken);
                        }
                        else {
                            log("push RequestToken Failure");
                            // Retries without limit every 30 seconds until a token is returned.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestToken();
                                }
                            }, 30 * 1000);
                        }
                    }
                });

    }

    void loadCurTopics() {
        mSubcribedTopics.clear();
        SharedPreferences settings = mActivity.getSharedPreferences("Zenvorio", Context.MODE_PRIVATE);
        String topics = settings.getString(mPrefKey, "");
        // For example "a,,b" splits into "a", "" and "b"; empty pieces are skipped, so a missing
        // entry, read as "", yields an empty list instead of one blank topic.
        String[] sVec = topics.split(",");
        for (String topic : sVec) {
            if (topic.length() == 0)
                continue;
            mSubcribedTopics.add(topic);
        }

        log("push loadCurTopics " + topics);
    }

    void addTopic(String topic) {
        // Already present means nothing changes and preferences are not rewritten.
        if (isStringInListString(mSubcribedTopics, topic)) {
            return;
        }
        mSubcribedTopics.add(topic);
        saveTopics(mSubcribedTopics);
    }

    void removeTopic(String topic) {
        // Removes the first match only and saves only when something was removed; the list holds
        // no duplicates, so one match is enough.
        for (int i = 0; i < mSubcribedTopics.size(); i++) {
            if (mSubcribedTopics.get(i).equals(topic)) {
                mSubcribedTopics.remove(i);
                saveTopics(mSubcribedTopics);
                return;
            }
        }
    }

    void saveTopics(List<String> topics) {
        String str = listString2String(topics);
        SharedPreferences settings = mActivity.getSharedPreferences("Zenvorio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("FCMTopics", str);
        // commit writes synchronously and returns whether it succeeded; that result is not checked
        // here.
        editor.commit();
        log("push saveTopics " + str);
    }

    /**
     * For example ["news", "sale"] gives "news,sale" and an empty list gives "". A topic that
     * contains a comma would come back as two topics when reloaded.
     */
    String listString2String(List<String> list) {
        if (list == null)
            return "";
        mSB.setLength(0);

        for (int i = 0; i < list.size(); i++) {
            mSB.append(list.get(i));
            if (i != list.size() - 1) {
                mSB.append(',');
            }
        }
        return mSB.toString();
    }

    boolean isStringInListString(List<String> list, String str) {
        if (list == null)
            return false;
        for (String s : list) {
            // Calls equals on str, so str must not be null, while null entries in the list simply
            // fail to match.
            if (str.equals(s))
                return true;
        }
        return false;
    }
}
