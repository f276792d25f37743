/*
 * Checks the department and position adapters directly, without the app's login or server. It uses
 * the stock Robolectric runner with a bare Application and a plain activity as the inflation
 * context. Each test builds an adapter over hand-made data, inflates a row with a null
 * convertView, and reads what the row shows or reports. The position test also passes a row back
 * in, to check that views are reused.
 */
package com.neusoft.snap.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.neusoft.snap.vo.DeptVO;
import com.neusoft.snap.vo.PositionVO;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules of the department and position lists: what each row shows and reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeptAdaptersTest {

    /**
     * JUnit creates a new instance for each test, so every test gets a fresh activity and parent
     * layout for inflating rows.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final FrameLayout parent = new FrameLayout(activity);

    @Test
    public void deptRowReportsItsOwnDepartment() {
        ArrayList<DeptVO> depts = new ArrayList<>(Arrays.asList(new DeptVO("d1", "市文联"), new DeptVO("d3", "美术家协会")));
        DeptAdapter adapter = new DeptAdapter(activity, depts);
        final DeptVO[] clicked = new DeptVO[1];
        adapter.setOnDeptClickListener(vo -> clicked[0] = vo);

        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
        // Binding position 1 must show the second department, not the first.
        adapter.onBindViewHolder(row, 1);
        TextView name = row.itemView.findViewById(R.id.orgName);
        assertEquals("美术家协会", name.getText().toString());
        name.performClick();
        // assertSame checks that the click reports the exact object stored in the list, not an
        // equal copy.
        assertSame(depts.get(1), clicked[0]);
    }

    @Test
    public void expandableListGroupsChildrenUnderTheirRoot() {
        List<DeptVO> roots = Arrays.asList(new DeptVO("d1", "市文联"), new DeptVO("d5", "省美术馆"));
        // Children are keyed by the root department's id; d5 maps to an empty list, so that group
        // has zero children.
        Map<String, List<DeptVO>> children = new HashMap<>();
        children.put("d1", Arrays.asList(new DeptVO("d2", "办公室"), new DeptVO("d4", "作家协会")));
        children.put("d5", new ArrayList<DeptVO>());
        DeptExpandableAdapter adapter = new DeptExpandableAdapter(activity, roots, children);

        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals(0, adapter.getChildrenCount(1));
        // A null convertView forces a fresh inflate of the group row.
        View group = adapter.getGroupView(1, false, null, parent);
        assertEquals("省美术馆", ((TextView) group.findViewById(R.id.tv_dept_name)).getText().toString());
        // Group 0's child at index 1 is 作家协会, the second entry under d1.
        View child = adapter.getChildView(0, 1, true, null, parent);
        assertEquals("作家协会", ((TextView) child.findViewById(R.id.tv_dept_name)).getText().toString());
        // That child row's tip shows the string resource my_dept.
        assertEquals(activity.getString(R.string.my_dept), ((TextView) child.findViewById(R.id.tv_dept_tip)).getText().toString());
    }

    @Test
    public void selectableListMarksTheCurrentGroupOrDepartment() {
        List<Map<String, String>> items = new ArrayList<>();
        // Each entry is a map of string keys; the adapter is built with d2 as the current id.
        items.add(item("name", "公开", "deptId", "open"));
        items.add(item("name", "办公室群", "groupId", "g1", "deptId", "d2"));
        items.add(item("name", "办公室", "deptId", "d2"));
        SelectableDeptAdapter adapter = new SelectableDeptAdapter(activity, items, "d2");

        // The open entry's department, open, does not match d2, so its button has no background.
        assertNull(mark(adapter, 0));
        // An entry with a groupId is matched by its group, not its department.
        assertNull(mark(adapter, 1));
        // Only the plain department entry d2 is marked; its row still shows the department's name.
        assertNotNull(mark(adapter, 2));
        assertEquals("办公室", ((TextView) adapter.getView(2, null, parent).findViewById(R.id.positiontextview)).getText().toString());
    }

    @Test
    public void positionRowShowsTheAddressAndIsReused() {
        PositionVO first = new PositionVO();
        first.setAddress("人民路1号");
        PositionVO second = new PositionVO();
        second.setAddress("文化街8号");
        PositionAdapter adapter = new PositionAdapter(activity, Arrays.asList(first, second));

        View row = adapter.getView(0, null, parent);
        assertEquals("人民路1号", ((TextView) row.findViewById(R.id.positiontextview)).getText().toString());
        // Passing the first row back as convertView must return that same view, rebound to the
        // second address rather than inflated anew.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("文化街8号", ((TextView) row.findViewById(R.id.positiontextview)).getText().toString());
    }

    /**
     * Returns the background of the row's button; null means the row is unmarked and anything else
     * means it is marked.
     */
    private Object mark(SelectableDeptAdapter adapter, int position) {
        return adapter.getView(position, null, parent).findViewById(R.id.relativeLayoutbutton).getBackground();
    }

    /**
     * Pairs arguments as key then value, so entries are read two at a time; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> item(String... keyValues) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put(keyValues[i], keyValues[i + 1]);
        }
        return m;
    }
}
