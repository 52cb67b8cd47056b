/*
 * Shows one comment thread: either a commentary entry with its comments, when a commentaryId
 * argument is given, or a single comment with its replies. onCreate empties the local comment
 * table, copies the stored commentary row into it, and builds the adapter and a polling scheduler
 * that asks for replies newer than the last stored row. Server data reaches CommentDetailDao
 * through processData on the initial load, and through processResponse for polling results and
 * posted replies; the list is then read back through loadData. commentId is shared state: it
 * starts from the arguments and is replaced after a commentary load or when the first comment is
 * fetched.
 */
package com.torvilin.android.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.torvilin.android.adapter.CommentDetailAdapter;
import com.torvilin.android.dao.BaseDao;
import com.torvilin.android.dao.CommentDetailDao;
import com.torvilin.android.dao.CommentaryDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.DataLoadScheduler;
import com.torvilin.android.util.Util;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailFragment extends BaseListingFragment {

	/**
	 * Used only after a successful post, to toggle the soft keyboard.
	 */
	private InputMethodManager imm;
	private CommentDetailDao dao;
	private CommentaryDao commentaryDao;
	
	private String commentaryId = null;
	private String commentId = null;
	private String matchId = null; 

    public void onCreate(Bundle savedInstanceState) {
		try {
	        super.onCreate(savedInstanceState);
	        
	        dao = new CommentDetailDao(getActivity());
	        // Clears rows left from a previously opened thread, so the list holds only this
	        // thread's data.
	        dao.deleteAll();
	        
	        commentId = getArguments().getString("commentId");
	        commentaryId = getArguments().getString("commentaryId");
	        matchId = getArguments().getString("matchId");
	        
	        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        
	        // commentaryDao is created only in commentary mode; onDestroy relies on it staying
	        // null otherwise.
	        if (commentaryId != null) {
	        	 commentaryDao = new CommentaryDao(getActivity());
	        	 
	        	 cursorAdapter = new CommentDetailAdapter(dao, commentaryDao, this, commentaryId);
	        }
	        else {
	        	cursorAdapter = new CommentDetailAdapter(dao, null, this, commentaryId);
	        }
	        
	        // Copy the stored commentary row into the comment list
	        if (commentaryId != null) {
	        	 DBCursor commentaryCursor = commentaryDao.findByCommentaryId(commentaryId);
	        	 dao.insertCommentary(commentaryCursor);
	        	 commentaryCursor.close();
	        }
	        
	        // Each polling result is handed to processResponse on the UI thread, because that
	        // method writes to the DAO and calls resetView.
	        dataLoadScheduler = new DataLoadScheduler(getActivity(), RequestMethod.GET, APIVersion.VERSION_2, 
	                20, 20, false) {
	            public void processPollingData(final JSONObject data) {
	                if (data == null) return;
	                try {
	                    // Any exception here, for example when the fragment is no longer attached
	                    // and getActivity fails, is ignored and that poll result is dropped.
	                    CommentDetailFragment.this.getActivity().runOnUiThread(new Runnable() {
	                        public void run() {
	                            CommentDetailFragment.this.processResponse(data);
	                        }
	                    });
	                } catch (Exception exception) {
	                    // Nothing much to be done here
	                }
	            }
	            // Builds the poll URL from the last stored row for commentId; it returns true only
	            // when such a row exists and has a parent_id, so nothing is requested before then.
	            public boolean beforeRun() {
	            	
	            	String url = "comments/parent";
	            	
	            	DBCursor rowCursor = dao.getLastRow(commentId);
	            	String currentChildCommentId = null;
	            	String parentCommentId = null;
	            	
	            	if (rowCursor.moveToFirst()) {
	            		currentChildCommentId = rowCursor.getString("comment_id");
	            		parentCommentId = rowCursor.getString("parent_id");
	            	}
	            	
	            	rowCursor.close();
	            	
	            	url = Util.addArgument(url, "parentCommentId", commentId);
	            	url = Util.addArgument(url, "currentCommentId", currentChildCommentId);
	            	setUrl(url);
	            	
	                return parentCommentId != null;
	            }
	        };
		} catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
    	View view = null;
    	try {
    		view = onCreateView(inflater, container, savedInstanceState,
                    R.layout.activity_comment_detail, R.id.comment_detail_listView);

        	Button postCommentBtn = (Button) view.findViewById(R.id.post_child_comment);   	
            final EditText commentTextArea = (EditText) view.findViewById(R.id.child_comment_text);
            // The text box gets focus at once, so the focus listener below opens it to four lines.
            commentTextArea.requestFocus();
            
            commentTextArea.setHintTextColor(getActivity().getResources().getColor(android.R.color.darker_gray));
            
            // The text box collapses to one line when it loses focus and grows to four lines while
            // focused.
            commentTextArea.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						commentTextArea.setMaxLines(1);
					}
					else {
						commentTextArea.setMaxLines(4);
					}
					
				}
			});

            postCommentBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					postChildComment(v, commentTextArea);
				}
			});

            // Only commentary mode starts a load here; the single-comment mode gets its data from
            // the scheduler and from posting.
            if (commentaryId != null) {
            	loadData(true, false, false);
            }
    	} catch (Exception e) {
            Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
            e.printStackTrace();
            view = null;
        }
    	
        return view;
    }
    
    /**
     * In commentary mode it expects a "userCommentList" array, then takes commentId from the DAO
     * so that later polls and posts target that parent. In single-comment mode it expects a "data"
     * object. It returns true after an insert, false when the expected key is absent, and null on
     * a JSON error.
     */
    public Boolean processData(JSONObject data, boolean pagination) {
    	try {
    		
    		if (commentaryId != null) {
    			if (data.has("userCommentList")) {
	    			JSONArray comments = data.getJSONArray("userCommentList");
	    			dao.insert(comments);
	    			commentId = dao.getParentCommentId();
	    			return true;
    			}
    		}
    		else {
	            if (data.has("data")) {
	                JSONObject comment = data.getJSONObject("data");
	                dao.insert(comment);
	                return true;
	            }
	        }
    	}
        catch (JSONException e) {
        	return null;
        }
        return false;
    }
    
    public String getApiUrl(boolean pagination) {
	    
        if (commentaryId != null) {
            // For example, commentaryId "c1" gives
            // "commentaries/comments?commentaryId=c1&addFbShareData=true".
            return "commentaries/comments?commentaryId=" + commentaryId + "&addFbShareData=true";
        }
        else {
        	String url = "comments/" + commentId + "?addFbShareData=true";
        	url = Util.addArgument(url, "showPolls", "true");
        	return url;
        }
    }

    public APIVersion getAPIVersion() {
        return APIVersion.VERSION_2;
    }

    /**
     * Posts the typed text as a reply; empty text sends nothing. The URL carries the comment_id of
     * the last stored row, so the response can include replies added after it. The button stays
     * hidden while the request runs.
     */
    private void postChildComment(final View view, final EditText commentText) {

        String url = "comments";

        Map<String, Object> params = new LinkedHashMap<String, Object>();
        String commText = commentText.getText().toString();
        
        params.put("text", commText);

        if (!Util.isNullOrEmpty(commText)) {
        	
	        if (commentId != null) {
	        	params.put("parrentComment.id", commentId);
	        }
	        
	        if (matchId != null) {
	        	params.put("match.id", matchId);
	        }
	        
	        if (commentaryId != null) {
	        	params.put("commentry.id", commentaryId);
	        }

	        String currentChildCommentId = null;
	        
	        DBCursor rowCursor = dao.getLastRow(commentId);
	        
	        if (rowCursor.moveToFirst()) {
	            currentChildCommentId = rowCursor.getString("comment_id");
	            url = Util.addArgument(url, "currentChildCommentId", currentChildCommentId);
	        }
	        
	        rowCursor.close();
	
	        new AsyncDataLoader(getActivity(), true, true, RequestMethod.POST, APIVersion.VERSION_3, params) {
	            protected void onLoadComplete(JSONObject data) {
	                // The button becomes visible again on every completion, including a failed
	                // request with null data.
	                view.setVisibility(View.VISIBLE);
	                if (data != null && data.has("data")) {
	
	                    // Only a response with "data" clears the text and merges the result, so on
	                    // failure the typed text stays for a retry.
	                    commentText.getText().clear();
	                    
	                    CommentDetailFragment.this.processResponse(data);
	                    
	                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	                }
	            }
	        }.execute(url);
	
	        view.setVisibility(View.INVISIBLE);
    	}
    }

    public DBCursor loadData() {
        return dao.findAll();
    }

    /**
     * In commentary mode, rows with a null comment_id survive, which keeps the copied commentary
     * row at the top of the list.
     */
    public void clearData() {
    	if (commentaryId != null) {
    		String clause = "comment_id IS NOT NULL";
    		dao.deleteAllByClause(clause);
    	}
    	else {
    		dao.deleteAll();
    	}
    }
    
    /**
     * While commentId is null, "data" is one comment that becomes the thread root and supplies
     * commentId. Otherwise "data" is an array of replies, appended after the display_order of the
     * last stored row; for example, a last row with display_order 7 gives insert(childComments,
     * commentId, 7).
     */
    public void processResponse(JSONObject data) {
    	if (data == null || !data.has("data")) {
    		return;
    	}
    	
    	try {
	    	if (commentId == null) {
	    		JSONObject comment = data.getJSONObject("data");
	    		dao.insert(comment);
	    		commentId = comment.getString("id");
	    		resetView();
	    	}
	    	else {
	    		JSONArray childComments = data.getJSONArray("data");
	    		
	    		// An empty reply array leaves the list unchanged and skips the view reset.
	    		if (childComments == null || childComments.length() <= 0) {
	    			return;
	    		}
	    		int sortOrder = 0; //Start from zero.
	    		
	    		DBCursor rowCursor = dao.getLastRow(commentId);
	            
	            if (rowCursor.moveToFirst()) {
	                sortOrder = rowCursor.getInt("display_order");
	            }
	            
	            rowCursor.close();
	            
	            dao.insert(childComments, commentId, sortOrder);
	            resetView();
	    	}
    	} 
    	catch (JSONException je) {
    		
    	}
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both DAOs are opened in onCreate and closed here.
        dao.close();
        
        if (commentaryDao != null) {
        	commentaryDao.close();
        }
    }
    
    @Override
    public BaseDao getDao() {
        return dao;
    }
	
	/**
	 * The value can change after a commentary load or the first processResponse, so callers read
	 * it when they need it.
	 */
	public String getCommentId() {
		return commentId;
	}
}
