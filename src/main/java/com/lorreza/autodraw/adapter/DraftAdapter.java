/*
 * Shows saved drafts as RecyclerView thumbnails, each decoded from its DraftBean path at a reduced
 * size. Deleting a draft changes the list passed in, in place, so the caller's list and this
 * adapter stay in step. Delete mode is a plain flag: setDeleteMode doesn't refresh rows, so the
 * caller must notify the adapter for the marks to show or hide.
 */
package com.lorreza.autodraw.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorreza.autodraw.R;
import com.lorreza.autodraw.bean.DraftBean;
import com.lorreza.autodraw.util.CommenUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * @Description:草稿列表
 * In delete mode every cell shows a delete mark, and a tap deletes that draft's file and item.
 */
public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.DraftHolder> {
    private Context context;
    private ArrayList<DraftBean> draftList;
    private boolean deleteMode = false;

    public DraftAdapter(Context context, ArrayList<DraftBean> draftList) {
        this.context = context;
        this.draftList = draftList;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * Only changes the flag; rows already bound keep their old mark until they are bound again.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    @Override
    public DraftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.draft_item_layout, parent, false);
        return new DraftHolder(view);
    }

    @Override
    public void onBindViewHolder(final DraftHolder holder, int position) {
        String path = draftList.get(position).getDraftPath();
        // 缩略图：两列，按半个屏幕宽缩小读取
        int w = context.getResources().getDisplayMetrics().widthPixels / 2;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first pass reads only the image size, so inSampleSize can be chosen before any
        // pixels are allocated.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        opt.inSampleSize = CommenUtils.calculateInSampleSize(opt, w, w);
        opt.inJustDecodeBounds = false;
        // decodeFile returns null for a missing or unreadable file, which leaves the cell empty.
        holder.draft_img.setImageBitmap(BitmapFactory.decodeFile(path, opt));
        holder.draft_del.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not taken from the bind, because earlier
                // removals shift later items.
                int pos = holder.getAdapterPosition();
                if (deleteMode && pos != RecyclerView.NO_POSITION) {
                    // The file is deleted before the list entry; a failed delete is ignored and
                    // the item still disappears.
                    new File(draftList.get(pos).getDraftPath()).delete();
                    draftList.remove(pos);
                    notifyItemRemoved(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return draftList.size();
    }

    static class DraftHolder extends RecyclerView.ViewHolder {
        ImageView draft_img, draft_del;

        DraftHolder(View itemView) {
            super(itemView);
            draft_img = (ImageView) itemView.findViewById(R.id.draft_img);
            draft_del = (ImageView) itemView.findViewById(R.id.draft_del);
        }
    }
}
