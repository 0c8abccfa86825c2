package com.velbefen.unitynativecode.common.log;

import com.unity3d.player.UnityPlayer;
import com.velbefen.unitynativecode.UnityActivity;
import com.velbefen.unitynativecode.Unity3D.NativeCodeGlobalInterface;
import com.velbefen.unitynativecode.common.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @Before
    public void setUp() {
        UnityActivity.setUp();
    }

    /**
     * Keeps the order in which the messages were logged, so the equality checks below also check
     * their order.
     */
    private static List<String> reachedUnity() {
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void logCallsReachTheReceiverGameObject() {
        NativeCodeGlobalInterface.setGameObjectForUnity3DReceiver("NativeBridge", "OnJavaMessage");
        Log.debug("d");
        Log.info("i");
        Log.warn("w");
        Log.error("e");

        // The debug level maps to LogManager.Log, not to a LogDebug method. Each call's text is
        // sent as Param0.
        assertEquals(Arrays.asList(
                "NativeBridge.OnJavaMessage({\"Method\":\"LogManager.Log\",\"Param0\":\"d\"})",
                "NativeBridge.OnJavaMessage({\"Method\":\"LogManager.LogInfo\",\"Param0\":\"i\"})",
                "NativeBridge.OnJavaMessage({\"Method\":\"LogManager.LogWarning\",\"Param0\":\"w\"})",
                "NativeBridge.OnJavaMessage({\"Method\":\"LogManager.LogError\",\"Param0\":\"e\"})"), reachedUnity());

        NativeCodeGlobalInterface.receiveSendMessageToUnity3DResult("done");
        assertEquals("done", Global.SendMessageToUnity3DResult);
        // Keys and values alternate, and the pairs keep their order: ("level", "3", "name",
        // "tank") gives {"level":"3","name":"tank"}, with every value quoted as a string.
        assertEquals("{\"level\":\"3\",\"name\":\"tank\"}", Global.getJsonString("level", "3", "name", "tank"));
    }

    @Test
    public void withNoReceiverTheMessageIsDropped() {
        // A null GameObject and method drop the message, and so does an empty method name with a
        // named GameObject.
        NativeCodeGlobalInterface.setGameObjectForUnity3DReceiver(null, null);
        Log.error("lost");
        NativeCodeGlobalInterface.setGameObjectForUnity3DReceiver("NativeBridge", "");
        Log.error("lost");

        assertTrue(reachedUnity().isEmpty());
    }
}
