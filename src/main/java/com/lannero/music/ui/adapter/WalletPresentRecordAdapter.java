/*
 * Lists coin gift records, followed by one footer row that shows a loading indicator until
 * setFinishMode is called. getItemViewType puts the footer at index mList.size() and getItemCount
 * adds that row. onBindViewHolder fills the record rows from the list and sets the footer's
 * visibility from isFinishMode.
 */
package com.lannero.music.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.bean.coin.PresentList;
import com.lannero.music.ui.adapter.common.CommonLoadingFooterViewHolder;
import com.lannero.music.util.DateUtil;
import com.lannero.music.util.StringUtil;

import java.util.List;

/**
 * 钱包赠送记录适配器
 */
public class WalletPresentRecordAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<PresentList.CoinPresent> mList;
    /**
     * Once true, the footer hides its loading view on its next bind; nothing sets it back to
     * false.
     */
    private boolean isFinishMode = false;

    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_NORMAL = 1;

    public WalletPresentRecordAdapter(Context context, List<PresentList.CoinPresent> list) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_FOOTER:
                holder = new CommonLoadingFooterViewHolder(LayoutInflater
                        .from(mContext)
                        .inflate(R.layout.item_common_footer_loading, parent, false));
                break;
            case TYPE_NORMAL:
                holder = new NormalHolder(LayoutInflater
                        .from(mContext)
                        .inflate(R.layout.item_wallet_present_record, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the row just past the data, e.g. 4 records make positions 0 to 3 records
        // and position 4 the footer; an empty list leaves only the footer at position 0.
        if (position == mList.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_FOOTER:
                CommonLoadingFooterViewHolder loadingHolder = (CommonLoadingFooterViewHolder) holder;
                loadingHolder.getLoadingView().setVisibility(isFinishMode ? View.GONE : View.VISIBLE);
                break;
            case TYPE_NORMAL:
                NormalHolder normalHolder = (NormalHolder) holder;
                PresentList.CoinPresent coinPresent = mList.get(position);

                normalHolder.mGoodsName.setText(coinPresent.getExtra());

                // The expiry label is hidden when the record has no expiry date; the date text is
                // still set either way.
                if (StringUtil.isBlank(coinPresent.getExpiredDate())) {
                    normalHolder.mExpirationTimeText.setVisibility(View.GONE);
                } else {
                    normalHolder.mExpirationTimeText.setVisibility(View.VISIBLE);
                }

                normalHolder.mExpirationTime.setText(coinPresent.getExpiredDate());
                // The trade time is turned into a string before DateUtil formats it.
                normalHolder.mTradeTime.setText(DateUtil.stampToDateTime("" + coinPresent.getTradeTime()));
                // The coin amount is parsed as a double and shown with two decimals in the default
                // locale, e.g. "5" becomes "5.00".
                normalHolder.mGoodsPrice.setText(String.format("%.2f", Double.valueOf(coinPresent.getCoin())));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the record count, so the footer is present even when the list is
        // empty.
        return mList.size() + 1;
    }

    /**
     * 设置结束状态
     */
    public void setFinishMode() {
        // Does not notify the adapter, so the footer changes only when it is next bound.
        this.isFinishMode = true;
    }

    class NormalHolder extends RecyclerView.ViewHolder {

        TextView mGoodsName;
        TextView mTradeTime;
        TextView mGoodsPrice;
        TextView mExpirationTime;
        TextView mExpirationTimeText;

        public NormalHolder(View itemV) {
            super(itemV);
            mGoodsName = (TextView) itemV.findViewById(R.id.tv_goods_name);
            mTradeTime = (TextView) itemV.findViewById(R.id.tv_trade_time);
            mGoodsPrice = (TextView) itemV.findViewById(R.id.tv_goods_price);
            mExpirationTime = (TextView) itemV.findViewById(R.id.tv_expiration_time);
            mExpirationTimeText = (TextView) itemV.findViewById(R.id.tv_expiration_time_text);
        }
    }

}
