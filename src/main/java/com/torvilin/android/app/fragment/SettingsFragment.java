/*
 * Shows the settings menu as a list of six headings, and when one is tapped asks the hosting
 * activity to open the matching fragment with a back label for Settings. A heading's position in
 * the list is the only link to its fragment, so the order of listItems and the cases of the switch
 * must change together.
 */
package com.torvilin.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

public class SettingsFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);

		} catch (Exception e) {

			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {

			View toReturn = super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_settings);

			ListView listView = (ListView) toReturn.findViewById(R.id.settingsList);
			// The order here fixes positions 0 to 5 used by the click handler.
			String[] listItems = new String[] { getResources().getString(R.string.friends_heading), getResources().getString(R.string.teams_header), getResources().getString(R.string.my_account_heading),
					getResources().getString(R.string.application_heading), getResources().getString(R.string.help_heading), getResources().getString(R.string.about_us_heading) };

			listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.settings_list_item, R.id.setting_item_text, listItems));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					Bundle bundle = new Bundle();
				  	// The back label is the back_to_text string followed by " Settings".
				  	bundle.putString("backToText", getString(R.string.back_to_text) + " Settings");
					
					// The fragment class goes into the bundle as a Serializable Class under the
					// key fragment; the list has exactly six items, so only cases 0 to 5 occur.
					switch (position) {
						case 0:
							bundle.putSerializable("fragment",FriendsFragment.class);
							break;
						case 1:
							bundle.putSerializable("fragment",TeamsFragment.class);
							break;
						case 2:
							bundle.putSerializable("fragment",MyAccountFragment.class);
							break;
						case 3:
							bundle.putSerializable("fragment",SettingsApplicationFragment.class);
							break;
						case 4:
							bundle.putSerializable("fragment",SettingsHelpFragment.class);
							break;
						case 5:
							bundle.putSerializable("fragment",SettingsAboutFragment.class);
							break;
						default:
							break;
					}
					// The bundle, with the back label and the chosen class, is handed to the
					// hosting activity's back navigation.
					getCustomActivity().startBackNavigationFragment(bundle);
				}
			});

			return toReturn;

		} catch (Exception e) {

			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
		}

		// Reached only after an exception, leaving the fragment without a view.
		return null;
	}

}
