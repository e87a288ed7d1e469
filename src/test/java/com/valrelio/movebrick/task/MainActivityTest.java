package com.valrelio.movebrick.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;

import com.valrelio.movebrick.R;
import com.valrelio.movebrick.ServerTestBase;
import com.valrelio.movebrick.account.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void launchesLoggedOut() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View drawerList = activity.findViewById(R.id.left_drawer);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(drawerList));

        Menu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_login));

        activity.findViewById(R.id.main_btn_publish).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
