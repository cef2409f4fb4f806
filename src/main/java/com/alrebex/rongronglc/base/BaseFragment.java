/*
 * Lifecycle base for fragments. onCreate keeps the host activity in context. onCreateView builds
 * the layout through initView and keeps it in view. onActivityCreated then calls initData, so
 * initData always runs after the view exists.
 */
package com.alrebex.rongronglc.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

	/**
	 * This is null until onCreate runs.
	 */
	protected Context context;
	protected View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = initView(inflater);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData(savedInstanceState);
	}

	public abstract View initView(LayoutInflater inflater);

	/**
	 * savedInstanceState is null on first creation.
	 */
	public abstract void initData(Bundle savedInstanceState);
}
