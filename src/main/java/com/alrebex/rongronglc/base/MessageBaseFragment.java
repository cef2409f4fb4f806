/*
 * An empty subclass that inherits BaseFragment's two hooks and lifecycle order unchanged.
 */
package com.alrebex.rongronglc.base;

public abstract class MessageBaseFragment extends BaseFragment {
}
