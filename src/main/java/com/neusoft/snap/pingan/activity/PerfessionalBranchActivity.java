/*
 * Shows the details of one bank branch. It reads the branch id and name from the launching intent,
 * puts the name in the header, and posts the id to the single-branch endpoint. When the response
 * code is zero it fills the introduction, phone and address views and loads the branch picture.
 * Only after that does it attach the click handlers, so the phone and map views do nothing until
 * data has arrived. Tapping the phone opens the dialer with that number, and tapping the map opens
 * MapActivity with the coordinates and address.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.pingan.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfessionalBranchActivity extends NmafFragmentActivity {

    private TextView introduceView, addressView, phoneView;
    private ImageView branchImage;
    private LinearLayout moreLayout;

    private String branchUrl = CommonUtils.imKey
            + "mobile/branch/pro_bank_info/getSingleBranch";

    private TextView titleView;
    DisplayImageOptions imageOptions;
    ImageLoader imageLoader;
    /**
     * Boxed values filled from the response; they stay null until a successful load, which is also
     * when the map click is bound.
     */
    Double longitude;
    Double latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_branch);

        initView();

    }

    private void initView() {
        findViewById(R.id.pingan_head_right_lin).setVisibility(View.INVISIBLE);
        findViewById(R.id.pingan_head_left_lin).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        introduceView = (TextView) findViewById(R.id.pingan_activity_branch_introduce);
        addressView = (TextView) findViewById(R.id.pingan_activity_branch_address);
        phoneView = (TextView) findViewById(R.id.pingan_activity_branch_phone);

        branchImage = (ImageView) findViewById(R.id.pingan_activity_branch_img);
        moreLayout = (LinearLayout) findViewById(R.id.pingan_activity_branch_more);

        // The id is read from the extra named brankId and the title from brhName; loadBranch posts
        // the id as the id parameter.
        String branchId = getIntent().getStringExtra("brankId");
        Log.e("brankId", branchId);
        String name = getIntent().getStringExtra("brhName");
        titleView = (TextView) findViewById(R.id.pingan_head_tittle);
        titleView.setText(name);
        loadBranch(branchId);
    }

    private void loadBranch(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        HttpRequestUtils.postAbsolute(branchUrl, params,
                new JsonResponseHandler() {
                    public void onSuccess(int statusCode, JSONObject json_date) {
                        super.onSuccess(statusCode, json_date);
                        Log.e("单个支行返回", json_date.toString());
                        try {
                            JSONObject json = new JSONObject(json_date
                                    .toString());
                            // A non-zero code shows nothing and binds no clicks. Any missing key
                            // throws JSONException, which is only logged; views set before the
                            // missing key keep their new text, and the later handlers stay
                            // unbound. The address comes from the key adress.
                            if (CommonUtils
                                    .isZeroValue(json.getString("code"))) {
                                JSONObject data = json.getJSONObject("data");
                                introduceView.setText(data
                                        .getString("introduce"));
                                phoneView.setText(data.getString("phone"));
                                addressView.setText(data.getString("adress"));

                                String imgUrl = data.getString("brhImgPath");
                                final String more = data.getString("brhUrl");
                                longitude = data.getDouble("longitude");
                                latitude = data.getDouble("latitude");
                                loadImage(imgUrl);
                                bindMoreClick(more);
                                bindPhoneClick();
                                bindMapClick(longitude, latitude);

                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    // Network failures show the network_error string, and the views keep their
                    // layout defaults.
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.network_error),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reads the address from the TextView at click time, so it sends whatever loadBranch put
     * there. Longitude goes under the extra jingdu and latitude under weidu.
     */
    private void bindMapClick(final Double lng, final Double lat) {
        findViewById(R.id.pingan_activity_branch_map).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("jingdu", lng);
                        intent.putExtra("weidu", lat);
                        intent.putExtra("address", addressView.getText().toString().trim());
                        intent.setClass(PerfessionalBranchActivity.this,
                                MapActivity.class);
                        startActivity(intent);
                    }
                });
    }

    private void bindPhoneClick() {
        phoneView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in and does
                // not place the call, so no call permission is needed.
                Uri uri = Uri.parse("tel:"
                        + phoneView.getText().toString().trim());
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Makes the image view visible and rebuilds the display options on each call. An empty URL or
     * a failed load shows the pingan_branch_intr drawable, and resetViewBeforeLoading clears the
     * previous picture first. Images are cached on disk, decoded with an integer sample size, kept
     * as ARGB_8888 and faded in over 300 ms.
     */
    private void loadImage(String url) {
        branchImage.setVisibility(View.VISIBLE);
        imageLoader = ImageLoader.getInstance();
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.pingan_branch_intr)
                .showImageOnFail(R.drawable.pingan_branch_intr).resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        imageLoader.displayImage(url, branchImage, imageOptions,
                new SimpleImageLoadingListener() {

                });
    }

    private void bindMoreClick(String url) {
        moreLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }
}
