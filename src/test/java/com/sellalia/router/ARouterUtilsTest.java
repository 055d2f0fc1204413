package com.sellalia.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.common.activity.LoginForQQActivity;
import com.brisavex.policy.fragment.PolicySelectFragment;
import com.brisavex.router.OptionsTradeServiceImp;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.NotSupportFragment;
import com.sellalia.hq.fragment.QQBDFragment;
import com.sellalia.hq.fragment.ZxFragment;
import com.sellalia.hq.router.HqServiceImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Routes by path and providers by interface, from the route table that ships in assets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ARouterUtilsTest {

    @Test
    public void pathsGiveTheTabFragmentsAndActivitiesAndInterfacesGiveOneProvider() {
        ARouter.init(RuntimeEnvironment.getApplication());
        QlMobileApp.getInstance().hasInitARouter = true;

        Object zx = ARouter.getInstance().build("/hq/fragment/ZxFragment").withBoolean("isshowback", false).navigation();
        assertTrue(zx instanceof ZxFragment);
        assertEquals(false, ((ZxFragment) zx).getArguments().getBoolean("isshowback", true));
        assertTrue(ARouterUtils.getFragment("/hq/fragment/QQBDFragment") instanceof QQBDFragment);
        assertTrue(ARouterUtils.getFragment("/options/fragment/PolicySelectFragment") instanceof PolicySelectFragment);
        assertTrue(ARouterUtils.getFragment("/zhht/fragment/WebViewNativeFragment") instanceof NotSupportFragment);

        assertTrue(ARouterUtils.getHqService() instanceof HqServiceImp);
        assertSame(ARouterUtils.getOptionsTradeService(), ARouterUtils.getOptionsTradeService());
        assertTrue(ARouterUtils.getOptionsTradeService() instanceof OptionsTradeServiceImp);
        assertNull(ARouterUtils.getJpushService());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/options/activity/LoginForQQActivity").withInt("from_which_page", 2).navigation(activity, 1);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginForQQActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("from_which_page", 0));
    }
}
