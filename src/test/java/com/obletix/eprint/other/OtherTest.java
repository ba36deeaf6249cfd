package com.obletix.eprint.other;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obletix.eprint.EprintAppliction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = EprintAppliction.class)
public class OtherTest {

	@Test
	public void mobileNumberCheck() {
		assertTrue(Other.isMobileNO("13812345678"));
		assertFalse(Other.isMobileNO("1381234567"));
		assertFalse(Other.isMobileNO("23812345678"));
	}

	@Test
	public void exitAppFinishesEveryActivity() {
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		EprintAppliction.getApp().addActivity(first);
		EprintAppliction.getApp().addActivity(second);

		EprintAppliction.getApp().exitApp();

		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}
}
