package com.studio.unionp2br;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.studio.unionp2br.ui.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host starts the activity the manifest names as launcher, with the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void manifestLauncherStartsWithItsResources() {
        AppDriver driver = new AppDriver().launch();
        assertEquals(LoginActivity.class, driver.top().getClass());
        assertTrue(driver.screenText(), driver.screenText().contains(driver.top().getString(R.string.login_button)));
    }
}
