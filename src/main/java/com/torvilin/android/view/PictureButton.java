/*
 * A button that opens the photo source chooser when tapped. It hands all picking, scaling and
 * result delivery to its own PictureSelection, and callers get the bitmap by registering a
 * listener through setOnPictureSelectionListner.
 */
package com.torvilin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.torvilin.android.interfaces.PictureSelectionView;

public class PictureButton extends Button implements PictureSelectionView {
	private PictureSelection pictureSelection;

	public PictureButton(Context context) {
		super(context);
		// Every constructor builds the helper with the same context, which PictureSelection later
		// casts to CustomActivity to launch the chooser.
		pictureSelection = new PictureSelection(context);
		setOnClickListener();
	}

	public PictureButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		pictureSelection = new PictureSelection(context);
		setOnClickListener();
	}

	public PictureButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pictureSelection = new PictureSelection(context);
		setOnClickListener();
	}

	@Override
	public void setOnClickListener() {
		super.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pictureSelection.openImageIntent();
			}
		});
	}
	
	@Override
	public void setOnPictureSelectionListner(PictureSelection.OnPictureSelectionListner onPictureSelectionListner) {
		pictureSelection.setOnPictureSelectionListner(onPictureSelectionListner);
	}

}
