/*
 * Fragment that inflates layout fragment5 on each view creation and wires its btn_tiaozhuan button
 * to switch the hosting MainTabActivity back to tab index 0.
 */
package com.norrifen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norrifen.R;
import com.norrifen.activity.MainTabActivity;

public class FragmentPage5 extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("FragmentPage5 onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("FragmentPage5 onCreateView");
		View view = inflater.inflate(R.layout.fragment5, null);
		Button button = (Button) view.findViewById(R.id.btn_tiaozhuan);
		// getActivity is read at click time, so the click only works while the fragment is
		// attached; under any host other than MainTabActivity the cast throws ClassCastException.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("BUtton");
				((MainTabActivity) getActivity()).setCurrentTabItemView(0);
			}
		});
		return view;
	}
}
