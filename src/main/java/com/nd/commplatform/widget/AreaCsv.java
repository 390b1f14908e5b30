/*
 * Loads an area table from the "city.csv" entry of the zipped raw resource "nd_res" into a lazily
 * created singleton, then answers lookups by scanning every row. Each row is a vector of trimmed
 * strings. Lookups match one column and return another: column 0 holds the key that column 2 of
 * other rows refers to, column 1 is returned as the name, and column 3 is compared with "1".
 * getCityNames chains two lookups, going from a name to its column-0 value and then to the rows
 * that reference it.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AreaCsv {
    /**
     * Set on the first getInstance call and kept even when loading fails, so rows stay null and
     * nothing is retried; creation is not synchronized.
     */
    private static AreaCsv instance = null;
    private Vector<Vector<String>> rows;

    private AreaCsv() {
    }

    // Only rows whose fields are all non-empty are kept.
    private int loadCsv(InputStream inputStream) throws IOException {
        // Rows are replaced wholesale on each load; the vector grows past its starting capacity of
        // 32 as needed.
        this.rows = new Vector(32);
        String readLine;
        // The entry is decoded as GBK text, one row per line.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "gbk"));
        do {
            readLine = bufferedReader.readLine();
            if (readLine == null) {
                break;
            }
            // TextUtils.split keeps empty fields, including trailing ones, so "1,2," gives three
            // fields with the last one empty and the row is dropped below.
            String[] split = TextUtils.split(readLine, ",");
            if (split.length != 0) {
                int i = 0;
                boolean z = true;
                while (i < split.length) {
                    // Emptiness is checked before trim, so a field of spaces passes this check and
                    // is stored as "".
                    z = split[i].length() == 0 ? false : z;
                    i++;
                }
                if (z) {
                    Vector vector = new Vector(4);
                    for (i = 0; i < split.length; i++) {
                        vector.add(split[i].trim());
                    }
                    this.rows.add(vector);
                }
            }
        } while (readLine != null);
        bufferedReader.close();
        return this.rows.size();
    }

    public static AreaCsv getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new AreaCsv();
        try {
            int identifier = context.getResources().getIdentifier("nd_res", "raw", context.getPackageName());
            InputStream openRawResource = context.getResources().openRawResource(identifier);
            ZipInputStream zipInputStream = new ZipInputStream(openRawResource);
            ZipEntry nextEntry;
            // Skips entries until one is named "city.csv"; the stream is then positioned at that
            // entry's data, so loadCsv reads only that entry. If none matches, nextEntry is null
            // and rows stay null.
            do {
                nextEntry = zipInputStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                }
            } while (!nextEntry.getName().equals("city.csv"));
            if (nextEntry != null) {
                instance.loadCsv(zipInputStream);
            }
            zipInputStream.close();
            openRawResource.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return instance;
    }

    private List<String> getColumn(int i, int i2) {
        List<String> arrayList = new ArrayList(8);
        if (this.rows != null) {
            int size = this.rows.size();
            for (int i3 = 0; i3 < size; i3++) {
                Vector vector = (Vector) this.rows.elementAt(i3);
                if (vector.size() == i2 && vector.size() > i) {
                    arrayList.add((String) vector.elementAt(i));
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns column i of every row whose column i2 equals str exactly (case-sensitive), in file
     * order; rows too short for either index are skipped.
     */
    private List<String> getColumnWhere(int i, int i2, String str) {
        List<String> arrayList = new ArrayList(8);
        if (this.rows != null) {
            int size = this.rows.size();
            for (int i3 = 0; i3 < size; i3++) {
                Vector vector = (Vector) this.rows.elementAt(i3);
                if (vector.size() > i2 && vector.size() > i && ((String) vector.elementAt(i2)).equals(str)) {
                    arrayList.add((String) vector.elementAt(i));
                }
            }
        }
        return arrayList;
    }

    private String getCell(int i, int i2) {
        if (this.rows != null && this.rows.size() > i2) {
            this.rows.elementAt(i2).elementAt(i);
        }
        return "";
    }

    /**
     * Returns the first match only; on no match it returns "", which callers may pass on as a
     * lookup value.
     */
    private String findCell(int i, int i2, String str) {
        if (this.rows != null) {
            int size = this.rows.size();
            for (int i3 = 0; i3 < size; i3++) {
                Vector vector = (Vector) this.rows.elementAt(i3);
                if (vector.size() > i2 && vector.size() > i && ((String) vector.elementAt(i2)).equals(str)) {
                    return (String) vector.elementAt(i);
                }
            }
        }
        return "";
    }

    /**
     * Both matches ignore case; rows are read at indexes 0 and 2 without a size check, so every
     * kept row needs at least three fields.
     */
    public String findName(String str, String str2) {
        if (this.rows != null) {
            int size = this.rows.size();
            for (int i = 0; i < size; i++) {
                Vector vector = (Vector) this.rows.elementAt(i);
                if (((String) vector.elementAt(0)).equalsIgnoreCase(str2) && ((String) vector.elementAt(2)).equalsIgnoreCase(str)) {
                    return (String) vector.elementAt(1);
                }
            }
            return "";
        }
        Log.e("NdCommplatform Sdk", "Please copy nd2_res.zip file to your project assets directory.");
        return "";
    }

    public List<String> getProvinceNames() {
        // Names from column 1 of rows whose column 3 is exactly "1".
        List<String> columnWhere = getColumnWhere(1, 3, "1");
        // The list is never empty: with no matches it holds one "", so callers always get at least
        // one element.
        if (columnWhere.isEmpty()) {
            columnWhere.add("");
        }
        return columnWhere;
    }

    public List<String> getCityNames(String str) {
        // Example: for name "X", findCell gives the column-0 value of the first row named "X", say
        // "44", and the result is column 1 of every row whose column 2 is "44". An unknown name
        // yields "", which matches only rows whose column 2 is "".
        List<String> columnWhere = getColumnWhere(1, 2, findCell(0, 1, str));
        if (columnWhere.isEmpty()) {
            columnWhere.add("");
        }
        return columnWhere;
    }

    /**
     * Column 0 of the first row whose column 1 equals str, or "".
     */
    public String getCodeByName(String str) {
        return findCell(0, 1, str);
    }

    /**
     * The reverse lookup: column 1 of the first row whose column 0 equals str, or "".
     */
    public String getNameByCode(String str) {
        return findCell(1, 0, str);
    }
}
