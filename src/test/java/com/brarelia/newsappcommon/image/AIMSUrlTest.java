package com.brarelia.newsappcommon.image;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The AIMS rewrite: a sized /j/ URL for an /i/ image, anything else as given. */
public class AIMSUrlTest {

    @Test
    public void rewritesOnlySizedImageServiceUrls() {
        // lower-cased, spaces escaped, the size block before each image extension, /i/ -> /j/
        assertEquals("http://h:1/j/cover/a%20b.300;200;7;70;5.jpg",
                new AIMSUrl("http://h:1/i/cover/A B.JPG", 300, 200).getText());
        assertEquals("http://h/j/x.160;90;7;70;2.jpeg?v=1",
                new AIMSUrl("http://h/i/x.jpeg?v=1", 160, 90, AIMSMode.CENTER_CROP).getText());
        // no size, half a size, or not an /i/ URL: unchanged
        assertEquals("http://h/i/A.png", new AIMSUrl("http://h/i/A.png").getText());
        assertEquals("http://h/i/A.png", new AIMSUrl("http://h/i/A.png", 300, null).getText());
        assertEquals("http://h/img/A.png", new AIMSUrl("http://h/img/A.png", 300, 200).getText());
        // the target size fills only what the view left unset
        assertEquals("http://h/j/a.300;50;7;70;5.png", new AIMSUrl("http://h/i/a.png", 300, null).withDefaultCrop(10, 50).getText());
        assertEquals("http://h/j/a.10;50;7;70;5.png", new AIMSUrl("http://h/i/a.png").withDefaultCrop(10, 50).getText());
    }
}
