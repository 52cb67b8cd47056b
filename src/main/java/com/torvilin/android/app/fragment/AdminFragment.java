/*
 * Admin screen that shows the current server address and lets it be changed only when no user is
 * logged in. The two option fields are read-only presets: tapping one copies its text into the
 * address field. Every text change in that field sets DataLoader.serverUrl and saves the value
 * under the key server_url, so a change takes effect at once and persists. When a user is logged
 * in, the address field is read-only too and the options get no click handlers.
 */
package com.torvilin.android.app.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torvilin.android.dao.BaseDao;
import com.torvilin.android.dao.KeyValueDao;
import com.torvilin.android.dao.UserDao;
import com.torvilin.android.webservice.DataLoader;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

public class AdminFragment extends BaseDaoFragment
{
	private UserDao dao;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			// This UserDao is used only to be returned from getDao, so that the base class closes
			// it in onDestroy.
			dao = new UserDao(getActivity());
		}
		catch (Exception e)
		{
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view = null;
		try
		{
			view = super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_admin);
			final EditText selectedServer = (EditText)view.findViewById(R.id.selectedServer);
			selectedServer.setText(DataLoader.getServerUrl(getActivity()));
			final EditText serverOptionOne = (EditText)view.findViewById(R.id.serverOptionOne);
			final EditText serverOptionTwo = (EditText)view.findViewById(R.id.serverOptionTwo);
			boolean isLogin = Application.isLogin();
			// A null key listener blocks typing, while the field still shows its text and still
			// receives clicks.
			serverOptionOne.setKeyListener(null);
			serverOptionTwo.setKeyListener(null);
			if(isLogin)
			{
				selectedServer.setKeyListener(null);
			}
			else
			{
				selectedServer.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						// This runs on every keystroke, so each partial address is applied and
						// saved as it is typed. A KeyValueDao is opened and closed for each
						// change.
						DataLoader.serverUrl = s.toString();
						KeyValueDao keyValueDao = new KeyValueDao(getActivity());
						keyValueDao.updateValue("server_url", s.toString());
						keyValueDao.close();
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after){}
					
					@Override
					public void afterTextChanged(Editable s){}
				});
				
				serverOptionOne.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						selectedServer.setText(serverOptionOne.getText().toString());
					}
				});
				
				serverOptionTwo.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						selectedServer.setText(serverOptionTwo.getText().toString());
					}
				});
			}
		}
		catch (Exception e)
		{
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
			view = null;
		}
		return view;
	}

	@Override
	public BaseDao getDao()
    {
	    return dao;
    }
}
