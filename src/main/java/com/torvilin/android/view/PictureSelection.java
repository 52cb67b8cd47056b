/*
 * Lets the user pick a photo from a camera app or from any content provider offering images, then
 * hands a size-limited Bitmap to a listener. openImageIntent reserves a fresh file under external
 * storage for camera output, builds a chooser of gallery plus per-camera intents, and starts it
 * through the CustomActivity context with a result callback. That callback works out the chosen
 * URI, reads its bounds, decodes it and scales it to the Constants limits. It then removes a
 * camera file along with its media store row and notifies the listener. outputFileUri, fileName
 * and selectedBitmap are shared between the launch and its callback.
 */
package com.torvilin.android.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.torvilin.android.interfaces.CustomActivity;
import com.torvilin.android.util.Constants;
import com.torvilin.android.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelection {
	private Uri outputFileUri = null;
	private Context context;

	/**
	 * Kept across picks: the bitmap handed to the listener is recycled at the start of the next
	 * result that yields a URI.
	 */
	private Bitmap selectedBitmap = null;
	private final File rootFile = new File(Environment.getExternalStorageDirectory() + File.separator + "torvilin" + File.separator);
	private String fileName = null;
	private OnPictureSelectionListner onPictureSelectionListner;

	public PictureSelection(Context context) {
		this.context = context;
	}

	public void openImageIntent() {
		// Determine Uri of camera image to save.
		rootFile.mkdirs();
		fileName = Util.getUniqueImageFilename(); 
		outputFileUri = Uri.fromFile(new File(rootFile, fileName));

		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = context.getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		// One intent per installed camera activity, each pinned to that component and told to
		// write into outputFileUri.
		for (ResolveInfo res : listCam) {
			String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			intent.putExtra("return-data", false);
			cameraIntents.add(intent);
		}

		// Filesystem.
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));
		((CustomActivity) context).startActivityForResult(chooserIntent, Constants.ACTIVITY_PICTURE_RESULT, new PreferenceManager.OnActivityResultListener() {
			
			@Override
			public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					final boolean isCamera;
					// A missing result Intent, or one whose action is capture or inline-data, is
					// treated as a camera result whose image lies at outputFileUri.
					if (data == null) {
						isCamera = true;
					} else {
						isCamera = MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction())
								|| "inline-data".equals(data.getAction());
					}

					Uri selectedImageUri;
					if (isCamera) {
						selectedImageUri = outputFileUri;
					} else {
						selectedImageUri = data == null ? null : data.getData();
					}
					if (selectedImageUri == null) {
						return false;
					}

					if (selectedBitmap != null) {
						selectedBitmap.recycle();
					}
					int width = 0;
					int height = 0;
					if (selectedImageUri != null) {
						// This first pass decodes bounds only, so width and height are known
						// without loading pixels; if opening the stream fails, both stay 0 and no
						// scaling happens.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						try {
							InputStream in = context.getContentResolver().openInputStream(selectedImageUri);
							BitmapFactory.decodeStream(in, null, options);
							in.close();
							width = options.outWidth;
							height = options.outHeight;
						} catch (IOException e) {
						}
					}
					if (selectedImageUri != null) {
						try {
							selectedBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), selectedImageUri);
						} catch (Exception e) {
							selectedBitmap = null;
						}
					}
					if (width > Constants.MAX_WIDTH_OF_IMAGE || height > Constants.MAX_HEIGHT_OF_IMAGE) {
						int w, h;
						if (width > Constants.MAX_WIDTH_OF_IMAGE) {
							w = Constants.MAX_WIDTH_OF_IMAGE;
						} else {
							w = width;
						}
						// Width is capped first and height follows the aspect ratio; if that
						// height is still too tall, height is capped and width recomputed. If
						// MAX_WIDTH were 800 and MAX_HEIGHT 600, a 1600 x 1600 image gives w 800,
						// h 800, then h 600 and w 600.
						h = (int) (w * (height * 1.0 / width));
						if (h > Constants.MAX_HEIGHT_OF_IMAGE) {
							h = Constants.MAX_HEIGHT_OF_IMAGE;
							w = (int) (h * (width * 1.0 / height));
						}
						if (selectedBitmap != null && w > 0 && h > 0) {
							Bitmap newBitmap = Bitmap.createScaledBitmap(selectedBitmap, w, h, false);
							// createScaledBitmap can return the same object, which must not be
							// recycled in that case.
							if (newBitmap != selectedBitmap) {
								selectedBitmap.recycle();
							}
							selectedBitmap = newBitmap;
						}
					}
					// Only a result that came from the reserved camera file deletes that file; its
					// media store row is then looked up by display name and deleted too.
					if (selectedImageUri != null && selectedImageUri.equals(outputFileUri)) {
						final File file = new File(rootFile, fileName);
						if (file != null && file.exists() && file.delete()) {
							int imageId = getImageId(fileName);
							context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[] { Long.toString(imageId) });
						}
					}
					if (onPictureSelectionListner != null) {
						onPictureSelectionListner.onPictureSelected(selectedBitmap);
					}
				}
				
				// true marks the result as handled even when it was not RESULT_OK; only a missing
				// URI returns false.
				return true;
			}
		});
	}

	/**
	 * Scans images newest first by DISPLAY_NAME. With no match, or no rows, 0 is returned.
	 */
	private int getImageId(String path) {
		int id = 0;
		String[] imageColumns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME };
		Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, MediaStore.Images.Media._ID + " DESC");
		if (imageCursor.moveToFirst()) {
			do {
				String fileName = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				if (path.equals(fileName)) {
					id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
					break;
				}
			} while (imageCursor.moveToNext());
		}
		imageCursor.close();
		return id;
	}

	public void setOnPictureSelectionListner(OnPictureSelectionListner onPictureSelectionListner) {
		this.onPictureSelectionListner = onPictureSelectionListner;
	}

	/**
	 * Receives the scaled bitmap, or null when decoding failed.
	 */
	public static interface OnPictureSelectionListner {
		public void onPictureSelected(Bitmap bitmap);
	}
}
