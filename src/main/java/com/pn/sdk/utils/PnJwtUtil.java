/*
 * Reads the stored JWT from PnSP, decodes its middle (payload) segment from URL-safe Base64 into
 * JSON, and copies known claims into a new PnAccountInfo. Every claim is optional and is set only
 * when present. Any failure is logged, and the object is returned with whatever fields were filled
 * before the failure.
 */
package com.pn.sdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.pn.sdk.bean.PnAccountInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 用于解析Jwt的工具类
 */
public class PnJwtUtil {
    private static final String TAG = "PnSDK PnJwtUtil";

    /**
     * 将JWT解析成PnAccountInfo对象
     *
     * @return PnAccountInfo
     */
    public static PnAccountInfo parseJwt() {
        // Created before the try, so it is returned even when parsing fails.
        PnAccountInfo pnSDKPassport = new PnAccountInfo();
        try {
            final String jwt = (String) PnSP.get(PnSP.KEY_JWT, "");
            PnLog.d(TAG, "jwt is empty: " + TextUtils.isEmpty(jwt));
            // Index 1 is the payload. With nothing stored, the default "" splits into a single
            // element and split[1] throws; the outer catch then returns an empty object with no
            // jwt set, because setJwt comes after this line.
            JSONObject jsonObject = new JSONObject(PnJwtUtil.decoded(jwt, 1));
            PnLog.i_permission(TAG, "jwt passport json: " + jsonObject.toString());
            pnSDKPassport.setJwt(jwt);
            if (jsonObject.has("uid")) {
                pnSDKPassport.setUid(jsonObject.getString("uid"));
            }
            if (jsonObject.has("iat")) {
                pnSDKPassport.setIat(jsonObject.getString("iat"));
            }
            if (jsonObject.has("guid")) {
                pnSDKPassport.setGuid(jsonObject.getString("guid"));
            }
            if (jsonObject.has("appid")) {
                pnSDKPassport.setAppid(jsonObject.getString("appid"));
            }
            if (jsonObject.has("exp")) {
                pnSDKPassport.setExp(jsonObject.getString("exp"));
            }
            if (jsonObject.has("vfp")) {
                pnSDKPassport.setVfp(jsonObject.getString("vfp"));
            }
            if (jsonObject.has("identifier")) {
                pnSDKPassport.setIdentifier(jsonObject.getString("identifier"));
            }
            if (jsonObject.has("provider")) {
                pnSDKPassport.setProvider(jsonObject.getString("provider"));
            }
            if(jsonObject.has("age")){
                // Accepts age as a JSON number or as a numeric string; if both reads fail, or the
                // string is empty, age is set to 0.
                int age=0;
                try{
                    age=jsonObject.getInt("age");
                }catch (Exception e){
                    try{
                        String ageStr=jsonObject.getString("age");
                        if(!TextUtils.isEmpty(ageStr)){
                            age=Integer.parseInt(ageStr);
                        }
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
                pnSDKPassport.setAge(age);
            }
            if (jsonObject.has("guest")) {
                // guest may arrive as an int or as a boolean, with true mapped to 1 and false to
                // 0. If the boolean read also fails, the exception reaches the outer catch and
                // idmd5 below is never read.
                try {
                    pnSDKPassport.setGuest(jsonObject.getInt("guest"));
                } catch (Exception e) {
                    PnLog.d(TAG,"int类型解析guest发生类型异常,boolean类型解析");
                    boolean guest = jsonObject.getBoolean("guest");
                    if(guest){
                        PnLog.d(TAG,"guest: 1");
                        pnSDKPassport.setGuest(1);
                    }else{
                        pnSDKPassport.setGuest(0);
                        PnLog.d(TAG,"guest: 0");
                    }
                }
            }
            if(jsonObject.has("idmd5")){
                pnSDKPassport.setIdmd5(jsonObject.getString("idmd5"));
            }
        } catch (Exception e) {
            PnLog.e(TAG, "解析JWT异常！");
            e.printStackTrace();
        }
        return pnSDKPassport;
    }

    /**
     * 获取指定JWT分段的信息
     *
     * @param JWTEncoded
     * @param index
     * @return
     * @throws Exception
     */
    private static String decoded(String JWTEncoded, int index) throws Exception {
        String jwtString = "";
        try {
            // split takes a regex, so the dot is escaped; "aaa.bbb.ccc" gives three parts, and
            // index 1 picks "bbb".
            String[] split = JWTEncoded.split("\\.");
            jwtString = getJson(split[index]);
        } catch (UnsupportedEncodingException e) {
        }
        return jwtString;
    }

    /**
     * 处理Base64编码的jwt分段
     *
     * @param strEncoded
     * @return
     * @throws UnsupportedEncodingException
     */
    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        // URL_SAFE decodes the '-' and '_' alphabet that JWT segments use; the bytes are then read
        // as UTF-8 JSON text.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }
}
