/*
 * Lists trade records in a RecyclerView followed by one loading footer row. Record i sits at
 * position i and the footer at position size, so an empty list still shows the footer. Each record
 * row shows its name, formatted time, price with two decimals, and an icon picked from the trade
 * type string. The adapter keeps the caller's list object rather than a copy, so records the
 * caller adds appear after a notify. setFinishMode only flips a flag that the footer reads when it
 * is next bound.
 */
package com.lannero.music.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.bean.coin.TradeRecordResult;
import com.lannero.music.ui.adapter.common.CommonLoadingFooterViewHolder;
import com.lannero.music.util.DateUtil;

import java.util.List;

public class WalletTradeRecordAdapter extends RecyclerView.Adapter {

    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_NORMAL = 1;
    private List<TradeRecordResult.TradeRecord> mTradeRecords;
    private Context mContext;

    /**
     * Once set by setFinishMode it is never cleared in this class, so the footer's loading view
     * stays hidden on every later bind.
     */
    private boolean isFinishMode = false;

    public WalletTradeRecordAdapter(Context context, List<TradeRecordResult.TradeRecord> tradeRecords) {
        this.mTradeRecords = tradeRecords;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NORMAL:
                return new NormalHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_wallet_trade_record, parent, false));
            case TYPE_FOOTER:
                return new CommonLoadingFooterViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_common_footer_loading, parent, false));
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before any list access, because get(size) would be out of range.
        if (position == mTradeRecords.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_FOOTER:
                ((CommonLoadingFooterViewHolder) holder).getLoadingView()
                        .setVisibility(isFinishMode ? View.GONE : View.VISIBLE);
                break;
            case TYPE_NORMAL:
                NormalHolder normalHolder = (NormalHolder) holder;
                // No offset is needed here because the footer comes after all records.
                TradeRecordResult.TradeRecord tradeRecord = mTradeRecords.get(position);
                normalHolder.mGoodsName.setText(tradeRecord.getName());
                // The timestamp is passed to stampToDateTime as a String, so it is concatenated with
                // "" first.
                normalHolder.mTradeTime.setText(DateUtil.stampToDateTime(tradeRecord.getLastupdate() + ""));
                normalHolder.mGoodsPrice
                        .setText(String.format("%.2f", tradeRecord.getDealPrice()));

                // A switch on a String throws NullPointerException for a null trade type. Any
                // value not listed falls to the default icon.
                switch (tradeRecord.getTradeType()) {
                    case "walletPay":
                        normalHolder.mTradeType.setImageResource(R.drawable.icon_hifibi_wallet_small);
                        break;
                    case "alipay":
                        normalHolder.mTradeType.setImageResource(R.drawable.icon_wallet_trade_way_alipay);
                        break;
                    case "wxpay":
                        normalHolder.mTradeType.setImageResource(R.drawable.icon_wallet_trade_way_wechat);
                        break;
                    case "new_iphone":
                        normalHolder.mTradeType.setImageResource(R.drawable.icon_wallet_trade_way_apple);
                        break;
                    default:
                        normalHolder.mTradeType.setImageResource(R.drawable.icon_wallet_trade_way_tvpay);
                        break;
                }

                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the loading footer.
        return mTradeRecords.size() + 1;
    }

    /**
     * No notify call is made here, so a footer already on screen only changes after the caller
     * refreshes the adapter.
     */
    public void setFinishMode() {
        isFinishMode = true;
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter.
     */
    class NormalHolder extends RecyclerView.ViewHolder {

        private TextView mGoodsName;
        private TextView mTradeTime;
        private TextView mGoodsPrice;
        private ImageView mTradeType;

        public NormalHolder(View itemView) {
            super(itemView);
            mGoodsName = itemView.findViewById(R.id.tv_goods_name);
            mTradeTime = itemView.findViewById(R.id.tv_trade_time);
            mGoodsPrice = itemView.findViewById(R.id.tv_goods_price);
            mTradeType = itemView.findViewById(R.id.iv_trade_way);

        }
    }
}
