/*
 * RecyclerView adapter that shows each CategoryItem's name and image and reports the tapped
 * position to one OnCategoryClickListener. Items start empty and are replaced as a whole through
 * setItems.
 */
package com.edu.learnjanpanese.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.learnjanpanese.Object.CategoryItem;
import com.janpanese.edulearn.R;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private Context context;
    private ArrayList<CategoryItem> items;
    OnCategoryClickListener listener;


    public CategoryAdapter(Context context, OnCategoryClickListener listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_layout, parent, false);
        return new CategoryViewHolder(view);
    }

    /**
     * Does not notify the adapter; the caller must refresh for the new list to show.
     */
    public void setItems(ArrayList<CategoryItem> items){
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        holder.title.setText(items.get(position).getName());
        holder.icon.setImageResource(items.get(position).getImageRes());
        ((View)holder.icon.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCategoryClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.grid_text);
            icon = itemView.findViewById(R.id.grid_image);
        }
    }

    public interface OnCategoryClickListener{
        public void onCategoryClick(int position);
    }
}
