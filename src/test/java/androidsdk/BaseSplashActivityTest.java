/*
 * Checks that creating a BaseSplashActivity subclass calls startGameActivity, using a subclass
 * that only records the call in gameStarted.
 */
package androidsdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseSplashActivityTest {
    /** A game's splash screen. */
    public static class GameSplashActivity extends BaseSplashActivity {
        boolean gameStarted;

        @Override
        public void startGameActivity() {
            gameStarted = true;
        }
    }

    @Test
    public void createHandsOnToStartGameActivity() {
        // Running create alone, without start or resume, is enough for the call to happen.
        assertTrue(Robolectric.buildActivity(GameSplashActivity.class).create().get().gameStarted);
    }
}
