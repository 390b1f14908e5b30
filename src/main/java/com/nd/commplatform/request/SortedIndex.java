/*
 * Groups items into sections by the first letter of each item's pinyin initials. buildIndex gives
 * every source item a letter from A to Z, or '#', plus a full pinyin key. reorder then lays a
 * chosen subset out in letter order with a stable counting sort, keeping the letter of each row.
 * sortAll does this for all items, and getSections lazily cuts the sorted letters into runs. reset
 * clears the sorted view and the cached runs, so callers reset before a new reorder.
 */
package com.nd.commplatform.request;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * SortedIndex
 * 
 *
 * @param <T> data
 */
public class SortedIndex<T> {

    /**
     * IndexSection
     * 
    *
     */
    static final class IndexSection {

        /** letter */
        public char letter;
        /** start */
        public int start;
        /** count */
        public int count;
    }

    /**
     * newSection
     * 
     * @param letter char
     * @param start int
     * @param count int
     * @return IndexSection
     */
    private static IndexSection newSection(char letter, int start, int count) {
        IndexSection section = new IndexSection();
        section.letter = letter;
        section.start = start;
        section.count = count;
        return section;
    }

    /** sourceItems */
    private T[] sourceItems;
    /** sortedItems */
    private T[] sortedItems;
    /** pinyinKeys */
    private String[] pinyinKeys;
    /** indexLetters */
    private char[] indexLetters;
    /** sortedLetters */
    private char[] sortedLetters;
    /** extractor */
    private StringConverter<T> extractor;
    /** sections */
    private IndexSection[] sections;

    /**
     * Only stores the inputs. buildIndex must run before reorder or sortAll, because both read
     * indexLetters.
     */
    public SortedIndex(T[] items, StringConverter<T> extractor) {
        this.sourceItems = items;
        this.extractor = extractor;
    }

    /**
     * getExtractor
     * 
     * @return StringConverter<T>
     */
    public StringConverter<T> getExtractor() {
        return extractor;
    }

    /**
     * getItem
     * 
     * @param position int
     * @return T 泛型
     */
    public T getItem(int position) {
        // Positions at or past the count give null, as does any position while the index is reset,
        // since the count is then 0.
        return position >= getCount() ? null : sortedItems[position];
    }

    /**
     * reorder
     * 
     * @param items T[]
     * @param indexes int[]
     */
    public void reorder(T[] items, int[] indexes) {
        // A null array leaves the arrays from any earlier call or reset untouched; publishResults
        // resets first, so that case ends up empty.
        if (items == null || indexes == null) {
            return;
        }

        int length = items.length;
        char[] letters = new char[length];
        for (int i = 0; i < length; i++) {
            // indexes[i] is items[i]'s position in sourceItems, which is how its letter is found.
            letters[i] = indexLetters[indexes[i]];
        }

        // There are 27 buckets: 0 to 25 for 'A' to 'Z', and the last for every other letter, which
        // buildIndex only sets to '#'.
        int[] counts = new int[27];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 0;
        }

        for (int i = 0; i < letters.length; i++) {
            int at = letters[i];
            if (at >= 'A' && at <= 'Z') {
                counts[at - 'A']++;
            } else {
                counts[counts.length - 1]++;
            }
        }

        // This turns the counts into start offsets. Counts A=2, B=1, #=1 become starts A=0, B=2,
        // #=3.
        int p = counts[0];
        for (int i = 1; i < counts.length; i++) {
            int t = counts[i];
            counts[i] = p;
            p = p + t;
        }
        counts[0] = 0;

