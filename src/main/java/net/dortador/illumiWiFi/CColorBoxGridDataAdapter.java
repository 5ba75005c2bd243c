/*
 * Supplies a grid with ten square color swatches taken from an array of packed color ints. getView
 * sizes each swatch from the parent's height and paints it with getAndroidColor, which makes the
 * color opaque and, unless there are three channels, folds the top byte into HSV brightness and
 * saturation.
 */
package net.dortador.illumiWiFi;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class CColorBoxGridDataAdapter extends BaseAdapter {
    Context appContext;
    int[] favColors;
    int numChannels;

    public CColorBoxGridDataAdapter(Context appContext, int[] favColors, int numChannels) {
        this.appContext = appContext;
        this.favColors = favColors;
        this.numChannels = numChannels;
    }

    public int getCount() {
        // The count is fixed at ten whatever the array's length.
        return 10;
    }

    public Object getItem(int position) {
        if (this.favColors == null || position >= 10) return null;
        return this.favColors[position];
    }

    public long getItemId(int position) {
        return position;
    }

    int getAndroidColor(int col) {
        int color;
        if (this.numChannels == 3) {
            // With three channels, any top byte is replaced by full alpha.
            color = col | 0xFF000000;
        } else {
            // Approximate the white channel (top byte) by raising brightness and lowering saturation
            float[] hsvColor = new float[3];
            Color.colorToHSV(0xFF000000 | col, hsvColor);
            int wColor = (col >> 24) & 255;
            // Example: value 0.5 gives 127; white 100 gives 227, and saturation 200 drops by 90 to
            // 110.
            int val = ((int) (hsvColor[2] * 255.0f)) + wColor;
            if (val > 255) val = 255;
            int sat = (int) (hsvColor[1] * 255.0f);
            sat = (int) (sat - (wColor * 0.9d));
            if (sat < 0) sat = 0;
            hsvColor[1] = sat / 255.0f;
            hsvColor[2] = val / 255.0f;
            color = Color.HSVToColor(hsvColor);
        }
        return color;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int parentHeight = parent.getHeight();

        View colorBox = new View(this.appContext);
        // A parent 620 pixels tall gives 100-pixel swatches.
        int colorBoxSize = (int)(parentHeight / 6.2);
        colorBox.setLayoutParams(new AbsListView.LayoutParams(colorBoxSize, colorBoxSize));
        if (favColors != null) colorBox.setBackgroundColor(this.getAndroidColor(this.favColors[position]));

        return colorBox;
    }
}
