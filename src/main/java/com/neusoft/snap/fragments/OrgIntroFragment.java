/*
 * Shows a screen of organization entries and, when one is tapped, opens a detail activity for it.
 * onCreateView inflates the layout, stores each TextView in a field, registers this fragment as
 * their click listener and then fills three lookup tables keyed by view id: an intro string
 * resource, a display name and an OrgVO. onClick reads all three tables with the tapped view's id
 * and launches the activity only when the first two both have an entry. The tables are filled when
 * the view is created and are only read afterwards. Creating the view again writes the same keys,
 * so the contents stay the same.
 */
package com.neusoft.snap.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.BaseFragment;
import com.neusoft.snap.activities.WenLianOrgIntroduceActivity;
import com.neusoft.snap.vo.OrgVO;

import java.util.HashMap;

public class OrgIntroFragment extends BaseFragment implements View.OnClickListener {

    private SnapTitleBar titleBar;
    /**
     * Clickable entry views. initListener gives each one this fragment as its listener, but a tap
     * leads somewhere only when the view's id is a key in both introResIds and orgNames.
     */
    private TextView officeTv, wenlianLeaderTv, innerConnectTv, theoryTv, outerConnectTv, rightProtectTv, partyTv, hrTv, retireTv,
            dramaTv, filmTv, musicTv, artTv, quTv, danceTv, folkTv, calligraphyTv, acrobaticsTv, tvTv, discussTv, volunteerTv,
            agencyServiceTv, literaryResourcesTv, volunteerServiceTv, literaryDiscussTv,
            trainingInstituteTv, pressTv, newspaperTv, foundationTv, performingArtsTv;

    /**
     * Plays the same role as the views above, and its id has an entry in all three tables.
     */
    private TextView photoTv;

    // 对应的简介id
    private SparseIntArray introResIds = new SparseIntArray();
    // 对应的机构名称
    private SparseArray<String> orgNames = new SparseArray<>();

