/*
 * Runs the app's own ObjectMapper from D.I(), under AppRunner, on feed JSON. published wraps one
 * raw JSON value as an entry's published field and returns its time in milliseconds, or null when
 * no date was set. The tests cover the three accepted date forms, rejected and overflowing dates,
 * an entry that fails to bind, and a short ad size.
 */
package com.brarelia.newsappcommon.model.deserializers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.storables.AdInfo;
import com.brarelia.newsappcommon.model.structures.NewsItemResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.brarelia.today.start.AppRunner;

/** The app's object mapper on feed items: the three date forms and a bad entry. */
@RunWith(AppRunner.class)
public class DeserializersTest {

    private final ObjectMapper mapper = D.I().getObjectMapper();

    /**
     * The value is pasted in raw, so callers must quote strings themselves and pass numbers bare.
     */
    private Long published(String value) throws Exception {
        NewsItemResponse.Entry e = mapper.readValue("{\"id\":\"a\",\"published\":" + value + "}", NewsItemResponse.Entry.class);
        return e.getPublished() == null ? null : e.getPublished().getTime();
    }

    @Test
    public void datesAreReadInTheirThreeForms() throws Exception {
        // All three forms must land on this same millisecond count; the ISO form's -05:00 offset
        // is applied when it is converted.
        long ms = 1700000000000L;
        assertEquals((Long) ms, published(String.valueOf(ms)));
        assertEquals((Long) ms, published("\"/Date(1700000000000+0000)/\""));
        assertEquals((Long) ms, published("\"2023-11-14T17:13:20-05:00\""));
        // Unreadable text and an empty string both yield no date rather than an exception.
        assertNull(published("\"yesterday\""));
        assertNull(published("\"\""));
    }

    @Test
    public void aBadEntryBecomesUnsetAndTheRestStillParses() throws Exception {
        // The second entry's tags is a string where a list is expected, so that entry cannot bind.
        NewsItemResponse response = mapper.readValue("{\"id\":\"f\",\"entries\":["
                + "{\"id\":\"good\",\"title\":\"Fine\"},"
                + "{\"id\":\"bad\",\"tags\":\"not a list\"}]}", NewsItemResponse.class);

        assertEquals("good", response.getEntries().get(0).getId());
        assertEquals("Fine", response.getEntries().get(0).getTitle());
        // The bad entry stays in its place in the list with the id "unset", instead of being
        // dropped or failing the whole response.
        assertEquals("unset", response.getEntries().get(1).getId());
    }

    @Test
    public void aMicrosoftDateTooLargeForALongIsNoDate() throws Exception {
        // Twenty digits exceed Long's nineteen-digit range, and the result is no date rather than
        // a thrown error.
        assertNull(published("\"/Date(99999999999999999999+0000)/\""));
    }

    @Test
    public void aOneElementAdSizeLeavesTheNextSizeInTheList() throws Exception {
        // The first size has a single element where the second has two.
        AdInfo info = mapper.readValue("{\"adunits\":{\"top\":{\"sizes\":[[300],[320,50]]}}}", AdInfo.class);

        // The one-element size becomes width 300 with height 0, and [320,50] is still read as the
        // next entry.
        assertEquals(Arrays.asList(new AdInfo.AdSize(300, 0), new AdInfo.AdSize(320, 50)), info.getAdUnitSizes("top"));
    }
}
