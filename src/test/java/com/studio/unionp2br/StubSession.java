package com.studio.unionp2br;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import app.channel.list.EpgManager;
import app.channel.list.EpisodeProgressManager;
import app.channel.list.EpisodeRepository;
import app.channel.list.MessageDisplay;
import stubserver.StubServer;

/**
 * Test fixture: the server stand-in on a free port, serving a copy of stubs/data that a test may
 * change, with the app pointed at it as a saved sign-in address would.
 */
public final class StubSession implements AutoCloseable {
    public final Path data;
    public StubServer server;
    public final String base;

    private StubSession(Path data) throws IOException {
        this.data = data;
        server = StubServer.start(0, data);
        base = "http://127.0.0.1:" + server.port();
        RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
                .edit().putString("auth_url", base + "/api/login").commit();
    }

    public static StubSession start() throws IOException {
        // Each test is a new install: the app's singletons forget the last test's preferences and views.
        for (Class<?> singleton : new Class<?>[] {EpgManager.class, MessageDisplay.class,
                EpisodeProgressManager.class, EpisodeRepository.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        Path copy = Files.createTempDirectory("stubdata");
        Path from = Path.of("stubs/data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return new StubSession(copy);
    }

    /** Launches the app and signs in on its sign-in screen; returns once the main screen is up. */
    public AppDriver signIn(String user, String password) throws IOException {
        AppDriver driver = new AppDriver().installNativeLibraries("libtvcore.so", "libm3u.so").launch();
        Activity login = driver.top();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        if (!driver.waitUntil(() -> !(driver.top() == login), 10000)) {
            throw new IllegalStateException("sign-in did not open the main screen");
        }
        driver.waitFor(1000);
        return driver;
    }

    /** Restarts the server on its port, as a server restart does: every session token is forgotten. */
    public void restart() throws IOException {
        int port = server.port();
        server.stop();
        server = StubServer.start(port, data);
    }

    /** Writes a data file of the copy, e.g. to change what the server answers. */
    public void write(String name, String content) throws IOException {
        Files.writeString(data.resolve(name), content);
    }

    @Override
    public void close() {
        server.stop();
    }
}