        // The new array takes sourceItems' component type, so the sorted array has the same
        // runtime type as the source.
        sortedItems = (T[]) Array.newInstance(sourceItems.getClass().getComponentType(), length);
        sortedLetters = new char[length];
        for (int i = 0; i < length; i++) {
            char letter = letters[i];
            if (letter >= 'A' && letter <= 'Z') {
                int at = letter - 'A';
                // Each item goes to its bucket's next free slot in input order, so the sort is
                // stable. Letters B, A, #, A end up as A, A, B, #.
                sortedItems[counts[at]] = items[i];
                sortedLetters[counts[at]] = letter;
                counts[at]++;
            } else {
                sortedItems[counts[counts.length - 1]] = items[i];
                sortedLetters[counts[counts.length - 1]] = letter;
                counts[counts.length - 1]++;
            }
        }
    }

    /**
     * getLetter
     * 
     * @param position int
     * @return String
     */
    public String getLetter(int position) {
        return position >= getCount() ? null : String.valueOf(sortedLetters[position]);
    }

    /**
     * buildIndex
     */
    public void buildIndex() {
        // buildIndex resets first, so a rebuilt index shows no stale rows until reorder or sortAll
        // runs.
        reset();

        if (sourceItems != null) {
            int length = sourceItems.length;
            indexLetters = new char[length];
            pinyinKeys = new String[length];
            for (int i = 0; i < length; i++) {
                String extractString = extractor.convert(sourceItems[i]);
                String py = PinyinHelper.toPinyinInitials(ControlCenterManager.getActivity(), extractString);
                char letter;
                // Empty initials, or a first character outside a-z and A-Z, map to '#'. Lowercase
                // letters are upper-cased, so 'b' and 'B' share a section.
                if (py.length() > 0) {
                    letter = py.charAt(0);
                    if (letter >= 'A' && letter <= 'Z') {
                        // 大写继续
                    } else if (letter >= 'a' && letter <= 'z') {
                        // 小写转大写
                        letter = (char) (letter - 'a' + 'A');
                    } else {
                        letter = '#';
                    }
                } else {
                    letter = '#';
                }
                // The full pinyin key is stored by source position; FriendFilter searches it for
                // keywords.
                pinyinKeys[i] = PinyinHelper.toPinyin(ControlCenterManager.getActivity(), extractString);
                indexLetters[i] = letter;
            }
        }
    }

    /**
     * getSourceItems
     * 
     * @return T[]
     */
    public T[] getSourceItems() {
        return sourceItems;
    }

    /**
     * getPinyinKeys
     * 
     * @return String[]
     */
    public String[] getPinyinKeys() {
        return pinyinKeys;
    }

    /**
     * getCount
     * 
     * @return int
     */
    public int getCount() {
        return sortedItems == null ? 0 : sortedItems.length;
    }

    /**
     * getSections
     * 
     * @return IndexSection[]
     */
    public IndexSection[] getSections() {
        // Computed once and cached until reset. With no sorted letters it stays null, so callers
        // must allow for a null array.
        if (sections == null) {
            if (sortedLetters != null && sortedLetters.length > 0) {
                ArrayList<IndexSection> list = new ArrayList<IndexSection>();
                char letter = sortedLetters[0];
                int p = 0;
                int i = 1;
                // A new run starts each time the letter changes. Sorted letters A, A, B, # give
                // runs (A, 0, 2), (B, 2, 1) and (#, 3, 1).
                while (i < sortedLetters.length) {
                    if (letter != sortedLetters[i]) {
                        list.add(newSection(letter, p, i - p));
                        letter = sortedLetters[i];
                        p = i;
                    }
                    i++;
                }
                list.add(newSection(letter, p, i - p));
                int size = list.size();
                if (size > 0) {
                    sections = new IndexSection[size];
                    list.toArray(sections);
                }
            }
        }
        return sections;
    }

    /**
     * reset
     */
    public void reset() {
        // The pinyin keys and letters are kept, so reorder can be called again without a new
        // buildIndex.
        sortedItems = null;
        sortedLetters = null;
        sections = null;
    }

    /**
     * sortAll
     */
    public void sortAll() {
        // With no items, or an empty array, nothing is sorted and getCount stays 0.
        int count = sourceItems != null ? sourceItems.length : 0;
        if (count > 0) {
            int[] indexes = new int[count];
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = i;
            }
            reorder(sourceItems, indexes);
        }
    }
}
