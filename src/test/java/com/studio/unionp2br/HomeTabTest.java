/*
 * Signs in against a stub server and checks the Home tab's screen. homeShowsTheAccount rewrites
 * the stub's users.json before signing in, so the account's end falls a known time ahead. It then
 * reads each account field by view id and waits for the avatar image.
 * theBannersSlideEveryFourSeconds waits for the banner slider's adapter and follows the slider to
 * its second page. Each test holds its StubSession in try-with-resources, so the stub closes even
 * when an assertion fails.
 */
package com.studio.unionp2br;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The Home tab: the account's data and the banner slider. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class HomeTabTest {

    /**
     * Reads from whichever activity is on top at the moment of the call, so it sees the screen as
     * it is after the last step.
     */
    private static String text(AppDriver driver, int id) {
        return ((TextView) driver.top().findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheAccount() throws Exception {
        try (StubSession s = StubSession.start()) {
            // The extra hour keeps the time left above ten whole days while sign-in runs, so the
            // expected "10 dia(s)" does not depend on how long the test takes.
            Date end = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(10) + TimeUnit.HOURS.toMillis(1));
            String endTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).format(end);
            // Replaces the account's fixed end timestamp in the stub data. This is done before
            // signIn so the signed-in account already carries the new end.
            s.write("users.json", Files.readString(s.data.resolve("users.json")).replace("2027-12-31T23:59:59.000Z", endTime));
            AppDriver driver = s.signIn("teste", "1234");
            assertEquals("Cliente Teste", text(driver, R.id.home_username));
            assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(end), text(driver, R.id.home_expire));
            assertEquals("10 dia(s)", text(driver, R.id.home_dias));
            assertEquals("Ativa", text(driver, R.id.home_status));
            assertEquals("Pacote Completo", text(driver, R.id.home_pacote));
            assertEquals("Revenda Demo", text(driver, R.id.home_provedor));
            ImageView avatar = driver.top().findViewById(R.id.imageViewAvatar);
            // The shadow reports -1 for a drawable not created from a resource id, which means the
            // avatar now holds an image from outside the app's resources.
            assertTrue(driver.waitUntil(() -> avatar.getDrawable() != null
                    && shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1, 5000));
        }
    }

    @Test
    public void theBannersSlideEveryFourSeconds() throws Exception {
        try (StubSession s = StubSession.start()) {
            AppDriver driver = s.signIn("teste", "1234");
            ViewPager2 slider = driver.top().findViewById(R.id.support_slider);
            TabLayout indicator = driver.top().findViewById(R.id.support_slider_indicator);
            // The adapter is set only once the banners arrive, so the item count is read after
            // this wait.
            assertTrue(driver.waitUntil(() -> slider.getAdapter() != null, 5000));
            assertEquals(2, slider.getAdapter().getItemCount());
            assertEquals(2, indicator.getTabCount());
            assertEquals("Bem-vindo ao UnionP2BR", text(driver, R.id.support_banner_title));
            // Eight seconds covers one four-second slide with room to spare.
            assertTrue(driver.waitUntil(() -> slider.getCurrentItem() == 1, 8000));
            assertEquals("Novos filmes e séries toda semana", text(driver, R.id.support_banner_title));
            assertEquals(1, indicator.getSelectedTabPosition());
        }
    }
}
