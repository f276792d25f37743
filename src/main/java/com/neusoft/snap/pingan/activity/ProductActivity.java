/*
 * Shows one featured product's image and introduction. onCreate reads the product id and the title
 * passed by the caller and binds the image and text views. It then calls loadProduct, whose
 * success callback fills those views. A server error code or a network failure only shows a toast
 * and leaves the views as laid out.
 */
package com.neusoft.snap.pingan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.pingan.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 单个特色产品：图片与介绍
 */
public class ProductActivity extends NmafFragmentActivity {

    private String productUrl = CommonUtils.imKey + "mobile/featureproduct/info";
    private ImageView productImage;
    private TextView introduceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_product);

        // 产品列表传入产品id和名称
        String productId = getIntent().getStringExtra("id");
        ((TextView) findViewById(R.id.pingan_head_tittle)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.pingan_head_left_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        productImage = (ImageView) findViewById(R.id.pingan_activity_product_img);
        introduceView = (TextView) findViewById(R.id.pingan_activity_product_introduce);

        // The id extra is sent unchanged as the productId request parameter.
        loadProduct(productId);
    }

    private void loadProduct(String productId) {
        RequestParams params = new RequestParams();
        params.put("productId", productId);
        HttpRequestUtils.sendAbsoluteRequest(productUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                // Unlike the list screens, this uses optString, so a missing code becomes an empty
                // string and no JSONException can arise in this callback.
                if (CommonUtils.isZeroValue(response.optString("code"))) {
                    JSONObject data = response.optJSONObject("data");
                    // optJSONObject returns null when "data" is absent or not an object; nothing
                    // is then shown and no error is reported.
                    if (data != null) {
                        introduceView.setText(data.optString("introduce"));
                        String imgPath = data.optString("imgPath");
                        // An empty path, including a missing imgPath field, skips the image load
                        // and leaves the layout's image as it is.
                        if (imgPath.length() > 0) {
                            ImageLoader.getInstance().displayImage(imgPath, productImage);
                        }
                    }
                } else {
                    // The toast shows the server's "msg", which is empty when absent.
                    Toast.makeText(getApplicationContext(), response.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
