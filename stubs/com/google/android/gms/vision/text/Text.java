// Stand-in for Google Mobile Vision's Text (play-services-vision): a piece of recognised text.
package com.google.android.gms.vision.text;

public interface Text {
    String getValue();
}
