/*
 * Base for fragments that own a database helper. After the normal destroy it closes whatever
 * getDao returns, skipping null.
 */
package com.torvilin.android.app.fragment;

import com.torvilin.android.sqlite.DBHelper;

public abstract class BaseDaoFragment extends BaseFragment
{
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			DBHelper dao = getDao();
			if(dao != null)
			{
				dao.close();
			}
		}
		catch (Exception e){}// failures while closing are ignored
	}
	
	public abstract DBHelper getDao();
}
