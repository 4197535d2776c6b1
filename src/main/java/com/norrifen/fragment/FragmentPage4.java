/*
 * Fragment that inflates layout fragment4 without a parent on each view creation and logs each
 * lifecycle step to standard output; it keeps no state and wires no listeners.
 */
package com.norrifen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.R;

public class FragmentPage4 extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("FragmentPage4 onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("FragmentPage4 onCreateView");
		View view = inflater.inflate(R.layout.fragment4, null);
		return view;
	}
}
