/*
 * Checks, under Robolectric, that a GetMessageButton is disabled while its countdown runs, enabled
 * once stopCountdown is called, and disabled again by an immediate restart.
 */
package com.obletix.eprint.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetMessageButtonTest {

    @Test
    public void countdownDisablesTheButtonUntilStopped() {
        GetMessageButton button = new GetMessageButton(RuntimeEnvironment.getApplication());
        button.startCountdown();
        assertFalse(button.isEnabled());
        button.stopCountdown();
        // Checked with no looper time run, so stopping must enable the button at once.
        assertTrue(button.isEnabled());
        button.startCountdown(); // again at once, as after a refused code request
        assertFalse(button.isEnabled());
    }
}
