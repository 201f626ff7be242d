/*
 * Binds goods items to RecyclerView cards that show a network thumbnail, the name and the shop
 * price. Tapping a card checks login state first: a logged-in user on a device where WeChat
 * support passes gets the goods detail page in a mini program, and everyone else gets the login
 * popup. The hosting Activity must be a BaseActivity, because the click handler casts to it.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.bean.online.Goods;
import com.lannero.music.helper.WxApiHelper;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.ui.popwindow.LoginPopupWindow;

import java.util.List;

/// 상품 RecyclerView 어댑터
public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.ViewHolder> {

    private ProgressDialog mProgressDialog;

    private Activity context;
    private List<Goods> goodsList;

    private LoginPopupWindow loginPopupWindow;

    private PopupWindow popupWindow;

    public GoodsAdapter(Activity context, List<Goods> goods, LoginPopupWindow loginPopupWindow) {
        this.context = context;
        this.goodsList = goods;
        this.loginPopupWindow = loginPopupWindow;
    }

    @Override
    public GoodsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodsAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_correlative_goods,
                parent, false));
    }

    @Override
    public void onBindViewHolder(GoodsAdapter.ViewHolder holder, int position) {


        // With no data nothing is bound, but getItemCount reports 0 in that case, so this branch
        // is not normally reached.
        if(this.goodsList == null || this.goodsList.isEmpty() ){
            ///데이터가 없거나 List가 NULL일때
            return;
        }

        final Goods goods =this.goodsList.get(position);
        if(goods != null  ){ ///정상적이면 데이터들을 불러온다.

            // "@!250" is appended to the image path, and a value that does not start with "http"
            // gets the fixed image host in front; for example "a/b.jpg" becomes "a/b.jpg@!250" and
            // is then prefixed.
            String iconUrl = goods.getSmallImage()+"@!250";
            if (!iconUrl.substring(0, 4).equals("http")) {
                iconUrl = "http://pic.images.example/"+iconUrl;
            }
            PicassoHelper.with().load(iconUrl).placeholder(R.drawable.album_cover_default).into(holder.iv_goods);  ///네트워크 사진 불러오기
        }else{    ///상품이 없을때 기본이미지
            holder.iv_goods.setImageResource(R.drawable.album_cover_default);
            holder.tv_goods_name.setText("");
            holder.tv_goods_price.setText("");
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.tv_goods_name.setText(goods.getName());   ///상품 이름
        // Selecting the TextView is what lets it scroll when its layout uses marquee ellipsizing.
        holder.tv_goods_name.setSelected(true);
        holder.tv_goods_price.setText(""+goods.getShopPrice());   ///상품 가격

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Status.hasLogined()) { ///로그인 하엿는지 체크
                    // A negative support result aborts the tap silently.
                    int result = ((BaseActivity) context).isWeChatSupport();
                    if(result < 0)
                        return;
                    // Only the query of the goods URL is passed on: a wdUrl ending in "?id=7"
                    // opens "/pages/goods/detail/index?id=7", and a URL with no query opens the
                    // bare detail path.
                    WxApiHelper.launchMiniProgram("YOUR_MINI_PROGRAM_ID", Uri.parse(goods.getWdUrl()).getQuery() == null ? "/pages/goods/detail/index" : "/pages/goods/detail/index?" + Uri.parse
                            (goods.getWdUrl()).getQuery());
                } else {
                    loginPopupWindow.show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give 0.
        if (goodsList != null && goodsList.size() > 0)
            return goodsList.size();
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_goods;
        TextView tv_goods_name;
        TextView tv_goods_price;

        public ViewHolder(View view) {
            super(view);
            iv_goods = (ImageView) view.findViewById(R.id.iv_goods);///상품에 이미지
            tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);////상품에 이름
            tv_goods_price = (TextView) view.findViewById(R.id.tv_goods_price);///상품에 가격

        }
    }
}
