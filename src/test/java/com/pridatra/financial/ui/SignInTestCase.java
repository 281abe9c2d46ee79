package com.pridatra.financial.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pridatra.financial.AppTestCase;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.response.Response4Login;
import com.pridatra.financial.utils.UIUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/** Accounts for the sign-in tests: fresh users and sessions made through the stand-in's own API. */
public abstract class SignInTestCase extends AppTestCase {
    private static final Random RND = new Random();

    protected static String freshMobile() {
        return "139" + String.format("%08d", RND.nextInt(100_000_000));
    }

    /** Calls the stand-in as the app does (form POST) and returns its envelope. */
    protected static JsonObject post(String path, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(in, JsonObject.class);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers a new user with the SMS code the stand-in sent; returns the mobile. */
    protected static String newUser(String password) {
        String mobile = freshMobile();
        post("/auth/sendMsgCode", "mobile", mobile, "operate", "1");
        JsonObject r = post("/auth/register", "mobile", mobile, "password", password,
                "codekey", server.lastSmsCode(mobile));
        assertEquals(r.toString(), 0, r.get("err_code").getAsInt());
        return mobile;
    }

    /** Logs in through the stand-in and stores the user as Activity4Login does. */
    protected static Bean4UserInfo signIn(Context context, String mobile, String password) {
        JsonObject r = post("/auth/login", "mobile", mobile, "password", password);
        Bean4UserInfo user = new Gson().fromJson(r, Response4Login.class).data;
        user.userName = mobile;
        user.userPass = password;
        UIUtils.setUserInfo(context, user);
        return user;
    }

    /** The stand-in's err_code for the profile of this token (1004 once it no longer knows it). */
    protected static int profileCode(String token) {
        return post("/user/profile", "token", token).get("err_code").getAsInt();
    }
}
