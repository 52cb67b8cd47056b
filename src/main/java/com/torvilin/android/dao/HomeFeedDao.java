/*
 * Fills home_feed from a JSON array of feed entries and interleaves ad placeholder rows so that
 * every fifth display slot is a placeholder. Each entry is either a single item or a nested array
 * of trending pictures, and the first picture in that array is flagged. Item rows get the
 * inherited columns plus trending flags, a scaled and capped picture height, the filter id and a
 * zero placeholder flag. Placeholder rows carry only the flag, display order and filter id. Both
 * kinds pre-increment the shared order field, so display order follows insertion sequence.
 */
package com.torvilin.android.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.torvilin.android.sqlite.DBCursor;
import com.talrimex.cricket.Application;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFeedDao extends BaseCommentDao {

    public static final String TABLE_NAME = "home_feed";

    public HomeFeedDao(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * This override does nothing, so feed rows are only written through the overloads that take a
     * filter id.
     */
    @Override
    public void insert(JSONObject obj) {

    }
    
    public void insert(JSONArray array, Integer filterId)
    {
        // a placeholder follows every fourth item but the last one, so 9 items need 2
        int noOfAdPlaceholders = (array.length() - 1)/4;
        // Counts the placeholders already written, so each slot index can be shifted back to an
        // array index.
        int adPlacesAddedCount = 0;
        // The loop runs over items plus placeholders. With 9 items there are 11 slots: slots 4 and
        // 9 are placeholders, and slot 10 maps to item 8, the last one.
        for(int i=0; i<array.length() + noOfAdPlaceholders; i++ )
        {
            // A JSONException in one slot is swallowed and the loop moves on to the next slot.
            try {
                // every fifth slot is reserved for an ad placeholder
                if ((i+1)%5 == 0)
                {
                    insertAdPlaceholder(filterId);
                    adPlacesAddedCount++;
                }
                else
                {
                    // Subtracts the placeholders so far; for example, slot 5 follows one
                    // placeholder and reads item 4.
                    Object obj = array.get(i - adPlacesAddedCount);
                    if (obj instanceof JSONArray)
                    {
                        JSONArray innerArray = (JSONArray) obj;
                        for (int j=0; j < innerArray.length(); j++)
                        {
                            // Every picture in the nested array is marked as trending, and only
                            // index 0 is also marked as the first.
                            if (j == 0)
                                insert((JSONObject)innerArray.get(j), filterId, true, true);
                            else
                                insert((JSONObject)innerArray.get(j), filterId, true, false); 
                        }
                    }
                    else {
                        insert((JSONObject)obj, filterId, false, false);
                    }

                }
            }
            catch (JSONException e)
            {

            }

        }
    }


    public void insert(JSONObject obj, Integer filterId, boolean isTrendingPicture, boolean isFirstTrendingPic) {
        try {
            // get throws when id is missing and the catch below prints it, so an item without an
            // id is not stored.
            if (obj == null || obj.get("id") == null)
                return;
            List<String> columns = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            // ++order increments first, so this row gets the new value.
            super.insert(obj, columns, values, ++order, true);
            // Non-trending rows get no is_first_trending_picture column at all.
            columns.add("is_trending_picture");
            if (isTrendingPicture)
            {
                values.add(1);
                columns.add("is_first_trending_picture");
                if (isFirstTrendingPic)
                    values.add(1);
                else
                    values.add(0);
            }
            else
                values.add(0);
                if (obj.has("picture")) {
                    JSONObject pictureObject = obj.getJSONObject("picture");
                    if (pictureObject.has("autoHeight") && pictureObject.has("autoWidth") && pictureObject.has("basePath") && pictureObject.has("name")) {
                        int pHeight = pictureObject.getInt("autoHeight");
                        int pWidth = pictureObject.getInt("autoWidth");
                        int screenWidth = Application.screenWidth;
                        int normalizedHeight = (int)(((float)pHeight/(float)pWidth)* screenWidth);
                        
                        int maxAllowedHeight;
                        // Trending pictures are capped by their own maximum height.
                        if (isTrendingPicture)
                            maxAllowedHeight = Application.feedTrendingPictureMaxHeight;
                        else
                            maxAllowedHeight = Application.feedPictureMaxHeight;    
                        
                        if (normalizedHeight > maxAllowedHeight)
                            normalizedHeight = maxAllowedHeight;
                        
                        columns.add("picture_path");
                        values.add(DatabaseUtils.sqlEscapeString(pictureObject.getString("basePath") + "sauto/" + pictureObject.getString("name")));
                        columns.add("picture_height");
                        values.add(normalizedHeight);
                        if (pictureObject.has("isSameAsOriginal")) {
                            columns.add("same_as_original");
                            values.add(pictureObject.getString("isSameAsOriginal").equals("true") ? 1 : 0);
                        }
                    }
                }
            // filterId is an Integer, so a null is passed through into the values.
            columns.add("filter_id");
            values.add(filterId);
            // This column name is used as it stands in both row kinds and must match the schema.
            columns.add("is_ad_palceholder");
            values.add(0);
            insert(columns, values);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertAdPlaceholder(int filterId)
    {
        try
        {
        List<String> columns = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        columns.add("is_ad_palceholder");
        values.add(1);
        columns.add("display_order");
        // Shares the counter with item rows, so placeholders sort between the items around them.
        values.add(++order);
        columns.add("filter_id");
        values.add(filterId);
        
        insert(columns,values);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public DBCursor getTrendingPictures()
    {
        // Returns an open cursor that the caller must close.
        return findByClause("is_trending_picture = 1");
    }

    public static String getTableSchema() {
        return getTableSchema(TABLE_NAME, null, true);
    }	
}
