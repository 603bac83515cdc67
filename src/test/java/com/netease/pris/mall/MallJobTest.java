package com.netease.pris.mall;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.Mall;
import com.netease.pris.hd.activity.WindowSizeManager;
import com.netease.pris.mall.view.InfoContainerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job: Mall opened in info mode, as the home desk's add action asks (Mall.start(131088)), shows the info centre. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MallJobTest {

    @Test
    public void infoModeOpensTheInfoCentre() {
        // The start (WelcomeActivity) records the window size before any other screen opens.
        WindowSizeManager.getInstance().setVisibleSize(1280, 800);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mall.class);
        intent.putExtra(Mall.CURRENT_MODE_KEY, 131088);
        Mall mall = Robolectric.buildActivity(Mall.class, intent).setup().get();
        ViewGroup content = (ViewGroup) mall.findViewById(R.id.base_content);
        assertTrue(content.getChildAt(0) instanceof InfoContainerView);
        assertTrue(((ViewGroup) mall.findViewById(R.id.base_header)).getChildCount() == 1);
    }
}
