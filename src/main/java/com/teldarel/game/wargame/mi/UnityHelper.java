/*
 * Bridges Android events to Unity: each static method passes its string unchanged through
 * UnitySendMessage to the matching method (OnMessage, OnPay, OnPayFailed, OnInit, OnLogin, OnExit)
 * on the PluginManager GameObject.
 */
package com.teldarel.game.wargame.mi;

import com.unity3d.player.UnityPlayer;

public class UnityHelper {

	//调用unity的回调
	public static void AndroidToUnityOnMessage(String msg)
	{
		UnityPlayer.UnitySendMessage("PluginManager", "OnMessage", msg);
	}
	public static void AndroidToUnityOnPay(String msg)
	{
		UnityPlayer.UnitySendMessage("PluginManager", "OnPay", msg);
	}
	public static void AndroidToUnityOnPayFailed(String msg)
	{
		UnityPlayer.UnitySendMessage("PluginManager", "OnPayFailed", msg);
	}
	public static void AndroidToUnityOnInit(String msg)
	{
		UnityPlayer.UnitySendMessage("PluginManager", "OnInit", msg);
	}
	/**
	 * The login callback uses this for every outcome, sending either success,uid,sessionId or a
	 * single status word.
	 */
	public static void AndroidToUnityOnLogin(String msg)
	{
		UnityPlayer.UnitySendMessage("PluginManager", "OnLogin", msg);
	}
	public static void AndroidToUnityOnExit(String msg)
	{
		UnityPlayer.UnitySendMessage("PluginManager", "OnExit", msg);
	}
}
