/*
 * Shows a two-level department list in an expandable list: each group row is a department from the
 * list, and its children come from the map, looked up by that department's id. The count, child
 * lookup and child view methods all follow the same chain: group position to department, then
 * deptId, then map entry, then child position. The caller must therefore keep the list and the map
 * in step. Group rows and child rows use separate layouts, each with its own holder type.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.vo.DeptVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeptExpandableAdapter extends BaseExpandableListAdapter {

    private List<DeptVO> depts = new ArrayList<DeptVO>();
    private Map<String,List<DeptVO>> deptChildrenMap = new HashMap<String,List<DeptVO>>();
    private Context mContext;

    /**
     * The list and map are kept by reference rather than copied, so the caller owns them. The
     * empty collections in the field initializers are always replaced here.
     */
    public DeptExpandableAdapter(Context context ,List<DeptVO> deptList,Map<String,List<DeptVO>> childrenDeptMap){
        this.depts = deptList;
        this.deptChildrenMap = childrenDeptMap;
        this.mContext = context;
    }


    @Override
    public int getGroupCount() {
        return depts.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group's deptId needs a map entry. A missing key makes get return null, and size()
        // then throws a NullPointerException, so a department with no children needs an empty
        // list.
        return deptChildrenMap.get(depts.get(groupPosition).getDeptId()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return depts.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return deptChildrenMap.get(depts.get(groupPosition).getDeptId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DeptGroupViewHolder holder;
        // A recycled row is reused when the list hands one back, and its views are read from the
        // holder in its tag, so findViewById runs only once per inflated row.
        if(convertView==null){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_root_dept,null);
            holder=new DeptGroupViewHolder();

            holder.imageView=(ImageView)convertView.findViewById(R.id.iv_dept_image);
            holder.nameView=(TextView)convertView.findViewById(R.id.tv_dept_name);
            convertView.setTag(holder);
        }else{
            holder=(DeptGroupViewHolder)convertView.getTag();
        }
        holder.imageView.setImageResource(R.drawable.icon_contact_root);
        holder.nameView.setText(depts.get(groupPosition).getDeptName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DeptChildViewHolder holder;
        if(convertView==null){
            convertView=LayoutInflater.from(mContext).inflate(R.layout.item_my_dept,null);
            holder=new DeptChildViewHolder();
            holder.imageView=(ImageView)convertView.findViewById(R.id.iv_dept_image);
            holder.nameView=(TextView)convertView.findViewById(R.id.tv_dept_name);
            holder.tipView=(TextView)convertView.findViewById(R.id.tv_dept_tip);
            convertView.setTag(holder);
        }else{
            holder=(DeptChildViewHolder)convertView.getTag();
        }
        // Every child row gets the same fixed tip text and icon; only the name depends on the
        // position.
        holder.tipView.setText(mContext.getString(R.string.my_dept));

        //设置图像
        holder.imageView.setImageResource(R.drawable.mydept);
        //设置名称
        String deptName=deptChildrenMap.get(depts.get(groupPosition).getDeptId()).get(childPosition).getDeptName();
        holder.nameView.setText(deptName);


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class DeptGroupViewHolder{
        ImageView imageView;
        TextView nameView;
    }

    public class DeptChildViewHolder{
        ImageView imageView;
        TextView tipView;
        TextView nameView;
    }
}
