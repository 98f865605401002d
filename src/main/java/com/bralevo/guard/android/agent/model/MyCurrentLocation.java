package com.bralevo.guard.android.agent.model;

/**
 * 当前位置。MyApplication keeps one through getMyCurrentLocation/setMyCurrentLocation; nothing in
 * the app reads a member of it, so it carries none.
 */
public class MyCurrentLocation {
}
