/*
 * Compares an old and a new album list so RecyclerView updates can be computed. Two entries count
 * as the same item when their ids are equal. Their contents count as unchanged only when the id
 * and the is_main value both match, so a change in which album is main shows up as a content
 * change. getChangePayload defers to the base class, which returns null.
 */
package com.drametec.monking.base.module.user;

import android.support.v7.util.DiffUtil;

import com.drametec.monking.base.model.Album;

import java.util.List;

/**
 * 相册差异处理分发
 *
 */
public class AlbumDiffCallback extends DiffUtil.Callback {

    private List<Album> oldList;
    private List<Album> newList;

    public AlbumDiffCallback(List<Album> oldList,List<Album> newList){
        this.oldList = oldList;
        this.newList = newList;
    }


    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).getId() == newList.get(newItemPosition).getId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // The id is checked again here, but after areItemsTheSame has passed only the is_main
        // comparison can decide the result.
        return oldList.get(oldItemPosition).getId() == newList.get(newItemPosition).getId() &&
                oldList.get(oldItemPosition).getIs_main() == newList.get(newItemPosition).getIs_main();
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
