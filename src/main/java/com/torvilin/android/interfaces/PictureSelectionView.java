/*
 * Lets a view wire its own click handling and accept a listener for picture selection.
 */
package com.torvilin.android.interfaces;

import com.torvilin.android.view.PictureSelection;

public interface PictureSelectionView
{
	public void setOnClickListener();
	
	public void setOnPictureSelectionListner(PictureSelection.OnPictureSelectionListner onPictureSelectionListner);
}
