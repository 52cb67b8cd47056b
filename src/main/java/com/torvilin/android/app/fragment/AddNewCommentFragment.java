/*
 * Screen for writing a comment with an optional picture and posting it to the server. onCreate
 * reads the arguments and may decode a starting picture from a file path. onCreateView fills the
 * heading, wires the picture controls and asks for the keyboard. The single imageBitmap field is
 * shared by every picture handler. Each replacement, removal, successful post and onDestroy
 * recycles the current bitmap before letting it go. Posting sends the text, the picture and any
 * match or commentary link in one POST request, and it leaves the screen only when the reply
 * carries data.
 */
package com.torvilin.android.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.PictureButton;
import com.torvilin.android.view.PictureImageView;
import com.torvilin.android.view.PictureSelection;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddNewCommentFragment extends BaseFragment
{
	private Bitmap imageBitmap;
	private String matchId;
	private String title;
	private String titleVenue;
	private String commentaryId;
	private EditText commentTextArea;
	private String commentaryText;
	/**
	 * Boxed. It goes into the request only when matchId is set.
	 */
	private Boolean showInCommentary;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			// A missing or empty imagePath leaves imageBitmap null. A file that cannot be opened
			// is ignored just below, so the screen starts without a picture. Other failures fall
			// to the outer catch, which shows the generic error alert.
			String imagePath = getArguments().getString("imagePath");
			if(!Util.isNullOrEmpty(imagePath))
			{
				File source = new File(imagePath);
				if (source != null)
				{
					try
					{
						FileInputStream in = new FileInputStream(source);
						// decodeStream returns null for data it cannot decode, which also leaves
						// the screen without a picture.
						imageBitmap = BitmapFactory.decodeStream(in);
						in.close();
					}
					catch (FileNotFoundException e){}
				}
			}
			matchId = getArguments().getString("matchId");
			commentaryId = getArguments().getString("commentaryId");
			title = getArguments().getString("title");
			titleVenue = getArguments().getString("venueStatus");
			commentaryText = getArguments().getString("commentaryText");
			showInCommentary = getArguments().getBoolean("showInCommentary");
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
			view = super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_add_new_comment);
			final PictureButton pictureBtn = (PictureButton)view.findViewById(R.id.add_comment_picture);
			final PictureImageView pictureImageView = (PictureImageView)view.findViewById(R.id.add_comment_picture_thumb);
			final Button closeBtn = (Button)view.findViewById(R.id.add_comment_cancel_picture);
			LinearLayout titleLayout = (LinearLayout)view.findViewById(R.id.add_new_comment_heading);
			
			closeBtn.setVisibility(View.GONE);
			// With no match the whole heading block is hidden. Title, venue and commentary text
			// are still written to their views when present.
			if(matchId == null)
			{
				titleLayout.setVisibility(View.GONE);
			}
			if (title != null)
			{
				((TextView) view.findViewById(R.id.add_new_comment_title)).setText(title);
			}
			if (titleVenue != null)
			{
				((TextView) view.findViewById(R.id.add_new_comment_title_venue)).setText(titleVenue);
			}
			if (commentaryText != null)
			{
				((TextView) view.findViewById(R.id.add_new_comment_commentary_context)).setText(commentaryText);
			}
			if (showInCommentary == null)
			{
				showInCommentary = true;
			}
			// A picture chosen from the add button replaces the previous bitmap and recycles it
			// first. It then fills the thumbnail and shows the remove button in place of the add
			// button. INVISIBLE keeps the add button's layout space, so the layout does not shift.
			pictureBtn.setOnPictureSelectionListner(new PictureSelection.OnPictureSelectionListner()
			{
				@Override
				public void onPictureSelected(Bitmap bitmap)
				{
					if(imageBitmap != null)
					{
						imageBitmap.recycle();
					}
					imageBitmap = bitmap;
					if(bitmap != null)
					{
						pictureImageView.setImageBitmap(bitmap);
						pictureBtn.setVisibility(View.INVISIBLE);
						closeBtn.setVisibility(View.VISIBLE);
					}
				}
			});
			// Choosing again from the thumbnail swaps the picture in place, and the add and remove
			// buttons stay as they are.
			pictureImageView.setOnPictureSelectionListner(new PictureSelection.OnPictureSelectionListner()
			{
				@Override
				public void onPictureSelected(Bitmap bitmap)
				{
					if(imageBitmap != null)
					{
						imageBitmap.recycle();
					}
					imageBitmap = bitmap;
					if(bitmap != null)
					{
						pictureImageView.setImageBitmap(bitmap);
					}
					else
					{
						// The recycled picture is no longer shown; the screen goes back to no picture.
						closeBtn.performClick();
					}
				}
			});
			// Returns the screen to the no-picture state. The add button is shown again, the
			// remove button is hidden, the bitmap is recycled and cleared, and the thumbnail is
			// emptied.
			closeBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					pictureBtn.setVisibility(View.VISIBLE);
					closeBtn.setVisibility(View.GONE);
					if(imageBitmap != null)
					{
						imageBitmap.recycle();
						imageBitmap =null;
					}
					pictureImageView.setImageBitmap(null);
				}
			});
			// Applies a picture decoded in onCreate. It gives the same button state as a fresh
			// selection, so the remove button works on it too.
			if(imageBitmap != null)
			{
				pictureImageView.setImageBitmap(imageBitmap);
				pictureBtn.setVisibility(View.INVISIBLE);
				closeBtn.setVisibility(View.VISIBLE);
			}
			commentTextArea = (EditText)view.findViewById(R.id.add_new_comment_text);
			Button postBtn = (Button)view.findViewById(R.id.post_new_comment);
			postBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					postNewComment((Button)v, commentTextArea);
				}
			});
			// The keyboard is requested from a posted runnable, which runs after the current
			// layout pass. The activity is checked again there because the fragment may be
			// detached by then.
			if (commentTextArea != null)
            {
                commentTextArea.setHintTextColor(getActivity().getResources().getColor(android.R.color.darker_gray));
                commentTextArea.requestFocus();
                commentTextArea.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Activity activity = getActivity();
                        if(activity != null)
                        {
                            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null)
                            {
                                imm.showSoftInput(commentTextArea, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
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
	
	/**
	 * Builds the form fields in insertion order. A picture is enough on its own: the text is sent
	 * even when empty if a picture exists. With no picture and empty text, nothing is sent and no
	 * request is made. For example, text "Nice" with no match and no commentary id sends only the
	 * text field.
	 */
	private void postNewComment(Button view, EditText commentText)
	{
		String url = "comments";
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		String commText = commentText.getText().toString();
		if(imageBitmap != null)
		{
			params.put("file", imageBitmap);
		}
		else if(Util.isNullOrEmpty(commText))
		{
			return ;
		}
		params.put("text", commText);
		// Both the match link and the showInCommentary flag are sent only for a match comment.
		if(matchId != null)
		{
			params.put("match.id", matchId);
			params.put("showInCommentary", showInCommentary);
		}
		if (commentaryId != null)
		{
			params.put("commentry.id", commentaryId);
		}
		// The request starts on execute. On a null result the screen stays open with its text and
		// picture unchanged, so the user can try again.
		new AsyncDataLoader(getActivity(), true,true,RequestMethod.POST,APIVersion.VERSION_2, params)
        {
			@Override
            protected void onLoadComplete(JSONObject data)
            {
				if(data != null)
				{
					// The posted picture is recycled and cleared before leaving, so onDestroy
					// finds nothing left to free.
					if (imageBitmap != null)
					{
						imageBitmap.recycle();
						imageBitmap = null;
					}
					AddNewCommentFragment.this.getActivity().onBackPressed();
				}
            }
        }.execute(url);
	}
	
	/**
	 * Last release point for a picture that was neither posted nor removed.
	 */
	@Override
	public void onDestroy()
	{
		if (imageBitmap != null)
		{
			imageBitmap.recycle();
			imageBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed()
	{
		// The keyboard is hidden from a posted runnable on the text field's queue. The back press
		// result is then left to the base class, which returns true.
		if (commentTextArea != null)
		{
			commentTextArea.post(new Runnable()
			{
				@Override
				public void run()
				{
					Activity activity = getActivity();
					if (activity != null)
					{
						InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null)
						{
							imm.hideSoftInputFromWindow(commentTextArea.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					}
				}
			});
		}
		return super.onBackPressed();
	}
}
