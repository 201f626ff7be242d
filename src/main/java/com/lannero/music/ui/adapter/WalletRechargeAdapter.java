/*
 * Shows a wallet top-up screen in a RecyclerView: a header row with the user's nickname and
 * balance, one row per coin product, and a footer row with a buy button. Positions are shifted by
 * one. Position 0 is the header, positions 1..n map to product index position - 1, and position n
 * + 1 is the footer, so n products give n + 2 rows. Tapping a product row stores its list index in
 * mSelectedIndex and rebinds every row so only that row gets the chosen background. The footer
 * button then builds a Product from the selected entry and opens a PayWayPopupWindow anchored to
 * the button.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.bean.coin.CoinProductList;
import com.lannero.music.bean.coin.Product;
import com.lannero.music.ui.popwindow.PayWayPopupWindow;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.StringUtil;

import java.util.List;

public class WalletRechargeAdapter extends RecyclerView.Adapter {


    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_CION_PRODUCT_ITEM = 2;
    /**
     * Product rows whose extra text StringUtil.isBlank reports as blank use this type and its own
     * layout; their description view is never filled.
     */
    private static final int TYPE_CION_PRODUCT_ITEM_NO_DISCOUNT = 3;
    private CoinProductList mCoinProductList;
    private Context mContext;

    /**
     * Shown in the header with two decimals; replaced through setBalance.
     */
    private double mBalance;
    /**
     * Index into the product list, not an adapter position. As an int field it starts at 0, so the
     * first product is selected until a row is tapped, and setCoinProductList leaves it unchanged.
     */
    private int mSelectedIndex;

    /**
     * The context must be an Activity, because the footer's click handler casts it to one when
     * opening the payment popup.
     */
    public WalletRechargeAdapter(Context context, CoinProductList coinProductList, double balance) {
        this.mCoinProductList = coinProductList;
        this.mContext = context;
        this.mBalance = balance;
    }

    /**
     * Every row is rebound because header, footer and item count all depend on the list.
     */
    public void setCoinProductList(CoinProductList coinProductList) {
        this.mCoinProductList = coinProductList;
        this.notifyDataSetChanged();
    }

    public void setBalance(double balance) {
        this.mBalance = balance;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both product types share CoinProductItemHolder and differ only in the inflated layout.
        switch (viewType) {
            case TYPE_HEADER:
                return new HeaderViewHodler(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_wallet_recharge_header, parent, false));
            case TYPE_FOOTER:
                return new FooterViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_wallet_recharge_footer, parent, false));
            case TYPE_CION_PRODUCT_ITEM:
                return new CoinProductItemHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_wallet_recharge, parent, false));
            case TYPE_CION_PRODUCT_ITEM_NO_DISCOUNT:
                return new CoinProductItemHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_wallet_recharge_no_discount, parent, false));
        }
        // Reached only for a view type that getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                HeaderViewHodler headerViewHodler = (HeaderViewHodler) holder;
                headerViewHodler.mUserName
                        .setText(DataManager.getInstance().getString("nickname", ""));
                // For example, a balance of 12.5 is shown as "12.50", formatted with the default
                // locale.
                headerViewHodler.mBalance.setText(String.format("%.2f", mBalance));
                break;
            case TYPE_FOOTER:
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // The handler reads mSelectedIndex when it is clicked, not when the footer is
                // bound, so it always uses the latest selection.
                footerViewHolder.mBuyButton.setOnClickListener(v -> {
                    // Only the selected product's id and shop price are copied into the Product
                    // handed to the popup.
                    Product product = new Product(mCoinProductList.getProductList().get(mSelectedIndex).getProductId(),
                            mCoinProductList.getProductList().get(mSelectedIndex).getShopPrice());
                    PayWayPopupWindow popupWindow = new PayWayPopupWindow(
                            footerViewHolder.mBuyButton, (Activity) mContext, product);
                    popupWindow.show();

                });
                break;
            case TYPE_CION_PRODUCT_ITEM:
                CoinProductItemHolder itemHolder = (CoinProductItemHolder) holder;
                List<CoinProductList.CoinProduct> productList = mCoinProductList.getProductList();
                // The header's slot is subtracted, so position 1 reads product 0 and position 3
                // reads product 2.
                CoinProductList.CoinProduct coinProduct = productList.get(position - 1);
                // The market price is truncated to an int for the coin count, so 60.9 displays as
                // "60".
                itemHolder.mHifiCoinCount.setText("" + ((int) (coinProduct.getMarketPrice())));
                itemHolder.mPrice.setText("" + coinProduct.getShopPrice());
                itemHolder.mDescription.setText(coinProduct.getExtra());

                // The comparison is against the list index, matching what the click handlers
                // store.
                if (mSelectedIndex == position - 1) {
                    itemHolder.mBackground.setBackgroundResource(R.drawable.shape_recharge_item_bg_chosen);
                } else {
                    itemHolder.mBackground.setBackgroundResource(R.drawable.shape_recharge_item_bg);

                }
                // The listener captures this bind's position. notifyDataSetChanged rebinds all
                // rows so the previously chosen row loses its highlight.
                itemHolder.itemView.setOnClickListener(v -> {
                    mSelectedIndex = position - 1;
                    notifyDataSetChanged();
                });
                break;
            case TYPE_CION_PRODUCT_ITEM_NO_DISCOUNT:
                // Same binding as the discount row, minus the description text.
                CoinProductItemHolder itemHolder1 = (CoinProductItemHolder) holder;
                List<CoinProductList.CoinProduct> productList1 = mCoinProductList.getProductList();
                CoinProductList.CoinProduct coinProduct1 = productList1.get(position - 1);
                itemHolder1.mHifiCoinCount.setText("" + ((int) coinProduct1.getMarketPrice()));
                itemHolder1.mPrice.setText(coinProduct1.getShopPrice() + "");

                if (mSelectedIndex == position - 1) {
                    itemHolder1.mBackground.setBackgroundResource(R.drawable.shape_recharge_item_bg_chosen);
                } else {
                    itemHolder1.mBackground.setBackgroundResource(R.drawable.shape_recharge_item_bg);

                }

                itemHolder1.itemView.setOnClickListener(v -> {
                    mSelectedIndex = position - 1;
                    notifyDataSetChanged();
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header and footer are tested before touching the list, since position 0 would index -1
        // and the footer would index one past the end.
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        // The extra text decides the layout: a product with blank extra gets the no-discount row,
        // any other gets the discount row with its description.
        if (StringUtil.isBlank(mCoinProductList.getProductList().get(position - 1).getExtra())) {
            return TYPE_CION_PRODUCT_ITEM_NO_DISCOUNT;
        }
        return TYPE_CION_PRODUCT_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null or empty product list yields zero rows, so neither header nor footer is shown.
        if (mCoinProductList == null || mCoinProductList.getProductList() == null || mCoinProductList
                .getProductList().size() <= 0) {
            return 0;
        }

        // For example, 3 products give 5 rows: header at 0, products at 1 to 3, footer at 4.
        return mCoinProductList.getProductList().size() + 2;
    }

    public boolean isFooter(int position) {
        // Requires a non-null product list; the footer sits one past the last product row.
        return position == mCoinProductList.getProductList().size() + 1;
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    static class HeaderViewHodler extends RecyclerView.ViewHolder {

        public TextView mUserName;
        public TextView mBalance;

        public HeaderViewHodler(View itemView) {
            super(itemView);
            mUserName = itemView.findViewById(R.id.tv_user_name);
            mBalance = itemView.findViewById(R.id.tv_balance);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mBuyButton;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mBuyButton = itemView.findViewById(R.id.tv_buy_now);
        }
    }

    /**
     * Used by both product layouts; mDescription is only written for rows with extra text.
     */
    static class CoinProductItemHolder extends RecyclerView.ViewHolder {
        TextView mHifiCoinCount;
        TextView mPrice;
        TextView mDescription;
        View mBackground;

        public CoinProductItemHolder(View itemView) {
            super(itemView);
            mHifiCoinCount = itemView.findViewById(R.id.tv_hifi_coin_count);
            mPrice = itemView.findViewById(R.id.tv_price);
            mDescription = itemView.findViewById(R.id.tv_description);
            mBackground = itemView.findViewById(R.id.rl_background);
        }
    }
}
