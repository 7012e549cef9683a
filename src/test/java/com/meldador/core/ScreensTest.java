package com.meldador.core;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScreensTest {
    private static HttpServer server;
    private static volatile String answer;
    private static volatile int requests;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // A loopback game server, reached as the program does: through the proxy settings
    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gameserver/", exchange -> {
            ++requests;
            byte[] body = answer.getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private File settings;

    private GameContext start(short state, String lines) throws Exception {
        settings = folder.newFile();
        Files.write(settings.toPath(), lines.getBytes(StandardCharsets.ISO_8859_1));
        System.setProperty("meldador.settings", settings.getPath());
        GameContext context = new GameContext();
        synchronized (context) {
            context.setState(state);
            context.draw();
        }
        return (context);
    }

    private GameContext nameScreen(String lines) throws Exception {
        return (start(GameContext.NAME_STATE, lines));
    }

    private static String type(GameContext context, String... lines) {
        String screen = null;
        synchronized (context) {
            for (String line : lines)
                screen = Phone.handleLine(context, line);
        }
        return (screen);
    }

    private static String waitFor(GameContext context, String text) throws Exception {
        return (waitFor(context, text, true));
    }

    private static String waitFor(GameContext context, String text, boolean shown) throws Exception {
        for (int i = 0; i < 250; ++i) {
            String screen;
            synchronized (context) {
                screen = context.draw();
            }
            if (screen.contains(text) == shown)
                return (screen);
            Thread.sleep(20);
        }
        fail((shown ? "never shown: " : "still shown: ") + text);
        return (null);
    }

    private String saved() throws Exception {
        return (new String(Files.readAllBytes(settings.toPath()), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void offlineNameIsCheckedSavedAndPrefilled() throws Exception {
        GameContext context = nameScreen("online=false\nscore=120\nlocalBest=120\n");
        String[] strings = context.strings;

        String screen = type(context, "ab", "ok");
        assertTrue(screen.contains(strings[222]));
        assertTrue(context.data.inputEnabled);

        screen = type(context, "Bobby", "ok");
        assertTrue(screen.contains(strings[428]));
        assertTrue(saved().contains("localName=Bobby"));

        type(context, "ok");
        assertEquals(0x08, context.stateId);
        assertTrue(context.data.exitRequested);
        assertTrue(nameScreen(saved()).draw().contains("[Bobby_]"));
    }

    @Test
    public void keysAfterResultFollowScores() throws Exception {
        GameContext context = nameScreen("score=150\nlocalBest=120\n");
        type(context, "Bobby", "ok", "ok");
        assertEquals(0x07, context.stateId);

        context = nameScreen("gameId=25\n");
        assertTrue(type(context, "Bobby", "ok").contains(context.strings[19]));
        type(context, "ok");
        assertEquals(0x11, context.stateId);
    }

    @Test
    public void prefillPicksTheStoredName() throws Exception {
        assertTrue(nameScreen("localName=Loc\nremoteName=Rem\n").draw().contains("[Loc_]"));
        assertTrue(nameScreen("online=true\ntempName=Tmp\nremoteName=Rem\n").draw().contains("[Tmp_]"));
        assertTrue(nameScreen("remoteName=Rem\n").draw().contains("[Rem_]"));
        assertTrue(nameScreen("").draw().contains("[_]"));
    }

    @Test
    public void backSoftKeysAndActionLeaveTheScreen() throws Exception {
        GameContext context = nameScreen("");
        type(context, "back");
        assertEquals(0x2b, context.stateId);
        assertNull(context.textFields[0]);
        assertEquals(0, context.activeTextField);

        context = nameScreen("gameId=25\n");
        type(context, "back");
        assertEquals(0x11, context.stateId);
        assertEquals(1, context.data.exitMode);

        type(context = nameScreen(""), "left");
        assertEquals(0x491, context.stateId);
        type(context = nameScreen("exitMode=1\n"), "left");
        assertEquals(0x3BC, context.stateId);
        type(context = nameScreen("exitMode=1\n"), "right");
        assertEquals(0x3B8, context.stateId);
        type(context = nameScreen("exitMode=1\nlastState=0x26\n"), "right");
        assertEquals(0x490, context.stateId);
        assertEquals(0, context.data.exitMode);

        type(context = nameScreen(""), "action");
        assertEquals(0x45C, context.stateId);
        assertTrue(context.data.exitRequested);
        type(context = nameScreen("gameId=25\n"), "action");
        assertEquals(0x11, context.stateId);
    }

    @Test
    public void onlineSignupStoresTheRegisteredName() throws Exception {
        GameContext context = nameScreen("online=true\nsessionId=s1\n");
        answer = "H\0\u00010\0\rAlice\0";
        requests = 0;
        // a second ok while the sign-up is pending sends nothing
        String screen = type(context, "Alice", "ok", "ok");
        assertTrue(screen.contains(context.strings[66]));
        assertTrue(screen.contains("(busy)"));

        waitFor(context, context.strings[425]);
        assertEquals(1, requests);
        assertTrue(saved().contains("localName=Alice"));
        type(context, "ok");
        assertEquals(0x07, context.stateId);
    }

    @Test
    public void onlineSignupErrorsGiveInputBack() throws Exception {
        GameContext context = nameScreen("online=true\n");
        answer = "H\0\u0001111\0\u0002taken\0";
        type(context, "alice", "ok");
        assertFalse(waitFor(context, context.strings[615]).contains("(busy)"));
        assertTrue(context.data.inputEnabled);
        assertFalse(context.data.requestPending);

        answer = "H\0\u00015\0\u0002Server down\0";
        type(context, "Carol", "ok");
        waitFor(context, "Server down");
    }

    @Test
    public void onlineSignupWithoutServerSavesOnThePhone() throws Exception {
        GameContext context = nameScreen("online=true\n");
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            type(context, "Dave", "ok");
            waitFor(context, context.strings[428]);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertTrue(saved().contains("remoteName=Dave"));
    }

    @Test
    public void statsScreenShowsRowsOrEndsLoading() throws Exception {
        answer = "H\0\u00014\0\u0002no stats\0";
        GameContext context = start(GameContext.STATS_STATE, "lastState=0x26\n");
        waitFor(context, context.strings[237], false);

        answer = "H\0\u00010\0\u00032\0\u0080\u00022\0\0\u0080\u0002Carol\0\0";
        assertTrue(type(context, "left").contains(context.strings[237]));
        String screen = waitFor(context, "Newest player: Carol");
        assertTrue(screen.contains("Players: 2\n"));
        assertFalse(screen.contains(context.strings[237]));

        type(context, "right");
        assertEquals(0x26, context.stateId);
    }
}
