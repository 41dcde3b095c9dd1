/*
 * Shows the list of filter choices as thumbnails with names, taking each row's label and image
 * from the FiltersNames arrays by adapter position. The row count comes from the attributes list,
 * so those arrays need at least as many entries. A tap first reports the position to the listener
 * and then marks that row as selected, which redraws every row so that only the selected row shows
 * its highlight. setFullAspect switches the label colour for every row.
 */
package com.galnovik.Bokeh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnovik.Bokeh.Utils.FiltersNames;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class Filters_Adapter extends RecyclerView.Adapter<Filters_Adapter.FilterHolder>{
    List<Filters_attributes> filters_attributes;
    List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private GPUImage gpuImage;
    private Bitmap bm;
    public FiltersAdapterListener onClickListener;
    private Context mContext;
    Typeface typeface;
    private int selected_item =0;
    private boolean FULL = false;




    /**
     * The typeface is loaded once here and reused by every row; the constructor also decodes a
     * drawable as RGB_565, which takes less memory than ARGB_8888.
     */
    public Filters_Adapter(List<Filters_attributes> filters_attributes,FiltersAdapterListener listener,Context c) {
        this.filters_attributes = filters_attributes;
        this.onClickListener= listener;
        this.mContext = c;
        this.typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Uni Sans Thin.otf");
        Uri uri = Uri.parse("android.resource://com.galnovik.PixCam/drawable/model_1");
        try (InputStream is = mContext.getContentResolver().openInputStream(uri)) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            bm = BitmapFactory.decodeStream(is,null,options);

            gpuImage=new GPUImage(mContext);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filters_list_row,parent, false);

        return new FilterHolder(itemView);

    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        // Labels are white when FULL is set and black otherwise.
        if(FULL)
            holder.filter_txt.setTextColor(0xFFFFFFFF);
        else
            holder.filter_txt.setTextColor(0xFF000000);
        holder.filter_txt.setTypeface(typeface);
        holder.filter_txt.setText(FiltersNames.Names[position]);
        if (position > -1) {
            Glide.with(mContext)
                    .load(FiltersNames.Imgs[position])
                    .into(holder.filter_btn);
        }

        // Rows are recycled, so the highlight must be set both ways, or a reused row could keep a
        // stale highlight.
        if (selected_item==position)
            holder.select_effect.setVisibility(View.VISIBLE);
        else
            holder.select_effect.setVisibility(View.INVISIBLE);


    }




    @Override
    public int getItemCount() {
        return filters_attributes.size();
    }



    public class FilterHolder extends  RecyclerView.ViewHolder {
        public ImageView filter_btn;
        public TextView filter_txt;
        public LinearLayout select_effect;

        public FilterHolder(View view) {
            super(view);
            filter_btn = (ImageView) view.findViewById(R.id.filter_btn);
            filter_txt = (TextView) view.findViewById(R.id.filterTxt);
            select_effect=(LinearLayout) view.findViewById(R.id.select_effect);
            filter_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the row is
                    // being removed, and that value then reaches both the listener and the
                    // selection.
                    onClickListener.FilterOnClick(v, getAdapterPosition());
                    setSelecteditem(getAdapterPosition());

                }
            });
        }

    }
    public void setSelecteditem(int selecteditem) {
        this.selected_item = selecteditem;
        // A full refresh is needed because both the old and the new selected rows must be rebound.
        notifyDataSetChanged();
    }
    public void setFullAspect(boolean v){
        this.FULL = v;
        notifyDataSetChanged();
    }
    public interface FiltersAdapterListener{
        /**
         * Called with the tapped view and its adapter position before the selection highlight
         * moves.
         */
        void FilterOnClick(View v,int Position);
    }

}
