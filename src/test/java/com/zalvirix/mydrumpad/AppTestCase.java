package com.zalvirix.mydrumpad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.parse.ParseObject;
import com.parse.ParseReset;
import com.parse.ParseUser;
import com.zalvirix.mydrumpad.communication.parse.PadDownloadService;
import com.zalvirix.mydrumpad.communication.parse.ParsePad;
import com.zalvirix.mydrumpad.communication.parse.ParseSample;
import com.zalvirix.mydrumpad.pad.DrumPadManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Base of the tests: a fresh kit and Parse set-up per test, waiting on the main looper, and the
 * stand-in backend's REST API (master key) for each test's own data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String SERVER = "http://127.0.0.1:1337/parse";

    @Before
    public void resetSingletons() {
        ShadowLog.stream = System.out;
        // Normal permissions are granted at install on a device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        ParseReset.restartEventuallyQueue();
        // The enums outlive a test's Application; bind them to this one.
        DrumPadManager.INSTANCE.init();
        ParseObject.registerSubclass(ParsePad.class);
        ParseObject.registerSubclass(ParseSample.class);
    }

    @After
    public void resetParse() {
        ParseReset.reset();
    }

    /** Runs what the main looper has queued. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 30 seconds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Lets the clock run too, for delayed messages (of this and other loopers).
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the stand-in backend's REST API with the master key. */
    protected static JSONObject rest(String method, String path, String contentType, byte[] body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-Parse-Application-Id", "mydrumpad");
            connection.setRequestProperty("X-Parse-Master-Key", "mydrumpad-master-key");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONObject answer = new JSONObject(bytes.toString("utf-8"));
            assertTrue(answer.toString(), connection.getResponseCode() < 400);
            return answer;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static JSONObject rest(String method, String path, JSONObject body) {
        return rest(method, path, "application/json", body == null ? null : body.toString().getBytes());
    }

    /** A new user with the password "secret"; returns its id. */
    protected static String createUser(String username, String displayName) throws Exception {
        JSONObject user = new JSONObject().put("username", username).put("password", "secret");
        if (displayName != null) {
            user.put("displayName", displayName);
        }
        return rest("POST", "/users", user).getString("objectId");
    }

    /** Signs a new user in on the app, as a sign-in would. */
    protected static ParseUser signIn(String displayName) throws Exception {
        String username = "user" + System.nanoTime();
        createUser(username, displayName);
        return ParseUser.logIn(username, "secret");
    }

    /** Lets bindService reach a PadDownloadService, which Robolectric does not start by itself. */
    protected static PadDownloadService bindableDownloadService() {
        PadDownloadService service = Robolectric.buildService(PadDownloadService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PadDownloadService.class),
                service.onBind(null));
        return service;
    }

    /** Runs the service the app last started (a bind counts as a start here), as the system would. */
    protected static <T extends Service> T runStartedService(Class<T> type) {
        Intent started = null;
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                started = intent;
            }
        }
        assertTrue("no service started", started != null);
        return Robolectric.buildService(type, started).create().startCommand(0, 1).get();
    }

    /** Makes a market app resolve, as on a device with a store. */
    protected static void installMarket(Context context) {
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "market";
        market.activityInfo.name = "Market";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())), market);
    }

    /** The zip that the default kit uploads as. */
    protected static byte[] defaultKitZip() throws Exception {
        DrumPadManager.INSTANCE.reload();
        return DrumPadManager.INSTANCE.generateZipData();
    }

    protected static JSONObject pointer(String className, String id) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
    }

    /** Stores bytes as a file; returns the File value to put on an object. */
    protected static JSONObject uploadFile(String name, byte[] data) throws Exception {
        JSONObject file = rest("POST", "/files/" + name, "application/octet-stream", data);
        return new JSONObject().put("__type", "File").put("name", file.getString("name")).put("url", file.getString("url"));
    }

    /** A pad of the given user with the given zip; extra fields may be null. */
    protected static String createPad(String title, String userId, byte[] zip, JSONObject extra) throws Exception {
        JSONObject pad = extra == null ? new JSONObject() : extra;
        pad.put("title", title).put("User", pointer("_User", userId)).put("zip", uploadFile("pad.zip", zip));
        return rest("POST", "/classes/Pad", pad).getString("objectId");
    }
}
