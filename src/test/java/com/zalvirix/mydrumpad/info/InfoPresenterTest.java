/*
 * These tests check which InfoView calls InfoPresenter.load makes for each kind of input. The
 * inputs are a pad descriptor without an id, a descriptor with a bad id, a descriptor with a
 * server id, no input, a server id alone, and an unknown id. The view is a dynamic proxy that logs
 * each call as its name plus its arguments. The test reads that shared log, waiting with waitFor
 * wherever the presenter finishes its work later.
 */
package com.zalvirix.mydrumpad.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zalvirix.mydrumpad.AppTestCase;
import com.zalvirix.mydrumpad.pad.LocalPad;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The presenter's load branches: a descriptor with or without an id, a bad id, an id only, a pad
 * the server does not know, and nothing at all.
 */
public class InfoPresenterTest extends AppTestCase {

    /**
     * This log is shared between the test and the proxy. The proxy may run on another thread, so
     * both sides lock it.
     */
    private final List<String> calls = new ArrayList<>();

    private InfoPresenter presenter() {
        // Each call is logged as the method name followed by Arrays.toString of its arguments. For
        // example, setTitle("Local") is logged as "setTitle[Local]". Methods returning boolean get
        // false, and all others get null.
        InfoView view = (InfoView) Proxy.newProxyInstance(InfoView.class.getClassLoader(), new Class<?>[]{InfoView.class},
                (proxy, method, args) -> {
                    synchronized (calls) {
                        calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        return new InfoPresenter(view, new InfoHelper());
    }

    private boolean called(String call) {
        synchronized (calls) {
            // A substring match over the whole log, so a name with no brackets matches that call
            // with any arguments.
            return calls.toString().contains(call);
        }
    }

    @Test
    public void loadTakesEachBranch() throws Exception {
        LocalPad local = new LocalPad();
        local.setTitle("Local");
        // A descriptor without an id is shown straight away, and no error is reported.
        presenter().load(new Gson().toJson(local), null);
        assertTrue(calls.toString(), called("showStatus[8]") && called("setTitle[Local]"));
        assertFalse(called("showError"));

        calls.clear();
        // The id "00ff" cannot be used, so the presenter reports showError with a null argument.
        presenter().load("{\"title\":\"Broken\",\"id\":\"00ff\"}", null);
        assertTrue(calls.toString(), called("showError[null]"));

        calls.clear();
        // With neither a descriptor nor an id, a status resource and an error are shown.
        presenter().load(null, null);
        assertTrue(calls.toString(), called("showStatusRes[4]") && called("showError[null]"));

        String padId = createPad("Served", createUser("served" + System.nanoTime(), "Server"), new byte[]{1},
                new JSONObject().put("demoLink", "http://www.youtube.com/watch?v=x"));
        calls.clear();
        // With only an id, the pad is fetched later. Then its title, demo link, uploader name and
        // not-downloaded state are shown.
        presenter().load(null, padId);
        waitFor(() -> called("setTitle[Served]"));
        assertTrue(calls.toString(), called("showDemo") && called("setUploader[Server]") && called("showNotDownloaded"));

        LocalPad described = new LocalPad();
        described.setId(padId);
        described.setTitle("Described");
        calls.clear();
        // A descriptor that carries a server id shows its own title at once. The server's title
        // follows when the fetch finishes.
        presenter().load(new Gson().toJson(described), null);
        assertTrue(called("setTitle[Described]"));
        waitFor(() -> called("setTitle[Served]"));

        calls.clear();
        // For an id the server does not know, exactly one error is shown and no title is set.
        presenter().load(null, "noSuchPad");
        waitFor(() -> called("showError"));
        assertFalse(called("setTitle"));
        assertEquals(1, calls.stream().filter(c -> c.startsWith("showError")).count());

        // Sharing before any pad is known does nothing.
        calls.clear();
        presenter().requestPadData();
        assertTrue(calls.isEmpty());
    }
}
