/*
 * Checks how message templates are built from JSON. A sidebar panel picks a parser for each
 * section by its type string, and each parser keeps its defaults for missing or malformed parts. A
 * third test applies parsed text and button styles to a real TextView under Robolectric. The test
 * JSON is written with single quotes, which the json helper turns into double quotes before
 * parsing.
 */
package com.belrozo.videobox.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neusoft.snap.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(AppTestRunner.class)
public class MessageTemplateParseTest {

    /**
     * Every single quote becomes a double quote, so a test string cannot hold a literal
     * apostrophe.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    @Test
    public void panelPicksEachSectionParserByItsType() {
        // Of the eight entries, the one with no type and the one that is not an object are
        // dropped, so six sections remain.
        SidebarPanel panel = SidebarPanel.fromJson(json("{'sidebar_color':'#2d8cf0','footer':'会议助手','ts':1.9,'sections':["
                + "{'type':'message','version':1,'text':'周会改到三点','editable':'TRUE'},"
                + "{'type':'select','text':'会议室','static_source':'members','selected_items':[{'text':'一楼','value':'a'},5],"
                + "  'group_items':[{'group':'楼层','items':[{'text':'一层','value':'a'},{'text':'二层','value':'b'}]}]},"
                + "{'type':'fields','items':[{'key':'时间','value':'15:00','short':true},'x',{'key':'主持','isName':'true'}]},"
                + "{'type':'attachments','resource_url':'http://127.0.0.1/f.pdf','ext':'pdf',"
                + "  'information':{'title':{'text':'议程'},'description':'plain'}},"
                + "{'type':'actions','limit':2,'items':[{'text':'接受','style':'primary'},{'text':'拒绝','style':'DISABLED'}]},"
                + "{'type':'Message','version':2,'fall_back':'请升级'},"
                + "{'text':'no type'},'not an object']}"));

        assertEquals("会议助手", panel.getFooter());
        // ts 1.9 comes back as 1, so the value is cut to a whole number.
        assertEquals(1L, panel.getTs());
        List<BaseTemplate> sections = panel.getSections();
        assertEquals(6, sections.size());

        MessageSection message = (MessageSection) sections.get(0);
        assertEquals("周会改到三点", message.getText());
        // editable given as the string "TRUE" still reads as true.
        assertTrue(message.isEditable());
        assertTrue(message.isSupported());

        SelectSection select = (SelectSection) sections.get(1);
        // static_source "members" gives source type 1, while the second test shows "Members" gives
        // 3.
        assertEquals(1, select.getSourceType());
        // Of the two selected items only the object is kept, and the bare number 5 is skipped.
        assertEquals(1, select.getSelectedItems().size());
        // options match by value, not by text
        assertEquals(0, select.getGroupItems().get(0).getItems().indexOf(select.getSelectedItems().get(0)));

        List<KeyValueItem> fields = ((FieldsSection) sections.get(2)).getItems();
        // The bare string 'x' among the three field items is skipped, leaving two, and isName
        // accepts the string "true".
        assertEquals(2, fields.size());
        assertTrue(fields.get(0).isShort());
        assertTrue(fields.get(1).isName());

        ResourceTemplate resource = (ResourceTemplate) sections.get(3);
        assertEquals("pdf", resource.getExt());
        // With no size given, the size defaults to -1.
        assertEquals(-1L, resource.getSize());
        assertEquals("议程", resource.getInformation().getTitle().getText());
        // A description given as a plain string rather than an object parses to null.
        assertNull(resource.getInformation().getDescription());

        ListTemplate actions = (ListTemplate) sections.get(4);
        assertEquals(2, actions.getLimit());
        assertFalse(actions.getItems().get(0).isDisabled());
        // The style "DISABLED" disables the button whatever its case, while "primary" does not.
        assertTrue(actions.getItems().get(1).isDisabled());

        // an unknown type (matching is case-sensitive) keeps its slot with the common fields only
        BaseTemplate unknown = sections.get(5);
        assertSame(BaseTemplate.class, unknown.getClass());
        assertEquals("请升级", unknown.getFallBack());
        assertFalse(unknown.isSupported());
    }

    @Test
    public void missingOrMalformedPartsKeepTheirDefaults() {
        // A missing items key leaves the items null, but an empty array gives an empty list, so
        // callers must tell the two apart.
        assertNull(ListTemplate.parse(json("{'type':'actions'}")).getItems());
        assertTrue(ListTemplate.parse(json("{'items':[]}")).getItems().isEmpty());
        // selected_items that is not an array leaves the field null.
        assertNull(SelectSection.fromJson(json("{'selected_items':'a'}")).getSelectedItems());
        assertEquals(3, SelectSection.fromJson(json("{'static_source':'Members'}")).getSourceType());
        // sections given as an object instead of an array leaves the sections null.
        assertNull(SidebarPanel.fromJson(json("{'sections':{}}")).getSections());
        TextWithSubhead subhead = TextWithSubhead.fromJson(json("{'text':'t','style':'bold','sub_head':{'text':'s','link':'l'}}"));
        // An unrecognized style such as 'bold' parses to null, while the sub-head and its link
        // still parse.
        assertNull(subhead.getStyle());
        assertEquals("l", subhead.getSubHead().getLink());
        SidebarSettings settings = SidebarSettings.fromJson(json("{'is_split_sidebar':true}"));
        assertTrue(settings.isSplitSidebar());
        assertNull(settings.getDefaultSidebarColor());
        try {
            ListTemplate.parse(json("{'items':['text']}"));
            // This line runs only if parsing did not throw, and it turns that silent success into
            // a test failure.
            throw new AssertionError("a non-object action parsed");
        } catch (IllegalStateException expected) {
            // every action must be an object: the whole list fails
        }
    }

    @Test
    public void stylesApplyToTheirViews() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        TextStyle.fromJson(json("{'bold':true,'italic':true,'color':'orange'}")).applyTo(view);
        // bold and italic together give BOLD_ITALIC, and the color name resolves to the same value
        // as "#FFA500".
        assertEquals(Typeface.BOLD_ITALIC, view.getTypeface().getStyle());
        assertEquals(Color.parseColor("#FFA500"), view.getCurrentTextColor());
        TextStyle.fromJson(json("{'color':'nocolor'}")).applyTo(view);
        // A second apply resets the typeface to normal, but an unparseable color leaves the
        // earlier text color in place.
        assertEquals(Typeface.NORMAL, view.getTypeface().getStyle());
        assertEquals(Color.parseColor("#FFA500"), view.getCurrentTextColor());

        ActionButton.parse(json("{'text':'拒绝','style':'disabled'}")).applyStyle(view);
        // Lower-case "disabled" disables the view, and a button with no style enables it again, so
        // applyStyle sets the enabled state both ways.
        assertFalse(view.isEnabled());
        ActionButton.parse(json("{'text':'接受'}")).applyStyle(view);
        assertTrue(view.isEnabled());
    }
}
