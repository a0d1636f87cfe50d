/*
 * Holds the data for one row of the song list that ListPlayAdapter draws. When isSectionHeader is
 * true, the row is a category title chosen by typeHeader, and its button jumps to tab indexTab.
 * Otherwise it is a horizontal strip of songs from listSongType, with cover images taken from
 * listSongImage by position.
 */
package com.zalveren.dantranh.guzhengsymbol.adapter;

import com.midilibsheetmusic.FileUri;

import java.util.ArrayList;

public class ItemPlayMusic {
    private boolean isSectionHeader;

    private int    typeHeader;       // loai Category
    private ArrayList<FileUri> listSongType;   // data of song item
    /**
     * Tab index passed to setCurrentTabFromIndex when this header's button is tapped in
     * ListPlayAdapter.
     */
    private int indexTab;
    /**
     * Matched to listSongType by position: song i takes the image at entry i, and songs past the
     * end of this list get no image.
     */
    private ArrayList<FileUri> listSongImage;


    public ItemPlayMusic(boolean isSectionHeader, int typeHeader, ArrayList<FileUri> listSongType, int indexTab, ArrayList<FileUri> listSongImage) {
        this.isSectionHeader = isSectionHeader;
        this.typeHeader = typeHeader;
        this.listSongType = listSongType;
        this.indexTab = indexTab;
        this.listSongImage = listSongImage;
    }

    public boolean isSectionHeader() {
        return isSectionHeader;
    }

    public void setSectionHeader(boolean sectionHeader) {
        isSectionHeader = sectionHeader;
    }

    public int getTypeHeader() {
        return typeHeader;
    }

    public void setTypeHeader(int typeHeader) {
        this.typeHeader = typeHeader;
    }

    public ArrayList<FileUri> getListSongType() {
        return listSongType;
    }

    public void setListSongType(ArrayList<FileUri> listSongType) {
        this.listSongType = listSongType;
    }

    public int getIndexTab() {
        return indexTab;
    }

    public void setIndexTab(int indexTab) {
        this.indexTab = indexTab;
    }

    public ArrayList<FileUri> getListSongImage() {
        return listSongImage;
    }

    public void setListSongImage(ArrayList<FileUri> listSongImage) {
        this.listSongImage = listSongImage;
    }
}
