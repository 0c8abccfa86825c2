/*
 * Launch Activity whose onCreate immediately calls startGameActivity, an empty hook that
 * subclasses override to start the game.
 */
package androidsdk;

import android.app.Activity;
import android.os.Bundle;

public class BaseSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startGameActivity();
    }
    public void startGameActivity(){}
}
