package com.obnelio.wifi.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnelio.wifi.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppExitManagerTest {

    @Test
    public void exitFinishesEveryOpenActivityButNoneAlreadyDestroyed() {
        ActivityController<BaseActivity> closed = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity first = Robolectric.buildActivity(BaseActivity.class).setup().get();
        BaseActivity second = Robolectric.buildActivity(BaseActivity.class).setup().get();
        closed.pause().stop().destroy();

        AppExitManager.getInstance().exitApp(RuntimeEnvironment.getApplication());

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        assertFalse(closed.get().isFinishing());
    }
}
