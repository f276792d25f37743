/*
 * Drives paged group search for the search view. It keeps the current keyword and page, asks a
 * SearchGroupModel for each page, and collects the results in one list that it shows in the view.
 * A keyword change resets the page to 1. loadNextPage advances the page before requesting it, and
 * rollBackPage undoes that advance when the request can't run or fails. Replies for a keyword that
 * is no longer current are dropped.
 */
package com.neusoft.snap.search.group;

import android.text.TextUtils;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.vo.TalkGroupVO;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchPresenter extends BasePresenter<SearchGroupContract.SearchGroupView>{
    private String mKeyword;
    /**
     * The first onKeywordChanged call is skipped, so it does not search again for the keyword
     * given to init.
     */
    private boolean mIgnoreFirstKey = true;
    private int mPageCount = 1;

    private List<TalkGroupVO> groups = new ArrayList<>();

    private SearchGroupModel searchSource = new GroupSearchApi();

    /**
     * Seeds the keyword and the groups already shown. Call it before loading further pages, so
     * that a later page appends to these groups.
     */
    public void init(String keyword, List<TalkGroupVO> groups) {
        mKeyword = keyword;
        if (groups != null) {
            this.groups.addAll(groups);
        }
    }

    public void searchPage(final int pageCount, final String keyword) {
        if (!NetworkUtils.isNetworkAvailable()) {
            rollBackPage(pageCount, keyword);
            if (isViewAttached()) {
                getView().showNetworkError();
            }
            return ;
        }

        searchSource.loadGroups(pageCount, keyword, new SearchGroupModel.SearchGroupModelCallback() {
            @Override
            public void onGroupsLoaded(List<TalkGroupVO> data) {
                // A reply for an old keyword is ignored. For example, if the user types "ab" and
                // then "abc", a late reply for "ab" is discarded.
                if (!isViewAttached() || !TextUtils.equals(keyword, mKeyword)) return;

                // Page 1 replaces the list and later pages append to it. This reads mPageCount
                // when the reply arrives, not the page that was requested.
                if (mPageCount == 1) {
                    groups.clear();
                }
                groups.addAll(data);
                if (groups.isEmpty()) {
                    getView().showNoResult();
                } else {
                    getView().showSearchResult(groups, keyword);
                }
            }

            @Override
            public void onLoadFailed(String error) {
                rollBackPage(pageCount, keyword);
                if (!isViewAttached()) return;
                getView().showSearchError(error);
            }
        });
    }

    public void loadNextPage() {
        mPageCount++;
        searchPage(mPageCount, mKeyword);
    }

    /**
     * Undoes only the increment made by loadNextPage. Example: page 3 fails while mPageCount is
     * still 3 and the keyword is unchanged, so mPageCount goes back to 2 and the next loadNextPage
     * asks for page 3 again. Page 1 is never rolled back.
     */
    private void rollBackPage(int pageCount, String keyword) {
        if (pageCount > 1 && pageCount == mPageCount && TextUtils.equals(keyword, mKeyword)) {
            mPageCount--;
        }
    }

    public void onKeywordChanged(String keyword) {
        if (mIgnoreFirstKey) {
            mIgnoreFirstKey = false;
            return ;
        }

        mPageCount = 1;
        mKeyword = keyword;
        // An empty keyword shows the searching state and sends no query.
        if (TextUtils.isEmpty(mKeyword)) {
            if (!isViewAttached()) return;
            getView().showSearching();
        } else {
            searchPage(mPageCount, mKeyword);
        }
    }

    @Override
    public void cancel() {

    }
}
