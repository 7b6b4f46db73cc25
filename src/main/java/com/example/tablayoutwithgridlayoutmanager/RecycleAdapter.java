/*
 * Binds a list of ListModel entries to grid cells inflated from item_collection. Each bind loads
 * the entry's path into the cell's image with Glide. Taps and long presses are sent to the
 * listener with the holder's current adapter position. The adapter reads the list it was given on
 * every count and bind.
 */
package com.example.tablayoutwithgridlayoutmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Grid of saved photos; each cell shows the file at its ListModel path.
 */
public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {
    private final Context context;
    /**
     * Kept as passed in and read directly, so a caller that changes this list must call the
     * adapter's notify methods afterwards.
     */
    private final ArrayList<ListModel> list;
    private final CustomItemClickListener listener;

    public RecycleAdapter(Context context, ArrayList<ListModel> list, CustomItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // The position is read at click time, so it stays right after items move
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an item is being removed this can be RecyclerView.NO_POSITION (-1), which
                // is passed on unchanged.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onLongClick(v, holder.getAdapterPosition());
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A recycled cell gets the new path, and Glide drops the earlier request on the same
        // ImageView.
        Glide.with(context).load(list.get(position).getPath()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            // A view with id image in item_collection that is not an ImageView makes this cast
            // throw.
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