    /**
     * Keyed by view id, like the two sparse tables. Each OrgVO holds three strings and an int
     * drawable id, which is 0 for some entries. Every id that passes the onClick check has an
     * entry here, so the lookup there always finds a value.
     */
    private HashMap<Integer, OrgVO> orgInfos = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_org, container, false);
        // bindViews must run before initListener, because initListener dereferences the fields
        // that bindViews sets. In the reverse order, the first setOnClickListener call would throw
        // NullPointerException.
        bindViews(view);
        initListener();
        // initData reads only resource ids and never touches the views, so only its place after
        // inflation matters.
        initData();
        return view;
    }

    /**
     * Fills the three tables from fixed ids, resources and literals. put replaces a value under an
     * existing key, so calling this again leaves exactly 21 intro entries, 22 names and 22 OrgVOs.
     */
    private void initData() {
        // Maps entry views to intro string resources. A view whose id is missing here is ignored
        // by onClick, even when it has a name and an OrgVO.
        introResIds.put(R.id.fragment_org_drama_tv, R.string.wenlian_org_intro_drama);
        introResIds.put(R.id.fragment_org_film_tv, R.string.wenlian_org_intro_film);
        introResIds.put(R.id.fragment_org_music_tv, R.string.wenlian_org_intro_music);
        introResIds.put(R.id.fragment_org_art_tv, R.string.wenlian_org_intro_art);
        introResIds.put(R.id.fragment_org_qu_tv, R.string.wenlian_org_intro_qu);
        introResIds.put(R.id.fragment_org_dance_tv, R.string.wenlian_org_intro_dance);
        introResIds.put(R.id.fragment_org_folk_tv, R.string.wenlian_org_intro_folk);
        introResIds.put(R.id.fragment_org_photo_tv, R.string.wenlian_org_intro_photo);
        introResIds.put(R.id.fragment_org_calligraphy_tv, R.string.wenlian_org_intro_calligraphy);
        introResIds.put(R.id.fragment_org_acrobatics_tv, R.string.wenlian_org_intro_acrobatics);
        introResIds.put(R.id.fragment_org_tv_tv, R.string.wenlian_org_intro_tv);
        introResIds.put(R.id.fragment_org_discuss_tv, R.string.wenlian_org_intro_discuss);
        introResIds.put(R.id.fragment_org_volunteer_tv, R.string.wenlian_org_intro_volunteer);
        introResIds.put(R.id.fragment_org_literary_resources_tv, R.string.wenlian_org_intro_literary_resources);
        introResIds.put(R.id.fragment_org_volunteer_service_tv, R.string.wenlian_org_intro_volunteer_service);
        introResIds.put(R.id.fragment_org_literary_discuss_tv, R.string.wenlian_org_intro_literary_discuss);
        introResIds.put(R.id.fragment_org_training_institute_tv, R.string.wenlian_org_intro_training_institute);
        introResIds.put(R.id.fragment_org_press_tv, R.string.wenlian_org_intro_press);
        introResIds.put(R.id.fragment_org_newspaper_tv, R.string.wenlian_org_intro_newspaper);
        introResIds.put(R.id.fragment_org_foundation_tv, R.string.wenlian_org_intro_foundation);
        introResIds.put(R.id.fragment_org_performing_arts_tv, R.string.wenlian_org_intro_performing_arts);

        // Display names passed to the detail activity. onClick requires a non-empty name here as
        // well as an intro entry.
        orgNames.put(R.id.fragment_org_drama_tv, "中国戏剧家协会");
        orgNames.put(R.id.fragment_org_film_tv, "中国电影家协会");
        orgNames.put(R.id.fragment_org_music_tv, "中国音乐家协会");
        orgNames.put(R.id.fragment_org_art_tv, "中国美术家协会");
        orgNames.put(R.id.fragment_org_qu_tv, "中国曲艺家协会");
        orgNames.put(R.id.fragment_org_dance_tv, "中国舞蹈家协会");
        orgNames.put(R.id.fragment_org_folk_tv, "中国民间文艺家协会");
        orgNames.put(R.id.fragment_org_photo_tv, "中国摄影家协会");
        orgNames.put(R.id.fragment_org_calligraphy_tv, "中国书法家协会");
        orgNames.put(R.id.fragment_org_acrobatics_tv, "中国杂技家协会");
        orgNames.put(R.id.fragment_org_tv_tv, "中国电视艺术家协会");
        orgNames.put(R.id.fragment_org_discuss_tv, "中国文艺评论家协会");
        orgNames.put(R.id.fragment_org_volunteer_tv, "中国文艺志愿者协会");
        orgNames.put(R.id.fragment_org_agency_service_tv, "中国文联机关服务中心");
        orgNames.put(R.id.fragment_org_literary_resources_tv, "中国文联网络文艺传播中心");
        orgNames.put(R.id.fragment_org_volunteer_service_tv, "中国文联文艺志愿服务中心");
        orgNames.put(R.id.fragment_org_literary_discuss_tv, "中国文联文艺评论中心");
        orgNames.put(R.id.fragment_org_training_institute_tv, "中国文联文艺研修院");
        orgNames.put(R.id.fragment_org_press_tv, "中国文联出版社");
        orgNames.put(R.id.fragment_org_newspaper_tv, "中国艺术报社");
        orgNames.put(R.id.fragment_org_foundation_tv, "中国文学艺术基金会");
        orgNames.put(R.id.fragment_org_performing_arts_tv, "中国文联演艺中心");

        // The OrgVO constructor arguments are three strings followed by a drawable id. In every
        // entry above the agency-service one, the first string shares a base and differs only in
        // its query value.
        orgInfos.put(R.id.fragment_org_drama_tv, new OrgVO(
                "http://cloud.example/microxmt/?topicPrefix=剧协",
                "https://www.chinatheatre.org.cn",
                "http://cloud.example/odata/jx/index.html", 0));
        orgInfos.put(R.id.fragment_org_film_tv, new OrgVO(
                "http://cloud.example/microxmt/?topicPrefix=影协",
                "http://www.cfa1949.org.cn", "", 0));
        orgInfos.put(R.id.fragment_org_music_tv, new OrgVO(
                "http://cloud.example/microxmt/?topicPrefix=音协",
                "http://www.chnmusic.org", "", R.drawable.yyjxh));
        orgInfos.put(R.id.fragment_org_art_tv, new OrgVO(
                "http://cloud.example/microxmt/?topicPrefix=美协",
                "https://www.caanet.org.cn",
                "http://cloud.example/odata/mx/index.html",
                R.drawable.msjxh));
        orgInfos.put(R.id.fragment_org_qu_tv, new OrgVO(
                "http://cloud.example/microxmt/?topicPrefix=曲协",
                "http://www.cnquyi.com", "", R.drawable.qyjxh_qrcode));
        orgInfos.put(R.id.fragment_org_dance_tv, new OrgVO(
                "http://cloud.example/microxmt/?topicPrefix=舞协",
                "https://www.cdanet.org/index", "", R.drawable.wdjxh_qrcode));
        orgInfos.put(R.id.fragment_org_folk_tv, new OrgVO(
                "http://cloud.example/microxmt/?topicPrefix=民协",
                "http://www.cflas.com.cn/mx/index.html",
                "http://cloud.example/odata/zgmx/index.html",
                R.drawable.mjwyjxh_qrcode));
        orgInfos.put(R.id.fragment_org_photo_tv, new OrgVO(
                "http://cloud.example/microxmt/?topicPrefix=摄协",
                "http://www.cpanet.org.cn", "", R.drawable.wxysjjh_qrcode));
        orgInfos.put(R.id.fragment_org_calligraphy_tv, new OrgVO(
                "http://cloud.example/microxmt/?topicPrefix=书协",
                "http://www.ccagov.com.cn", "", R.drawable.sfjxh_qrcode));
        orgInfos.put(R.id.fragment_org_acrobatics_tv, new OrgVO(
                "http://cloud.example/microxmt/?topicPrefix=杂协",
                "http://www.21caa.org.cn",
                "http://cloud.example/odata/zgzx/index.html",
                R.drawable.zjjxh_qrcode));
        orgInfos.put(R.id.fragment_org_tv_tv, new OrgVO(
                "http://cloud.example/microxmt/?topicPrefix=视协",
                "http://www.ctaa.org.cn",
                "", 0));
        orgInfos.put(R.id.fragment_org_discuss_tv, new OrgVO(
                "http://cloud.example/microxmt/?topicPrefix=评协",
                "http://www.zgwypl.com",
                "", R.drawable.wypljxh__qrcode));
        orgInfos.put(R.id.fragment_org_volunteer_tv, new OrgVO(
                "http://cloud.example/microxmt/?topicPrefix=志协",
                "http://www.wyzyz.org",
                "", R.drawable.wyzyzxh__qrcode));
        orgInfos.put(R.id.fragment_org_agency_service_tv, new OrgVO(
                "", "", "", 0));
        // From this entry to the end of the method, the first string is empty in every OrgVO.
        orgInfos.put(R.id.fragment_org_literary_resources_tv, new OrgVO(
                "", "https://www.portal.example/w-org/witart.html", "", R.drawable.wlwycbzx_qrcode));
        orgInfos.put(R.id.fragment_org_volunteer_service_tv, new OrgVO(
                "", "http://www.wyzyz.org", "", R.drawable.wyzyfwzx_qrcode));
        orgInfos.put(R.id.fragment_org_literary_discuss_tv, new OrgVO(
                "", "http://www.zgwypl.com",
                "", R.drawable.wyplzx_qrcode));
        orgInfos.put(R.id.fragment_org_training_institute_tv, new OrgVO(
                "", "http://www.alac.org.cn", "http://cloud.example/odata/yxy/index.html", R.drawable.yxy_qrcode));
        orgInfos.put(R.id.fragment_org_press_tv, new OrgVO(
                "", "https://www.clapnet.cn", "", R.drawable.cbs_qrcode));
        orgInfos.put(R.id.fragment_org_newspaper_tv, new OrgVO(
                "", "http://www.news.example/zgysb/dz/ysb/", "", R.drawable.zgysbs_qrcode));
        orgInfos.put(R.id.fragment_org_foundation_tv, new OrgVO(
                "", "http://www.claf.org.cn",
                "", R.drawable.wxysjjh_qrcode));
        orgInfos.put(R.id.fragment_org_performing_arts_tv, new OrgVO(
                "", "http://www.claf.org.cn",
                "", R.drawable.wxysjjh_qrcode));
    }

    /**
     * Registers this fragment on each entry view that bindViews looked up, which is every view
     * except the title bar. Views with no table entries still receive taps, and onClick then does
     * nothing for them.
     */
    private void initListener() {
        officeTv.setOnClickListener(this);
        wenlianLeaderTv.setOnClickListener(this);
        innerConnectTv.setOnClickListener(this);
        theoryTv.setOnClickListener(this);
        outerConnectTv.setOnClickListener(this);
        rightProtectTv.setOnClickListener(this);
        partyTv.setOnClickListener(this);
        hrTv.setOnClickListener(this);
        retireTv.setOnClickListener(this);
        dramaTv.setOnClickListener(this);
        filmTv.setOnClickListener(this);
        musicTv.setOnClickListener(this);
        artTv.setOnClickListener(this);
        quTv.setOnClickListener(this);
        danceTv.setOnClickListener(this);
        folkTv.setOnClickListener(this);
        photoTv.setOnClickListener(this);
        calligraphyTv.setOnClickListener(this);
        acrobaticsTv.setOnClickListener(this);
        tvTv.setOnClickListener(this);
        discussTv.setOnClickListener(this);
        volunteerTv.setOnClickListener(this);
        agencyServiceTv.setOnClickListener(this);
        literaryResourcesTv.setOnClickListener(this);
        volunteerServiceTv.setOnClickListener(this);
        literaryDiscussTv.setOnClickListener(this);
        trainingInstituteTv.setOnClickListener(this);
        pressTv.setOnClickListener(this);
        newspaperTv.setOnClickListener(this);
        foundationTv.setOnClickListener(this);
        performingArtsTv.setOnClickListener(this);
    }

    /**
     * Looks up each view by id in the inflated layout and stores it in a field. findViewById
     * returns null for an id that is not in the layout, and initListener would then throw on that
     * field.
     */
    private void bindViews(View view) {
        titleBar = view.findViewById(R.id.fragment_org_title_bar);

        officeTv = view.findViewById(R.id.fragment_org_office_tv);
        wenlianLeaderTv = view.findViewById(R.id.fragment_org_wenlian_leader_tv);
        innerConnectTv = view.findViewById(R.id.fragment_org_inner_connect_tv);
        theoryTv = view.findViewById(R.id.fragment_org_theory_tv);
        outerConnectTv = view.findViewById(R.id.fragment_org_outer_connect_tv);
        rightProtectTv = view.findViewById(R.id.fragment_org_right_protect_tv);
        partyTv = view.findViewById(R.id.fragment_org_party_tv);
        hrTv = view.findViewById(R.id.fragment_org_hr_tv);
        retireTv = view.findViewById(R.id.fragment_org_retire_tv);
        dramaTv = view.findViewById(R.id.fragment_org_drama_tv);
        filmTv = view.findViewById(R.id.fragment_org_film_tv);
        musicTv = view.findViewById(R.id.fragment_org_music_tv);
        artTv = view.findViewById(R.id.fragment_org_art_tv);
        quTv = view.findViewById(R.id.fragment_org_qu_tv);
        danceTv = view.findViewById(R.id.fragment_org_dance_tv);
        folkTv = view.findViewById(R.id.fragment_org_folk_tv);
        photoTv = view.findViewById(R.id.fragment_org_photo_tv);
        calligraphyTv = view.findViewById(R.id.fragment_org_calligraphy_tv);
        acrobaticsTv = view.findViewById(R.id.fragment_org_acrobatics_tv);
        tvTv = view.findViewById(R.id.fragment_org_tv_tv);
        discussTv = view.findViewById(R.id.fragment_org_discuss_tv);
        volunteerTv = view.findViewById(R.id.fragment_org_volunteer_tv);
        agencyServiceTv = view.findViewById(R.id.fragment_org_agency_service_tv);
        literaryResourcesTv = view.findViewById(R.id.fragment_org_literary_resources_tv);
        volunteerServiceTv = view.findViewById(R.id.fragment_org_volunteer_service_tv);
        literaryDiscussTv = view.findViewById(R.id.fragment_org_literary_discuss_tv);
        trainingInstituteTv = view.findViewById(R.id.fragment_org_training_institute_tv);
        pressTv = view.findViewById(R.id.fragment_org_press_tv);
        newspaperTv = view.findViewById(R.id.fragment_org_newspaper_tv);
        foundationTv = view.findViewById(R.id.fragment_org_foundation_tv);
        performingArtsTv = view.findViewById(R.id.fragment_org_performing_arts_tv);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // SparseIntArray.get returns 0 for a missing key, and app resource ids are positive, so ">
        // 0" means an intro exists. SparseArray.get returns null for a missing key, and
        // TextUtils.isEmpty treats null as empty. For example, tapping a view with no entries
        // yields 0 and null, and nothing happens.
        if (introResIds.get(id) > 0 && !TextUtils.isEmpty(orgNames.get(id))) {
            // context is inherited from BaseFragment. The intro resource, name and OrgVO for the
            // same view id are passed together.
            WenLianOrgIntroduceActivity.launch(context, introResIds.get(id), orgNames.get(id), orgInfos.get(id));
        }
    }
}
