/*
 * Lists article results, one row per AIArticleVO, with a fixed article icon and the article title.
 * Rows are created with this adapter as their click listener, and each bind stores the article as
 * the row view's tag. onClick reads the tag back and opens the blog URL in H5AppActivity with the
 * title. Nothing is shown until setData supplies a list, since getItemCount treats a null list as
 * 0.
 */
package com.neusoft.snap.aisearch.multi;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.views.CircleImageView;

import java.util.List;

/**
 * 群文章处理Adapter
 */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleViewHolder>  implements
        View.OnClickListener {
    private Context context;
    private List<AIArticleVO> articles;
    private LayoutInflater mInflater;
    public ArticleAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }
    /**
     * Keeps the given list reference and redraws all rows.
     */
    public void setData(List<AIArticleVO> datas) {
        this.articles = datas;
        notifyDataSetChanged();
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createArticleHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {

        bindArticleHolder(holder,position);
    }


    public ArticleViewHolder createArticleHolder(ViewGroup parent, int viewType){
        View root = mInflater.inflate(R.layout.item_ai_multi_result_layout, parent, false);
        // One listener serves every row; the tapped row is identified by its tag.
        root.setOnClickListener(this);
        return new ArticleViewHolder(root);
    }
    public void bindArticleHolder(ArticleViewHolder holder, int position){
        AIArticleVO article= articles.get(position);
        // The tag is set on every bind because rows are recycled.
        holder.rootView.setTag(article);
        holder.avatarView.setImageResource(R.drawable.chat_ai_ohwyaa_article_icon);
        holder.nameView.setText(article.getBlogTitle());
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return articles == null ? 0 : articles.size();
    }


    @Override
    public void onClick(View v) {
        // A view without a tag is ignored.
        AIArticleVO item = (AIArticleVO)v.getTag();
        if (item != null){
            // Appends the urlToken parameter with nothing after it; no token request is made here.
            H5AppActivity.gotoActivity(context, item.getBlogUrl()+"&urlToken=",item.getBlogTitle());
        }
    }

    /**
     * Caches the root, avatar and name views so binding avoids repeated lookups.
     */
    static class ArticleViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        CircleImageView avatarView;
        TextView nameView;
        public ArticleViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.item_ai_root);
            avatarView = (CircleImageView) itemView.findViewById(R.id.item_ai_avatar);
            nameView = (TextView) itemView.findViewById(R.id.item_ai_name);
        }
    }
}
