/*
 * Declares the story queries and the serializable row holders they work with. getStories returns
 * story progress entries and getChapterDiffs the chapter entries for one story id. ChapterDiff
 * keeps a difference region as horizontal bounds plus vertical offsets and turns them into a Rect
 * for a given image height. ChapterDsc and StoryTitles hold one text per language suffix, marked
 * @Keep so the shrinker neither removes nor renames those fields.
 */
package com.quaravia.finddifff.story.dao;

import android.graphics.Rect;

import androidx.annotation.Keep;

import app.story.model.ChapterInfo;
import app.story.model.StoryProgress;

import java.io.Serializable;
import java.util.List;

public interface StoryDao {

    /**
     * One row of the story table, as named in the schema validation message.
     */
    class StoryInfo implements Serializable {

        public int id;

        public int appleNum;

        public int chapterCount;
    }

    class ChapterDiff implements Serializable {

        public boolean flipped;

        public int order;

        public int left;

        public int right;

        public int topOffset;

        public int bottomOffset;

        public String label;

        /**
         * Offsets are measured from the bottom edge, so bottomOffset gives the Rect top and
         * topOffset its bottom. Example: height 600, topOffset 100, bottomOffset 250 gives
         * Rect(left, 350, right, 500); the Rect is non-empty only when bottomOffset is greater
         * than topOffset.
         */
        public Rect toRect(int height){
            return new Rect(left, height - bottomOffset, right, (height - topOffset));
        }
    }

    /**
     * Per-language texts kept in nullable TEXT columns of chapterDsc, so any field may be null.
     */
    class ChapterDsc implements Serializable {

        @Keep
        public String str_en;

        @Keep
        public String str_zh_rcn;

        @Keep
        public String str_zh_rtw;

        @Keep
        public String str_ja;

        @Keep
        public String str_ko;

        @Keep
        public String str_hi;

        @Keep
        public String str_id;

        @Keep
        public String str_pt;

        @Keep
        public String str_es;

        @Keep
        public String str_de;

        @Keep
        public String str_fr;

        @Keep
        public String str_it;

        @Keep
        public String str_tr;

        @Keep
        public String str_ms;

        @Keep
        public String str_th;

        @Keep
        public String str_vi;

        @Keep
        public String str_in;
    }

    /**
     * Same language fields as ChapterDsc, stored in storyTitles rows linked to a story id.
     */
    class StoryTitles implements Serializable {

        @Keep
        public String str_en;

        @Keep
        public String str_zh_rcn;

        @Keep
        public String str_zh_rtw;

        @Keep
        public String str_ja;

        @Keep
        public String str_ko;

        @Keep
        public String str_hi;

        @Keep
        public String str_id;

        @Keep
        public String str_pt;

        @Keep
        public String str_es;

        @Keep
        public String str_de;

        @Keep
        public String str_fr;

        @Keep
        public String str_it;

        @Keep
        public String str_tr;

        @Keep
        public String str_ms;

        @Keep
        public String str_th;

        @Keep
        public String str_vi;

        @Keep
        public String str_in;
    }

    List<StoryProgress> getStories();

    /**
     * Looks up the chapter entries for the given story id.
     */
    List<ChapterInfo> getChapterDiffs(int storyId);
}
