package com.pn.sdk;

import static com.pn.sdk.SdkBridgeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.PnFragmentParamsHelper;
import com.pn.sdk.utils.PnSP;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

/** The rules the jobs rest on: PnSP's typed values, the pages' data, and Api's permission bookkeeping. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    static final String CAMERA = Manifest.permission.CAMERA, PHONE = Manifest.permission.READ_PHONE_STATE;

    @Test
    public void pnSpGivesBackEachTypeItKeptAndNullRemoves() throws Exception {
        PnSP.put("s", "text");
        PnSP.put("i", 7);
        PnSP.put("l", 7000000000L);
        PnSP.put("b", true);
        PnSP.put("f", 1.5f);
        PnSP.put("j", new JSONObject().put("a", 1));
        PnSP.put("o", new StringBuilder("other"));

        assertEquals(Arrays.asList("text", 7, 7000000000L, true, 1.5f, "{\"a\":1}", "other", "dflt"), Arrays.asList(PnSP.get("s", ""),
                PnSP.get("i", 0), PnSP.get("l", 0L), PnSP.get("b", false), PnSP.get("f", 0f), PnSP.get("j", ""), PnSP.get("o", ""), PnSP.get("missing", "dflt")));

        PnSP.put("s", null);
        assertEquals("gone", PnSP.get("s", "gone"));
    }

    @Test
    public void thePaymentAndPermissionPagesGetTheirDataFromTheIntent() throws Exception {
        Intent pay = new Intent().putExtra("product", "gem1").putExtra("srvid", "s1").putExtra("nonce", "n1").putExtra("extra", "{}");
        assertEquals("{\"product\":\"gem1\",\"srvid\":\"s1\",\"nonce\":\"n1\",\"paytype\":\"google\",\"extra\":\"{}\"}",
                PnFragmentParamsHelper.getPaymentParmas(pay).getString("result"));

        Intent permission = new Intent().putExtra("isNecessary", true).putExtra("permissionsName", new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, "com.example.OWN"});
        Bundle b = PnFragmentParamsHelper.getRequestPermissionParams(permission);
        JSONObject data = new JSONObject(b.getString("result"));
        assertEquals(PHONE + "," + Manifest.permission.WRITE_EXTERNAL_STORAGE + ",com.example.OWN", data.getString("permissionsName"));
        assertEquals("PERMISSIONS_PHONE,PERMISSIONS_STORAGE,PERMISSIONS_OTHER", data.getString("permissionsKey"));
        assertEquals("PERMISSIONS_PHONE_DESC,PERMISSIONS_STORAGE_DESC,PERMISSIONS_OTHER_DESC", data.getString("permissionsText"));
        assertTrue(data.getBoolean("isNecessary"));
        assertFalse(b.getBoolean("openBilling", true));
        assertEquals(SdkBridgeTest.PAGES + "permission.html", b.getString("url"));
    }

    @Test
    public void apiKeepsTheDeniedAndTheWaitingPermissions() {
        Api api = Api.getInstance();
        api.saveDeniedPermission(CAMERA);
        api.saveDeniedPermission(CAMERA);
        api.saveDeniedPermission(PHONE);
        assertEquals(CAMERA + "," + PHONE + ",", PnSP.get("deniedPermissions", ""));
        assertTrue(api.isDeniedPermission(CAMERA));

        shadowOf(PnApplication.mPnApplication).grantPermissions(CAMERA);
        assertFalse(api.isDeniedPermission(CAMERA));
        assertEquals("," + PHONE + ",", PnSP.get("deniedPermissions", ""));
        assertTrue(api.isDeniedPermission(PHONE));

        api.requestPermissions(game(), null, "sdk", false, CAMERA, PHONE);
        assertArrayEquals(new String[]{PHONE}, api.getDeniedPermissionsArray());
        shadowOf(PnApplication.mPnApplication).grantPermissions(PHONE);
        assertTrue(api.isPermissionsGranted());
        assertNull(api.getDeniedPermissionsArray());
    }

    @Test
    public void aPermissionDeniedAgainWithoutRationaleCountsAsDeniedForGood() throws Exception {
        Activity game = game();
        PnSDK.requestPermissions(game, null, false, CAMERA);
        PnMainActivity a = open(shadowOf(game).getNextStartedActivity());
        WebView page = web(a);

        String[] answers = new String[2];
        for (int i = 0; i < 2; i++) {
            call(page, "permission", "action", "PERMIT", "permission", CAMERA);
            systemAnswers(a, CAMERA, PackageManager.PERMISSION_DENIED);
            answers[i] = answer(page).getString("result");
        }
        assertArrayEquals(new String[]{"-1", "100"}, answers);
    }
}
