/*
 * Runs extractTopic on four inputs. A word wrapped in marks comes back as the word itself. An
 * empty pair of marks, spaces only, and null each come back as null.
 */
package com.neusoft.snap.utils.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** A topic is the text between its two marks; too short or blank texts hold none. */
public class TopicExtractorTest {

    @Test
    public void topicIsTheTextBetweenTheMarks() {
        assertEquals("文联新闻", TopicExtractor.extractTopic("#文联新闻#"));
        assertNull(TopicExtractor.extractTopic("##"));
        assertNull(TopicExtractor.extractTopic("   "));
        assertNull(TopicExtractor.extractTopic(null));
    }
}
