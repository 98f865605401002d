/*
 * An empty subclass of the support Fragment that adds no behavior.
 */
package com.bralevo.guard.android.agent.fragment;

import android.support.v4.app.Fragment;

public class Base2Fragment extends Fragment {
}
