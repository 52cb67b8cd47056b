/*
 * Inserts two pages of teams into TeamsDao and checks the stored rows, the ids of followed teams,
 * the last team id and the query for teams whose checked state differs from what was inserted.
 */
package com.torvilin.android.dao;

import static org.junit.Assert.assertEquals;

import com.torvilin.android.sqlite.DBCursor;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeamsDaoTest {

    private static JSONArray teams(String json) throws Exception {
        return new JSONArray(json);
    }

    @Test
    public void pagesGetSectionHeadersAndTheFilterSendsOnlyFollowedTeams() throws Exception {
        TeamsDao dao = new TeamsDao(RuntimeEnvironment.getApplication());
        dao.insert(teams("[{id:1,name:'A',teamType:{name:'International'},meFollowing:true},"
                + "{id:2,name:'B',teamType:{name:'International'},meFollowing:false}]"));
        dao.insert(teams("[{id:3,name:'C',teamType:{name:'International'},meFollowing:false},"
                + "{id:4,name:'D',teamType:{name:'Domestic'},meFollowing:true}]"));

        DBCursor all = dao.findAll();
        // Six rows for four teams: the two pages add two section header rows between them.
        assertEquals(6, all.getCount());
        all.close();
        // Only teams 1 and 4 came with meFollowing true, in insert order.
        assertEquals(Arrays.asList("1", "4"), dao.getSelectedTeamIds());
        // The last id is the last team inserted, 4, not a header row.
        assertEquals("4", dao.getLastId());

        DBCursor changed = dao.getSelectionChangedTeams();
        // Right after insert no team's selection differs, so the query is empty.
        assertEquals(0, changed.getCount());
        changed.close();
        // Team 2 came in unfollowed; checking it makes it the one changed team.
        dao.update("2", TeamsDao.COLUMN_CHECKED, 1);
        changed = dao.getSelectionChangedTeams();
        changed.moveToFirst();
        assertEquals(1, changed.getCount());
        assertEquals("2", changed.getString(TeamsDao.COLUMN_TEAM_ID));
        changed.close();
        dao.close();
    }
}
