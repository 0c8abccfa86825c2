/*
 * Forwards a message string from Java to a named method on a Unity GameObject. It logs each call
 * first and drops it when the object or method name is null or empty.
 */
package com.velbefen.unitynativecode.Unity3D;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Unity3DBridgeGlobal {

    /**
     * 供Java端调用,向U3D发送消息
     *
     * @param u3dGameObject U3D端要发送消息的GameObject名字
     * @param u3dMethodName U3D端要执行的方法名字
     * @param msg           发送给U3D的数据
     */
    public static void sendMessageToUnity3D(final String u3dGameObject, final String u3dMethodName, final String msg) {
        Log.i("velbefen", String.format("Java===>>>U3D %s.%s(%s)", u3dGameObject, u3dMethodName, msg));

        // Only the two names are checked; msg may be null or empty.
        if (u3dGameObject == null || u3dGameObject.length() <= 0 || u3dMethodName == null || u3dMethodName.length() <= 0) {
            return;
        }

        UnityPlayer.UnitySendMessage(u3dGameObject, u3dMethodName, msg);
    }
}
