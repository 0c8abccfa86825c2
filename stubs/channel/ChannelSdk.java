/*
 * Stand-in for a channel's SDK. Each channel extends BaseSdk with its own sign-in and billing
 * services, which are not rebuilt here: this adds nothing, so every default of the base holds
 * (no login, no payment).
 */
package channel;

import androidsdk.BaseSdk;

public class ChannelSdk extends BaseSdk {
}
