package com.ltad.core;

/** Handed to AdSDKApi.setUnityAdListener by the Unity side */
public interface UnityAdListener {
}
