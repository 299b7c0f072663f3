/*
 * Shows the goods of one order in a nested list that is either collapsed to its first item or
 * expanded to all of them. The constructor and setExpanded both rebuild displayedGoods from
 * allGoods, and every bind and count reads only displayedGoods, so the rows shown are always a
 * prefix of allGoods. Each row loads its picture with Glide from a URL that includes the signed-in
 * user's shop id. Tapping a row opens a VpPopup over all goods of the order, starting at the
 * tapped row.
 */
package com.sellerio.shop.home.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.home.model.Goods;
import com.sellerio.shop.home.view.VpPopup;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity context;
    /**
     * allGoods is the order's list as passed in and is kept by reference; displayedGoods is this
     * adapter's own list, and rows are bound from it.
     */
    private List<Goods> allGoods, displayedGoods;
    /**
     * Only setExpanded changes this flag; the constructor's isExpanded argument fills the list but
     * leaves the flag false.
     */
    private boolean allExpanded = false;
    private OnItemClickListener onItemClickListener;

    public GoodsAdapter(Activity context, List<Goods> goods, boolean isExpanded) {
        this.context = context;
        this.allGoods = goods;
        this.displayedGoods = new ArrayList<Goods>();

        // Collapsed lists show only the first item
        if (isExpanded) {
            this.displayedGoods.addAll(allGoods);
        } else {
            // With more than one item only index 0 is copied, so an order with three goods shows
            // one row; an empty or single-item list is copied whole, which also keeps an empty
            // list away from get(0).
            if (allGoods.size() > 1) {
                for (int i = 0; i < 1; i++) {
                    this.displayedGoods.add(allGoods.get(i));
                }
            } else {
                this.displayedGoods.addAll(allGoods);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        // Type 1 inflates the loading footer and type 0 a goods row; any other type returns null.
        if (viewType == 1) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.footerview_loading, null);
            vh = new FooterViewHolder(convertView);
        } else if (viewType == 0) {
            View convertView = ResourceUtil.inflateView(context, R.layout.item_home_child);
            vh = new GoodsViewHolder(convertView);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GoodsViewHolder) {
            GoodsViewHolder goodsHolder = (GoodsViewHolder) holder;
            Goods goods = displayedGoods.get(position);
            goodsHolder.clickListener = new GoodsClickListener(position);
            goodsHolder.priceView.setText(ResourceUtil.getString(R.string.RMB) + goods.getGoodsprice());
            goodsHolder.goodsNameView.setText(goods.getGoodsname());
            goodsHolder.countView.setText("X " + goods.getGoodsnum());
            goodsHolder.goodsNameView2.setText(goods.getGoodsname());
            goodsHolder.countView2.setText("X " + goods.getGoodsnum());
            // The URL is goodsPictureUrl, then the shop id, a slash and the picture name; the
            // default drawable shows both while loading and on failure, the fade lasts 1000 ms,
            // and every disk-cache form is kept.
            Glide.with(context)
                    .load(UrlConfig.goodsPictureUrl + SecureStorage.getUser(context).getShopid() + '/' + goods.getGoodspicture())
                    .placeholder(R.drawable.message_image_default).error(R.drawable.message_image_default)
                    .crossFade(1000)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(goodsHolder.logoView);

            // The tip row shows only when the tag equals this exact literal; a null tag hides it.
            goodsHolder.tipLayout.setVisibility("买赠".equals(goods.getGoodstag()) ? View.VISIBLE : View.GONE);
        } else if (holder instanceof FooterViewHolder) {
            // The footer's load-more area shows only after setExpanded(true) and only when more
            // than one row is displayed.
            if (getItemCount() == 1 || !allExpanded) {
                ((FooterViewHolder) holder).loadMoreLayout.setVisibility(View.GONE);
            } else {
                ((FooterViewHolder) holder).loadMoreLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return displayedGoods.size();
    }

    class GoodsClickListener implements View.OnClickListener {
        int position;

        public GoodsClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Replaces the displayed rows and redraws the whole list: expanded shows all of allGoods,
     * collapsed shows index 0 only, so collapsing needs at least one item or get(0) throws
     * IndexOutOfBoundsException.
     */
    public void setExpanded(boolean expanded) {
        this.allExpanded = expanded;
        displayedGoods.clear();

        if (expanded) {
            displayedGoods.addAll(allGoods);
        } else {
            for (int i = 0; i < 1; i++) {
                displayedGoods.add(allGoods.get(i));
            }
        }

        GoodsAdapter.this.notifyDataSetChanged();
    }

    public class GoodsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView goodsNameView, countView, priceView, countView2, goodsNameView2;
        private ImageView logoView;
        private LinearLayout tipLayout;
        private GoodsClickListener clickListener;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            goodsNameView = (TextView) itemView.findViewById(R.id.tv_goods_info);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
            countView2 = (TextView) itemView.findViewById(R.id.tv_count2);
            goodsNameView2 = (TextView) itemView.findViewById(R.id.tv_goods_info2);
            logoView = (ImageView) itemView.findViewById(R.id.iv_logo);
            tipLayout = (LinearLayout) itemView.findViewById(R.id.ll_tip);

            // The popup receives every goods item, not only the displayed ones, as maps with the
            // keys pic and title; because the displayed rows are a prefix of allGoods, the tapped
            // row's adapter position is also its index in that list.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Map<String, String>> pictures = new ArrayList<Map<String, String>>();
                    for(int i = 0; i < allGoods.size(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("pic", allGoods.get(i).getGoodspicture());
                        map.put("title", allGoods.get(i).getGoodsname());
                        pictures.add(map);
                    }


                    VpPopup popup = new VpPopup(context, pictures, getAdapterPosition());
                    popup.showAtLocation(itemView, Gravity.BOTTOM, 0, 0);
                }
            });
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout loadMoreLayout;

        public FooterViewHolder(View view) {
            super(view);
            loadMoreLayout = (LinearLayout) view.findViewById(R.id.loadMoreLayout);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
