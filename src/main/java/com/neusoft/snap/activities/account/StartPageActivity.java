/*
 * Shows a full-screen, four-page swipe guide with a row of dot indicators kept in step with the
 * current page. onCreate inflates the pages into a list for PageViewAdapter, wires the start
 * button on the last page, then calls initDots. Dot taps and page swipes both end in selectDot,
 * which keeps the selected index in currentIndex. The start button records in preferences that the
 * guide was shown and opens MainTabActivity.
 */
package com.neusoft.snap.activities.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.adapters.PageViewAdapter;
import com.neusoft.snap.activities.MainTabActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * app引导页面
 */
public class StartPageActivity extends NmafFragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

    private ViewPager viewPager;
    List<View> pages;                                  //装载页面的list
    //底部小点图片
    private ImageView[] dots;
    //记录当前选中位置
    private int currentIndex;                              //默认当前的页面为第一页
    /**
     * Must match the number of pages added in onCreate and the number of dot children in the
     * layout, because initDots reads exactly this many children.
     */
    private int dotCount=4;                                //有4个页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.start_pager_layout);
        viewPager=(ViewPager)findViewById(R.id.startpageviewpager);   //获取对象
        pages=new ArrayList<View>();            //创建list对象
        pages.add(getLayoutInflater().inflate(R.layout.start_page0, null));   //实例化每个要显示的View
        pages.add(getLayoutInflater().inflate(R.layout.start_page1, null));
        pages.add(getLayoutInflater().inflate(R.layout.start_page2, null));
        View view3 = getLayoutInflater().inflate(R.layout.start_page3, null);
        TextView btn = (TextView) view3.findViewById(R.id.start_btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //记录引导页已展示，并进入主页面
                SharedPreferences sp = getSharedPreferences("neusoft-start", Context.MODE_PRIVATE);
                // apply() writes in the background, so the following navigation and finish are not
                // held up by the preference write.
                sp.edit().putBoolean("start", false).apply();
                // Passes start=true to the main tab while leaving this guide through finish().
                startActivity(new Intent().putExtra("start", true).setClass(StartPageActivity.this, MainTabActivity.class));
                finish();
            }
        });


        // Added after its button is wired, which keeps it fourth in the list to line up with the
        // fourth dot.
        pages.add(view3);
        PageViewAdapter pageViewAdapter=new PageViewAdapter(pages);  //创建适配器
        viewPager.setAdapter(pageViewAdapter);                 //设置适配器
        viewPager.setOnPageChangeListener(this);               //设置事件监听
        initDots();
    }
    /**
     * Empty override, so this full-screen page applies no status bar setting of its own.
     */
    @Override
    protected void setStatusBar() {
    }

    //初始化底部小点
    private void initDots(){
        LinearLayout ll=(LinearLayout)findViewById(R.id.ll);       //此LinearLayout装载小点
        dots=new ImageView[dotCount];                          //创建小点数组
        //循环设置每个小点对象,并默认第0个为选中状态
        for(int i=0;i<dotCount;i++){
            // Requires the container's first four children to be ImageViews; a missing child makes
            // getChildAt return null.
            dots[i]=(ImageView)ll.getChildAt(i);
            // Enabled means unselected and disabled means selected, so the drawable state marks
            // the current page.
            dots[i].setEnabled(true);
            dots[i].setOnClickListener(this);              //添加单击事件
            // The tag holds the page index that onClick reads back.
            dots[i].setTag(i);                             //输入页码
        }
        currentIndex=0;                                       //默认初始0页
        dots[currentIndex].setEnabled(false);                  //把第0页设为不可用，即选中状态
    }
    //跳转到指定页
    private void goToPage(int position){
        if(position<0||position>=dotCount){
            return;
        }
        viewPager.setCurrentItem(position);
    }
    //设置当前页的小点为选中状态
    private void selectDot(int position){
        // Ignores out-of-range and already-selected positions, so the repeat call after a dot tap
        // does nothing when onPageSelected has already run. For example, from page 0, tapping dot
        // 2 disables dot 2, re-enables dot 0 and sets currentIndex to 2.
        if(position<0||position>dotCount-1||currentIndex==position){
            return;
        }
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex=position;
    }
    //=============Click for ImageView:dots[]==========================
    @Override
    public void onClick(View v) {
        int position=(Integer)v.getTag();                //获取当前的页码
        goToPage(position);
        selectDot(position);
    }
    //====================for OnPageChangeListener======================================
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
    @Override
    public void onPageSelected(int arg0) {
        // Swipes reach the dots only through this callback.
        selectDot(arg0);
    }

}
