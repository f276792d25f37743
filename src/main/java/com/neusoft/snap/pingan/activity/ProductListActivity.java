/*
 * Presents the seven featured product categories, three to a row, and opens
 * ProductListSecondActivity for the tapped category. onCreate packs the fixed CATEGORIES array
 * into one map per row and hands the rows to ProductAdapter2. It then turns the adapter's click
 * callback back into a category number.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.pingan.adapter.ProductAdapter2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 特色产品的七个分类，每行三个，点击进入该分类的产品列表
 */
public class ProductListActivity extends NmafFragmentActivity {

    /**
     * 分类编号1-7依次对应，与ProductListSecondActivity的from一致
     */
    private static final String[] CATEGORIES = {"支付结算类", "现金管理类", "优化财务报表类", "资金增值类",
            "进出口贸易融资类", "资本市场融资类", "特色类业务"};

    private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_product_list);

        ((TextView) findViewById(R.id.pingan_head_tittle)).setText("特色产品");
        findViewById(R.id.pingan_head_left_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 每行一个map：键"1","3","5"为名称，"2","4","6"为分类编号
        for (int i = 0; i < CATEGORIES.length; i += 3) {
            HashMap<String, String> row = new HashMap<String, String>();
            // j < 3 caps a row at three cells, and i + j < length ends the last row early. With
            // seven names the rows hold categories 1-3, 4-6 and 7 alone; for example, i = 6 puts
            // only "1" -> "特色类业务" and "2" -> "7" into the third row.
            for (int j = 0; j < 3 && i + j < CATEGORIES.length; j++) {
                row.put(String.valueOf(j * 2 + 1), CATEGORIES[i + j]);
                row.put(String.valueOf(j * 2 + 2), String.valueOf(i + j + 1));
            }
            data.add(row);
        }

        ProductAdapter2 adapter = new ProductAdapter2(this, data);
        adapter.setListener(new ProductAdapter2.ProductClickListener() {
            @Override
            public void onItemClick(int position, String index1, String index2) {
                // index2 is used as a key into the tapped row. A key missing from a short row,
                // such as "4" in the third row, gives null, and the click is ignored.
                String from = data.get(position).get(index2);
                if (from == null) {
                    return;
                }
                Intent intent = new Intent(ProductListActivity.this, ProductListSecondActivity.class);
                // The stored number is always a digit string from 1 to 7 built above, so parseInt
                // cannot fail here.
                intent.putExtra("from", Integer.parseInt(from));
                // 从本页进入，返回时回到本页
                intent.putExtra("where", 1);
                startActivity(intent);
            }
        });
        ((ListView) findViewById(R.id.pingan_activity_product_list_lv)).setAdapter(adapter);
    }
}
