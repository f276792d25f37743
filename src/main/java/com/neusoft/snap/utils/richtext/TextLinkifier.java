/*
 * Renders message text into a TextView with clickable blue spans over mention and topic segments
 * from MessageParser.parseSegments.
 */
package com.neusoft.snap.utils.richtext;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextLinkifier {
    /**
     * handler may be null, in which case each span falls back to SpanActionRouter.
     */
    public synchronized static void linkify(TextView view, String content, LinkClickListener handler){
        if(content == null){
            return;
        }
        List<SpanClickListener> clickListeners = new ArrayList<SpanClickListener>();
        List<LinkTarget> segments = MessageParser.parseSegments(content);

        StringBuffer sb = new StringBuffer();
        for(LinkTarget segment : segments){
            // The shown text is the joined segment contents, the string the segment offsets refer
            // to.
            sb.append(segment.getContent());
        }

        if(sb.length() == 0){
            return;
        }

        Spannable sp = new SpannableString(sb.toString());

        for(LinkTarget segment : segments){
            // Plain segments get no span.
            if(segment.getType() == 0){
                continue;
            }
            SpanClickListener listener = new SpanClickListener(segment, handler);
            // Segment ends are inclusive while setSpan takes an exclusive end, hence the + 1;
            // EXCLUSIVE_INCLUSIVE extends the span over text inserted at its end.
            sp.setSpan(listener, segment.getStart(), segment.getEnd() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(Color.BLUE), segment.getStart(), segment.getEnd() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // Text is set only inside this loop, so when every segment is plain the TextView keeps
            // its previous text.
            view.setText(sp);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
