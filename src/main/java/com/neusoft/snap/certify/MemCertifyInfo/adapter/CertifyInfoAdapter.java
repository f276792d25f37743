/*
 * Lists dictionary entries by name in a RecyclerView and reports a tapped entry to a listener,
 * together with the type fixed at construction. Each bind sets the row text and a click handler.
 * That handler looks up the entry by the holder's current adapter position. The alternative setter
 * names route to setListener and setCertifyInfos, so callers may use any of them.
 */
package com.neusoft.snap.certify.MemCertifyInfo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyInfoVo;

import java.util.List;

public class CertifyInfoAdapter extends RecyclerView.Adapter<CertifyInfoAdapter.CertifyItemViewHolder>{

	private Context context;
	
	private List<CertifyInfoVo> certifyInfos;
	
	/**
	 * Handed back unchanged in each selection callback; it plays no part in binding.
	 */
	private int type;
	
	class CertifyItemViewHolder extends RecyclerView.ViewHolder {
		
		TextView nameText;
		
		CertifyItemViewHolder(View v) {
			super(v);
			nameText = (TextView) v.findViewById(R.id.item_login_tenant_name);
		}
	}
	
	/**
	 * The adapter calls onDictSelected. A listener may override it or one of the other names,
	 * which the defaults forward to in turn.
	 */
	public interface CertifyInfoListener {

		default void onDictSelected(int type, int position, CertifyInfoVo cerifyInfo) {
			onItemClick(type, position, cerifyInfo);
		}

		default void onItemClick(int type, int position, CertifyInfoVo cerifyInfo) {
			onCertifyInfoClick(type, position, cerifyInfo);
		}

		default void onCertifyInfoClick(int type, int position, CertifyInfoVo cerifyInfo) {
		}

	}
	
	/**
	 * May be null; taps are then ignored.
	 */
	private CertifyInfoListener listener;
	
	public CertifyInfoAdapter(int type, Context context) {
		this.context = context;
		this.type = type;
	}
	
	public void setListener(CertifyInfoListener listener) {
		this.listener = listener;
	}

	public void setCertifyInfoListener(CertifyInfoListener listener) {
		setListener(listener);
	}

	public void setOnItemClickListener(CertifyInfoListener listener) {
		setListener(listener);
	}
	
	/**
	 * Keeps the given list reference and redraws all rows; passing null empties the list.
	 */
	public void setCertifyInfos(List<CertifyInfoVo> certifyInfos) {
		this.certifyInfos = certifyInfos;
		notifyDataSetChanged();
	}

	public void setData(List<CertifyInfoVo> certifyInfos) {
		setCertifyInfos(certifyInfos);
	}

	public void setDataList(List<CertifyInfoVo> certifyInfos) {
		setCertifyInfos(certifyInfos);
	}
	
	@Override
	public CertifyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CertifyItemViewHolder(LayoutInflater.from(context)
				.inflate(R.layout.cerify_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final CertifyItemViewHolder holder, final int position) {
		holder.nameText.setText(certifyInfos.get(position).getDictName());
		holder.nameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry is read at tap time through getAdapterPosition; NO_POSITION means the
				// row is being removed, and the tap is dropped.
				int adapterPosition = holder.getAdapterPosition();
				if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
					listener.onDictSelected(type, position,
							certifyInfos.get(adapterPosition));
				}
			}
		});
	}
	
	@Override
	public int getItemCount() {
		// A null list reports zero rows, so the adapter works before any data is set.
		return certifyInfos == null ? 0 : certifyInfos.size();
	}
}
