/*
 * Fills a grid from two parallel lists, taking each cell's icon from iconIds and its text from
 * labels at the same position. The cell count comes from iconIds alone, so labels needs at least
 * as many entries. Cells are recycled through convertView, and each cell's background color is
 * picked by matching its label text.
 */
package com.h2g.ultron.dailyvideo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {
    private Activity mContext;

    // Keep all Images in array
    public Integer[] mThumbIds = {R.drawable.instagram,
            R.drawable.facebook, R.drawable.youtube, R.drawable.vimeo};

    ArrayList<String> labels;
    ArrayList<Integer> iconIds;

    // Constructor
    public GridAdapter(Activity c, ArrayList<Integer> ids, ArrayList<String> labels) {

        mContext = c;
        this.iconIds = ids;
        this.labels = labels;
    }

    @Override
    public int getCount() {


        // Sizes the grid by iconIds; a shorter labels list makes getView throw for the extra
        // positions.
        return iconIds.size();
    }

    @Override
    public Object getItem(int position) {

        return iconIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated only when there is no view to recycle; a recycled view keeps its previous
        // background unless a label test below matches.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_row, null);
        }

        Holder.label = (TextView) convertView.findViewById(R.id.gridrtext);

        FrameLayout fm=(FrameLayout)convertView.findViewById(R.id.ssid);

        // Labels match case-insensitively, e.g. "MP4 VIDEO" matches "MP4 Video". The tests run
        // with no else, so a later match would override an earlier one, and a label matching none
        // leaves the background unchanged.
        if(labels.get(position).equalsIgnoreCase("instagram"))
        {fm.setBackgroundResource(R.color.insta);}
        if(labels.get(position).equalsIgnoreCase("facebook"))
        {fm.setBackgroundResource(R.color.facebook);}
        if(labels.get(position).equalsIgnoreCase("youtube"))
        {fm.setBackgroundResource(R.color.youtube);}
        if(labels.get(position).equalsIgnoreCase("vimeo"))
        {fm.setBackgroundResource(R.color.vimeo);}
        if(labels.get(position).equalsIgnoreCase("dailymotion"))
        {fm.setBackgroundResource(R.color.dailymotion);}
        if(labels.get(position).equalsIgnoreCase("vine"))
        {fm.setBackgroundResource(R.color.vine);}

        if(labels.get(position).equalsIgnoreCase("metacafe"))
        {fm.setBackgroundResource(R.color.metacafe);}
        if(labels.get(position).equalsIgnoreCase("funny or die"))
        {fm.setBackgroundResource(R.color.fod);}
        if(labels.get(position).equalsIgnoreCase("dailytube"))
        {fm.setBackgroundResource(R.color.dailytube);}
        if(labels.get(position).equalsIgnoreCase("free hd"))
        {fm.setBackgroundResource(R.color.facebook);}
        if(labels.get(position).equalsIgnoreCase("hd movies"))
        {fm.setBackgroundResource(R.color.freehd);}
        if(labels.get(position).equalsIgnoreCase("Mr Popat"))
        {fm.setBackgroundResource(R.color.mrpopat);}
        if(labels.get(position).equalsIgnoreCase("MP4 Video"))
        {fm.setBackgroundResource(R.color.mp4video);}

        Holder.image = (ImageView) convertView.findViewById(R.id.gridrimage);

        Holder.label.setText(labels.get(position));
        Holder.image.setImageResource(iconIds.get(position));

        return convertView;
    }

    /**
     * Static fields, shared by every adapter and every cell; getView assigns them and uses them
     * right away within the same call.
     */
    public static class Holder {
        public static ImageView image;
        public static TextView label;
    }
}
