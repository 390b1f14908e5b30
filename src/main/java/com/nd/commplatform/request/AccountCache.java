/*
 * Keeps process-wide account state in static fields: an ordered name history and a lazily built
 * AccountFile holding name and password pairs. Saving an entry moves its name to the front of the
 * history and stores it in the file. Removing an entry drops it from the file and, if asked, from
 * the history. Both write the file only when the change reports success. getSuggestions merges the
 * initial text, the history and the file's account names into one list without repeats, and reset
 * drops all the static state so the next call rebuilds it.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AccountCache {

    /**
     * Created on first use by getHelper and shared by every method here; reset sets it back to
     * null.
     */
    private static AccountFile helper;

    /**
     * Most recent name first. getHistory, setHistory, clearHistory and indexOfHistory create it
     * empty when it is null. addToHistory and removeFromHistory rely on their indexOfHistory call
     * having created it before they touch it.
     */
    private static ArrayList<String> history;
    /**
     * Set only by setHistory and cleared only by reset; clearHistory leaves it unchanged.
     */
    private static boolean historyLoaded = false;

    public static AccountFile getHelper(Context context) {
        if (helper == null) {
            helper = new AccountFile(context);
        }
        return helper;
    }

    /**
     * The order is the initial text (when addInitial is set and the text is non-empty), then the
     * history, then stored account names, stopping as soon as max entries are reached; the initial
     * text is added without checking max. Example with max 3, initial "a" and history [b, a, c,
     * d]: a is added, b is kept, a is skipped and c is kept, so [a, b, c] is returned.
     */
    public static List<String> getSuggestions(Context context,
            String initialText, boolean addInitial, int max) {
        Vector<String> suggestions = new Vector<String>(max);

        if (addInitial && !TextUtils.isEmpty(initialText)) {
            suggestions.add(initialText);
        }

        List<String> historyList = getHistory();
        for (String str : historyList) {
            if (str.equals(initialText))
                continue;
            suggestions.add(str);
            if (suggestions.size() >= max)
                return suggestions;
        }

        AccountFile helper = getHelper(context);
        List<Account> cached = helper.getAccounts();
        for (int i = 0; i < cached.size(); i++) {
            Account a = cached.get(i);
            // Account names equal to the initial text or already present from the history or
            // earlier accounts are skipped by this check and the linear scan below.
            if (a.getName().equals(initialText))
                continue;

            boolean found = false;
            for (String s : suggestions) {
                if (s.equals(a.getName())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                suggestions.add(a.getName());
                if (suggestions.size() >= max)
                    return suggestions;
            }
        }

        return suggestions;
    }

    public static void reset() {
        helper = null;
        history = null;
        historyLoaded = false;
    }

    /**
     * Moves an existing name to the front instead of duplicating it: [x, y] with y becomes [y, x].
     */
    private static void addToHistory(String entryName) {
        int idx = indexOfHistory(entryName);
        if (idx >= 0)
            history.remove(idx);
        history.add(0, entryName);
    }

    public static void setHistory(ArrayList<String> historyList) {
        history = (history == null) ? new ArrayList<String>() : history;
        history.clear();
        history.addAll(historyList);
        historyLoaded = true;
    }

    public static boolean saveEntry(Context context, String entryName,
            String password) {
        boolean saved;

        // An empty name saves nothing and leaves the history alone. Otherwise the history is
        // updated first, so it changes even when the file put fails.
        if (TextUtils.isEmpty(entryName)) {
            saved = false;
        } else {
            addToHistory(entryName);
            AccountFile helper = getHelper(context);
            saved = helper.put(entryName,
                    password == null ? "" : password);
            if (saved) {
                helper.save(context);
            }
        }

        return saved;
    }

    public static boolean removeEntry(Context context, String entryName,
            boolean removeFromHistory) {
        boolean saved;

        if (TextUtils.isEmpty(entryName)) {
            saved = false;
        } else {
            if (removeFromHistory) {
                removeFromHistory(entryName);
            }
            AccountFile helper = getHelper(context);
            saved = helper.removeByKey(entryName);
            if (saved) {
                helper.save(context);
            }
        }

        return saved;
    }

    /**
     * Keeps the stored password only when saved; the name stays in the history either way.
     */
    public static boolean setPasswordSaved(Context context, String entryName,
            boolean saved) {
        return saved || removeEntry(context, entryName, false);
    }

    private static void removeFromHistory(String entryName) {
        int index = indexOfHistory(entryName);
        if (index >= 0)
            history.remove(index);
    }

    public static boolean isHistoryLoaded() {
        return historyLoaded;
    }

    public static boolean clearHistory(Context context) {
        history = (history == null) ? new ArrayList<String>() : history;
        history.clear();
        AccountFile helper = getHelper(context);
        boolean removed = helper.clear();
        if (removed)
            helper.save(context);
        return removed;
    }

    private static int indexOfHistory(String entryName) {
        int index = -1;
        history = (history == null) ? new ArrayList<String>() : history;
        Iterator<String> iterator = history.iterator();
        while (iterator.hasNext()) {
            index++;
            if (entryName.equals(iterator.next())) {
                return index;
            }
        }
        return -1;
    }

    public static List<String> getHistory() {
        history = (history == null) ? new ArrayList<String>() : history;
        return history;
    }
}
