/*
 * Exercises the update check behind the Settings tab's third item against the StubSession server.
 * It covers the offer dialog, the download into Downloads and its rejection, a failed download,
 * denied storage, each error message and the pending-install flag. Each test calls open itself,
 * because one signs in without entering Settings first, and close stops whichever session was
 * started. answer serves a given body as files/update.json and points update_url at it. Without
 * it, the check answers from the server's release.json, which sameVersionSaysThereIsNoUpdate
 * rewrites. Messages are counted from the driver log's toast lines.
 */
package com.studio.unionp2br.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.studio.unionp2br.AppDriver;
import com.studio.unionp2br.R;
import com.studio.unionp2br.StubSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The update check of the Settings tab against the server stand-in, and the download after it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SettingsUpdateTest {
    /**
     * The toast shown when a downloaded update file is rejected. The served file is rejected, so a
     * completed download ends with it.
     */
    private static final String INVALID = "Arquivo de atualização inválido";

    private final Application app = RuntimeEnvironment.getApplication();
    private StubSession session;
    private AppDriver driver;

    @After
    public void close() {
        session.close();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
    }

    private long toasts(String text) {
        return driver.log().stream().filter(line -> line.equals("[toast] " + text)).count();
    }

    private void open() throws Exception {
        session = StubSession.start();
        // Reuses SettingsTest's helpers, so the focus starts on clear data.
        driver = SettingsTest.enterSettings(SettingsTest.signIn(session));
    }

    /** Presses OK on "check for update", two items below clear data. */
    private void checkForUpdate() {
        driver.step("DPAD_DOWN");
        driver.step("DPAD_DOWN");
        driver.step("DPAD_CENTER");
    }

    private String dialogText(int id) {
        // Reads a text view of the dialog on top. It fails if no dialog is showing.
        return ((TextView) driver.showingDialog().findViewById(id)).getText().toString();
    }

    /** Serves an answer of the update check as a file of the server, where update_url points. */
    private void answer(String body) throws Exception {
        // Written into the session's data copy, so the server serves it under /files/.
        session.write("files/update.json", body);
        prefs().edit().putString("update_url", session.base + "/files/update.json").commit();
    }

    @Test
    public void newerReleaseIsDownloadedUpToTheSignatureCheck() throws Exception {
        open();
        checkForUpdate();
        // From the server's default answer: 1.0 installed against 1.1 offered.
        assertTrue(driver.waitUntil(() -> driver.showingDialog() != null, 5000));
        assertEquals("Versão atual: 1.0", dialogText(R.id.current_version));
        assertEquals("Nova versão: 1.1", dialogText(R.id.new_version));
        assertEquals("Correções de estabilidade e novo guia de programação.", dialogText(R.id.changelog_text));

        // RIGHT moves to the button that starts the download.
        driver.step("DPAD_RIGHT");
        driver.step("DPAD_CENTER");
        // The whole file downloads and is then rejected, which shows INVALID once.
        assertTrue(driver.waitUntil(() -> toasts(INVALID) == 1, 15000));

        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "unionp2br-1.1.apk");
        // The saved file must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(session.data.resolve("files/unionp2br-1.1.apk")), Files.readAllBytes(apk.toPath()));
        assertNull(driver.showingDialog());
        // A rejected file leaves no pending install behind.
        assertFalse(prefs().contains("apk_pending_install"));
    }

    @Test
    public void failedDownloadShowsItsReasonAndNoInstallDialog() throws Exception {
        open();
        checkForUpdate();
        assertTrue(driver.waitUntil(() -> driver.showingDialog() != null, 5000));
        // Kept before the failure, because the dialog closes afterwards.
        ProgressBar progress = driver.showingDialog().findViewById(R.id.update_progress_bar);
        // Stopping the server before the download makes it fail. The reason in the toast is the
        // code the app received.
        session.close();
        driver.step("DPAD_RIGHT");
        driver.step("DPAD_CENTER");

        assertTrue(driver.waitUntil(() -> toasts("Falha ao baixar a atualização (Motivo: 0)") == 1, 15000));
        // The bar's steps, one a second, end at 90 %; no install dialog follows them.
        assertTrue(driver.waitUntil(() -> progress.getProgress() == 90, 15000));
        driver.waitFor(1500);
        // The bar is still at 90 after 1.5 s more.
        assertEquals(90, progress.getProgress());
        assertNull(driver.showingDialog());
        assertEquals(0, toasts(INVALID));
    }

    @Test
    public void sameVersionSaysThereIsNoUpdate() throws Exception {
        open();
        // A release at the installed version gives a toast and no dialog.
        session.write("release.json", "{\"versionName\": \"1.0\", \"file\": \"unionp2br-1.1.apk\", \"changeLog\": \"-\"}");
        checkForUpdate();

        assertTrue(driver.waitUntil(() -> toasts("Você já tem a versão mais recente") == 1, 5000));
        assertNull(driver.showingDialog());
    }

    @Test
    public void arrayAnswerOffersTheUpdateAndLaterClosesIt() throws Exception {
        open();
        // The array form: the first element's "release" object supplies the version, file URL,
        // size and changelog. 1.2 is newer than 1.0.
        answer("[{\"release\":{\"versionName\":\"1.2\",\"url\":\"" + session.base
                + "/files/unionp2br-1.1.apk\",\"size\":225,\"changeLog\":\"Novo player\"}}]");
        checkForUpdate();
        assertTrue(driver.waitUntil(() -> driver.showingDialog() != null, 5000));
        assertEquals("Nova versão: 1.2", dialogText(R.id.new_version));
        assertEquals("Novo player", dialogText(R.id.changelog_text));

        // OK on the initially focused button closes the offer.
        driver.step("DPAD_CENTER");
        assertNull(driver.showingDialog());
    }

    @Test
    public void eachUpdateErrorShowsItsMessageOnce() throws Exception {
        open();
        // Focus stays on the update item, so each case below only presses OK.
        driver.step("DPAD_DOWN");
        driver.step("DPAD_DOWN");
        // Each pair is a body to serve and its expected toast. A null body instead points
        // update_url at a file the server does not have.
        String[][] cases = {
                {"{\"code\":1}", "Erro: Resposta inválida da API de atualização"},
                {"[]", "Erro: Nenhuma atualização disponível"},
                {"<html>", "Erro: Resposta inválida da API"},
                {null, "Erro ao verificar atualização"},
        };
        for (String[] c : cases) {
            if (c[0] != null) answer(c[0]);
            else prefs().edit().putString("update_url", session.base + "/files/none.json").commit();
            expectOnce(c[1]);
        }
        // The app answers this update_url with the URLs-not-configured message.
        prefs().edit().putString("update_url", "http://api.example/update").commit();
        expectOnce("URLs não configuradas. Faça login novamente.");
        // With the server stopped the connection fails, giving the generic error.
        prefs().edit().putString("update_url", session.base + "/api/update").commit();
        session.close();
        expectOnce("Erro ao verificar atualização");
    }

    /** Presses OK on the focused update item and expects the message alone, once. */
    private void expectOnce(String message) {
        // Counts before pressing, waits for exactly one more toast, then waits 300 ms more so that
        // a second copy would be caught. The assertion message prints the new log lines.
        int before = driver.log().size();
        long seen = toasts(message);
        driver.step("DPAD_CENTER");
        assertTrue(message, driver.waitUntil(() -> toasts(message) == seen + 1, 5000));
        driver.waitFor(300);
        assertEquals(driver.log().subList(before, driver.log().size()).toString(), seen + 1, toasts(message));
        assertEquals(0, toasts("Você já tem a versão mais recente"));
        assertNull(driver.showingDialog());
    }

    @Test
    public void leavingTheScreenWhileTheCheckWaitsDropsItsAnswer() throws Exception {
        open();
        List<Throwable> crashes = new ArrayList<>();
        // Saved and restored in finally, so later tests keep the runner's handler.
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        // An exception on any thread is collected here instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // A server that takes the request and answers nothing until it closes.
            try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                prefs().edit().putString("update_url", "http://127.0.0.1:" + slow.getLocalPort() + "/update").commit();
                checkForUpdate();
                // Two BACK presses close Settings and the main screen, leaving no activity on top.
                driver.step("BACK").step("BACK");
                assertNull(driver.top());
            }
            // Closing the socket ends the request. This wait gives its answer time to arrive with
            // no screen left.
            driver.waitFor(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
        // No thread may have died on the late answer.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void pendingInstallIsCheckedOnReturnAndClearedWhenInstalled() throws Exception {
        session = StubSession.start();
        // Signs in without entering Settings, so the pending flag is set before the tab opens.
        driver = SettingsTest.signIn(session);
        File apk = new File(app.getExternalFilesDir(null), "unionp2br-1.1.apk");
        Files.copy(session.data.resolve("files/unionp2br-1.1.apk"), apk.toPath());
        prefs().edit().putBoolean("apk_pending_install", true).putString("apk_file_path", apk.getPath()).commit();
        // Entering Settings checks the pending file, rejects it and clears the flag.
        SettingsTest.enterSettings(driver);

        assertEquals(1, toasts(INVALID));
        assertFalse(prefs().contains("apk_pending_install"));

        prefs().edit().putBoolean("apk_pending_install", true).putString("apk_file_path", apk.getPath())
                .putString("update_version", "1.1").commit();
        // The system sends MY_PACKAGE_REPLACED after the app is updated, and its handling clears
        // the flag and the version.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        driver.waitFor(300);
        assertFalse(prefs().contains("apk_pending_install"));
        assertFalse(prefs().contains("update_version"));
    }

    @Test
    public void belowAndroid10TheDownloadAsksForStorage() throws Exception {
        open();
        Activity main = driver.top();
        checkForUpdate();
        assertTrue(driver.waitUntil(() -> driver.showingDialog() != null, 5000));
        driver.step("DPAD_RIGHT");
        // The device is an Android 9 one from here on, as far as the app asks (only SDK 35 is hosted).
        int sdk = Build.VERSION.SDK_INT;
        // Restored in finally, so later tests see the real SDK level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            driver.step("DPAD_CENTER");
            // Below Android 10 the download first asks for WRITE_EXTERNAL_STORAGE.
            assertTrue(driver.waitUntil(() -> shadowOf(main).getLastRequestedPermission() != null, 5000));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Denies the request by calling the activity's callback directly with the request's own
        // code.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        driver.waitFor(300);
        assertEquals(1, toasts("Permissão de armazenamento negada. Não é possível baixar a atualização."));
        // Denial closes the update dialog.
        assertNull(driver.showingDialog());
    }
}
