/*
 * Adds a presenter to SnapBaseActivity: createPresenter runs after the base onCreate and the
 * presenter is attached to this activity; on destroy it is cancelled and detached after the base
 * cleanup, and a null presenter skips both.
 */
package com.neusoft.snap.base;

import android.os.Bundle;

import com.neusoft.androidlib.mvp.BasePresenter;

/**
 * Activity基类
 */
public abstract class SnapBaseMvpActivity<V, T extends BasePresenter<V>> extends SnapBaseActivity {

	public T presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        if (presenter != null) {
            presenter.cancel();
            presenter.detachView();
        }
	}

	public abstract T createPresenter();

}
