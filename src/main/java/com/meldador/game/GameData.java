/*
 * Holds the values the name and stats screens read, loaded from the file named by the
 * meldador.settings system property, and runs HTTP requests on their own threads. sendRequest
 * captures the current responseHandler; when the fetch ends, the thread locks the GameContext,
 * delivers the response only if that handler is still current, and redraws. cancelRequest clears
 * the handler so late answers are dropped, and requestFinished routes a result to the current
 * screen.
 */
package com.meldador.game;

import com.meldador.core.GameContext;
import com.meldador.game.state.GameMenuState;
import com.meldador.game.state.LeaderboardData;
import com.meldador.network.Response;
import com.meldador.network.ResponseHandler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public final class GameData {
    private static final int TIMEOUT = 10000;

    public GameContext screen;
    public int gameId;
    public boolean inputEnabled;
    public boolean requestPending;
    public int exitMode;
    public boolean exitRequested;
    public short lastState;
    public int score;
    public int localBest;
    public int onlineBest;
    public boolean onlineEnabled;
    public String localName;
    public String remoteName;
    public String tempName;
    public String sessionId;
    public ResponseHandler responseHandler;

    private Properties settings = new Properties();
    /**
     * Volatile because the request thread sets it and closeInput may read it from another thread.
     */
    private volatile InputStream input;

    public GameData(GameContext screen) {
        this.screen = screen;
        // What the rest of the game would have set, from the settings file
        try (InputStream in = new FileInputStream(settingsFile())) {
            settings.load(in);
        } catch (IOException err) {
            // no settings yet: the defaults below
        }
        gameId = number("gameId", "0");
        onlineEnabled = Boolean.parseBoolean(settings.getProperty("online", "false"));
        score = number("score", "9999");
        localBest = number("localBest", "9999");
        onlineBest = number("onlineBest", "-1");
        exitMode = number("exitMode", "0");
        lastState = (short)number("lastState", "0");
        sessionId = settings.getProperty("sessionId", "");
        localName = settings.getProperty("localName", "No Name");
        remoteName = settings.getProperty("remoteName", "No Name");
        tempName = settings.getProperty("tempName", "No Name");
    }

    private static final String settingsFile() {
        return (System.getProperty("meldador.settings", "meldador.properties"));
    }

    /**
     * The default goes through the same decode, and hex is accepted, so "lastState=0x26" gives 38;
     * a value that is not a number throws from the constructor.
     */
    private final int number(String key, String value) {
        return (Integer.decode(settings.getProperty(key, value).trim()).intValue());
    }

    /**
     * The whole table is written, loaded values included, replacing the file; a write error is
     * only printed.
     */
    public final void saveNames() {
        settings.setProperty("localName", localName);
        settings.setProperty("remoteName", remoteName);
        settings.setProperty("tempName", tempName);
        try (OutputStream out = new FileOutputStream(settingsFile())) {
            settings.store(out, null);
        } catch (IOException err) {
            System.err.println("Names not saved: " + err.getMessage());
        }
    }

    public final void sendRequest(String url) {
        // Captured now and compared by identity later, so a newer request or a cancel makes this
        // one's answer be ignored.
        final ResponseHandler handler = responseHandler;
        final String address = url;
        new Thread() {
            public void run() {
                Response serverResponse = fetch(address);
                synchronized (screen) {
                    // dropped when cancelled or when another request took over
                    if (handler != responseHandler)
                        return;
                    // The boolean result is ignored here.
                    handler.handleResponse(serverResponse);
                    // Printed here because Phone's loop only prints after an input line.
                    System.out.print(screen.draw());
                }
            }
        }.start();
    }

    private final Response fetch(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // For a status of 400 or more, getInputStream throws, so the status is lost and the
            // result is the same Response(0, null) as a connection failure.
            int status = conn.getResponseCode();
            // each request closes its own stream; closeInput() may close it sooner
            try (InputStream in = conn.getInputStream()) {
                input = in;
                return (new Response(status, in.readAllBytes()));
            }
        } catch (IOException err) {
            return (new Response(0, null));
        }
    }

    /**
     * The thread keeps running; only its answer is dropped.
     */
    public final void cancelRequest() {
        responseHandler = null;
    }

    /**
     * The field is cleared before closing, so a second call finds null and closes nothing.
     */
    public final void closeInput() {
        InputStream in = input;
        input = null;
        if (in != null) {
            try {
                in.close();
            } catch (IOException err) {
                // already closed
            }
        }
    }

    /**
     * The stats screen refreshes whatever the result; any other screen only gets requestPending
     * cleared.
     */
    public final void requestFinished(int result) {
        requestPending = false;
        if (screen.current instanceof GameMenuState) {
            // 2: the name was accepted, anything else: the request failed
            if (result == 2)
                ((GameMenuState)screen.current).onNameAccepted();
            else
                ((GameMenuState)screen.current).onNameSavedLocally();
        } else if (screen.current instanceof LeaderboardData) {
            ((LeaderboardData)screen.current).refresh();
        }
    }
}
