/*
 * Maps an opcode to an integer key by testing it against bit patterns in the order they were
 * added. addAll appends another list's entries after the existing ones, so those entries only win
 * when no earlier pattern matches.
 */
package com.belbelio.debugger.trace.decode;

import java.util.ArrayList;

public class BitPatternList {
    static private class Entry {
        String mPattern;
        int mKey;

        public Entry(String pattern, int key) {
            mPattern = pattern;
            mKey = key;
        }

    };

    ArrayList<Entry> mList = new ArrayList<Entry>();

    public BitPatternList() {
    }

    public void add(String pattern, int key) {
        mList.add(new Entry(pattern, key));
    }

    // Returns the key of the first matching pattern, or -1 if none matches
    public int findKey(int op) {
        int key = -1;
        // Because the loop stops at the first match, overlapping patterns resolve to whichever was
        // added first.
        for (Entry e : mList) {
            if (BitPattern.matches(op, e.mPattern)) {
                key = e.mKey;
                break;
            }
        }
        return key;
    }

    public void addAll(BitPatternList list) {
        for (Entry e : list.mList) {
            mList.add(e);
        }
    }
}
