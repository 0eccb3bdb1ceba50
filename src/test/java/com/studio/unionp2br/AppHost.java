package com.studio.unionp2br;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The start: Robolectric hosts the app as Android would. Run by run.sh, not by the test suite
 * (its name matches no test pattern). Starts the manifest's launcher, plays the keys given in
 * -Dapp.keys (space separated, see AppDriver.step), then prints the top window's text and writes
 * its picture to -Dapp.png. The app's data (preferences, files) is kept in -Dapp.data between runs,
 * as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test
    public void run() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Path saved = Path.of(System.getProperty("app.data", "target/app-data"));
        Path data = app.getDataDir().toPath();
        copy(saved, data);

        AppDriver.installAudioDecoder();
        AppDriver driver = new AppDriver().echo().installNativeLibraries("libtvcore.so", "libm3u.so").launch();
        driver.waitFor(Long.getLong("app.startWait", 2000));
        for (String key : System.getProperty("app.keys", "").trim().split("\\s+")) {
            if (!key.isEmpty() && driver.top() != null) driver.step(key);
        }
        driver.waitFor(500);
        if (driver.top() == null) {
            System.out.println("=== the app closed ===");
        } else {
            System.out.println("=== screen: " + driver.top().getClass().getSimpleName() + " ===");
            System.out.print(driver.screenText());
            File png = new File(System.getProperty("app.png", "target/screen.png"));
            driver.writePng(png);
            System.out.println("=== picture: " + png.getAbsolutePath() + " ===");
        }
        if (Files.isDirectory(saved)) {
            try (Stream<Path> old = Files.walk(saved)) {
                old.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        copy(data, saved);
    }

    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
