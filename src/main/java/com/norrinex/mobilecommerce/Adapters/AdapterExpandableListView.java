package com.norrinex.mobilecommerce.Adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrinex.mobilecommerce.Models.OptionChangeQuantity;
import com.norrinex.mobilecommerce.Models.ProductOptionModel;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.norrinex.mobilecommerce.Utils.HelperImages;

import java.util.ArrayList;

/**
 * Adapter das opções de um produto: cada grupo é uma opção e cada filho uma variação,
 * com a quantidade escolhida e os botões para diminuir e aumentar.
 */
public class AdapterExpandableListView extends BaseExpandableListAdapter {

    /**
     * Tipo do botão que aumenta a quantidade (lido por ProductOptionView).
     */
    public static final int TYPE_MORE = 1000;

    /**
     * Tipo do botão que diminui a quantidade.
     */
    private static final int TYPE_LESS = 1001;

    private static final int ICON_SIZE = 100;

    private Activity context;
    private ArrayList<ProductOptionModel> options;
    private View.OnClickListener onClickListener;
    private Bitmap iconLess;
    private Bitmap iconMore;
    private boolean enable = true;

    public AdapterExpandableListView(Activity context, ArrayList<ProductOptionModel> options, View.OnClickListener onClickListener) {
        this.context = context;
        this.options = options;
        this.onClickListener = onClickListener;
        iconLess = HelperImages.createImageIconLess(context, StoreConfig.getStoreColor(context), ICON_SIZE);
        iconMore = HelperImages.createImageIconMore(context, StoreConfig.getStoreColor(context), ICON_SIZE);
    }

    /**
     * Habilita ou desabilita os botões de quantidade (desabilitados enquanto os itens vão ao carrinho).
     *
     * @param enable true para habilitar
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return options.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return options.get(groupPosition).getChildrens().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return options.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return options.get(groupPosition).getChildrens().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = context.getLayoutInflater().inflate(R.layout.view_adapter_option_group, parent, false);
        ProductOptionModel option = options.get(groupPosition);
        TextView textName = (TextView) convertView.findViewById(R.id.view_adapter_option_group_name);
        textName.setTypeface(HelperFonts.getAppTypeFace(context));
        textName.setText(option.getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = context.getLayoutInflater().inflate(R.layout.view_adapter_option_child, parent, false);
        ProductOptionModel variation = options.get(groupPosition).getChildrens().get(childPosition);

        TextView textName = (TextView) convertView.findViewById(R.id.view_adapter_option_child_name);
        textName.setTypeface(HelperFonts.getAppTypeFace(context));
        textName.setText(variation.getName());

        TextView textQuantity = (TextView) convertView.findViewById(R.id.view_adapter_option_child_quantity);
        textQuantity.setTypeface(HelperFonts.getAppTypeFace(context));
        textQuantity.setText(String.valueOf(variation.getQuantity()));

        ImageView buttonLess = (ImageView) convertView.findViewById(R.id.view_adapter_option_child_less);
        buttonLess.setImageBitmap(iconLess);
        buttonLess.setTag(new OptionChangeQuantity(TYPE_LESS, textQuantity, groupPosition, childPosition));
        buttonLess.setOnClickListener(onClickListener);
        buttonLess.setEnabled(enable);

        ImageView buttonMore = (ImageView) convertView.findViewById(R.id.view_adapter_option_child_more);
        buttonMore.setImageBitmap(iconMore);
        buttonMore.setTag(new OptionChangeQuantity(TYPE_MORE, textQuantity, groupPosition, childPosition));
        buttonMore.setOnClickListener(onClickListener);
        buttonMore.setEnabled(enable);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
