package androidsdk;

import android.os.Bundle;

/**
 * Implemented by the game's activity: receives each message that BaseSdk.sendMessage sends, on
 * the main looper, with its type under BaseSdk.NotificationTypeKey.
 */
public interface SdkNotificationListener {
    /**
     * Called on the main thread, so it may touch the UI directly.
     */
    void handleMessage(Bundle data);
}
