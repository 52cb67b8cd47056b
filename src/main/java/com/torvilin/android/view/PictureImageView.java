/*
 * An ImageView counterpart of the picture button: tapping it starts camera-or-gallery selection
 * through a PictureSelection owned by this view. setOnPictureSelectionListner passes the result
 * listener straight to that helper.
 */
package com.torvilin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.torvilin.android.interfaces.PictureSelectionView;

public class PictureImageView extends ImageView implements PictureSelectionView {
	private PictureSelection pictureSelection;

	public PictureImageView(Context context) {
		super(context);
		pictureSelection = new PictureSelection(context);
		setOnClickListener();
	}

	public PictureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pictureSelection = new PictureSelection(context);
		setOnClickListener();
	}

	public PictureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pictureSelection = new PictureSelection(context);
		setOnClickListener();
	}
	
	
	@Override
	public void setOnClickListener() {
		// Installed by each constructor; a later call to the standard setOnClickListener(listener)
		// would replace it and stop picture selection.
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
