// Stand-in for Google Mobile Vision's TextBlock (play-services-vision): a paragraph of recognised
// text made of its lines.
package com.google.android.gms.vision.text;

import android.text.TextUtils;

import java.util.List;

public class TextBlock implements Text {
    private final List<Text> lines;

    TextBlock(List<Text> lines) {
        this.lines = lines;
    }

    @Override
    public String getValue() {
        String[] values = new String[lines.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = lines.get(i).getValue();
        }
        return TextUtils.join("\n", values);
    }

    public List<? extends Text> getComponents() {
        return lines;
    }
}
