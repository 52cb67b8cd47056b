/*
 * Shows the installed app version and a button that opens a fixed web address in a browser, inside
 * the layout supplied by BaseFragment.
 */
package com.torvilin.android.app.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

public class SettingsAboutFragment extends BaseFragment {
    private Button aboutUsBtn;
    private TextView versionNumber;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

        } catch (Exception e) {
            // Any failure during creation shows the generic error alert and prints the stack
            // trace.
            Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View toReturn = super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_settings_about);

            versionNumber = (TextView) toReturn.findViewById(R.id.about_us_version);
            aboutUsBtn = (Button) toReturn.findViewById(R.id.aboutUsBtn);

            try {
                // versionName is read from the installed package's info; if the lookup fails, the
                // text keeps whatever the layout gives it.
                String app_ver = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                versionNumber.setText( app_ver);
            } catch (PackageManager.NameNotFoundException e) {

            }

            aboutUsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "http://sports-app.example";
                    // ACTION_VIEW with an http URI lets the system choose a browser; startActivity
                    // throws ActivityNotFoundException when nothing can handle it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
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
