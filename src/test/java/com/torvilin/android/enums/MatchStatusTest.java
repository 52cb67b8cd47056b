package com.torvilin.android.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MatchStatusTest {

    @Test
    public void serverStatusIdsMapToTheirListsAndUnknownIdsToNull() {
        assertEquals(MatchStatus.LIVE, MatchStatus.getType(2));
        assertEquals(MatchStatus.RECENT_COMPLETED, MatchStatus.getType(4));
        assertNull(MatchStatus.getType(7));
    }
}
