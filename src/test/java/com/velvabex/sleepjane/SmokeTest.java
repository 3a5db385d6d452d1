package com.velvabex.sleepjane;

import com.velvabex.sleepjane.ui.activity.home.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class SmokeTest extends AppTestBase {
    @Test
    public void starts() {
        HomeActivity home = startApp();
        assertNotNull(home);
    }

    @Test
    public void startsAgain() {
        HomeActivity home = startApp();
        assertNotNull(home);
    }
}
