package com.elnotec.lade.ui;

import android.view.View;

import com.elnotec.lade.AppHarness;
import com.elnotec.lade.R;
import com.elnotec.lade.ui.activities.MainMenu;
import com.elnotec.lade.ui.activities.Splash;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppHarness {

    @Test
    public void firstLaunchShowsTheChoice() {
        Splash splash = startApp(null);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.logInControlsContainer).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void observerLogInOpensTheMainMenu() {
        MainMenu menu = logIn("fixed@lade.example", "fixed123");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.observeElectionsRelativeLayout).getVisibility());
    }
}
