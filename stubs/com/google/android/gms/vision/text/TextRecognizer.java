// Stand-in for Google Mobile Vision's TextRecognizer (play-services-vision), whose OCR runs inside
// Google Play services, which is not here: it hands the frame's bitmap to Tesseract (tess4j with
// the system's libtesseract and English data) and returns the text as blocks of lines, a block
// for each paragraph.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class TextRecognizer {
    private static final String DATAPATH = "/usr/share/tesseract-ocr/5/tessdata";

    private TextRecognizer() {
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, px, 0, w);

        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(DATAPATH);
        tesseract.setLanguage("eng");
        String text;
        try {
            text = tesseract.doOCR(image);
        } catch (TesseractException e) {
            throw new IllegalStateException(e);
        }

        SparseArray<TextBlock> blocks = new SparseArray<>();
        for (String paragraph : text.split("\\n\\s*\\n")) {
            List<Text> lines = new ArrayList<>();
            for (final String line : paragraph.split("\\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(new Text() {
                        @Override
                        public String getValue() {
                            return line.trim();
                        }
                    });
                }
            }
            if (!lines.isEmpty()) {
                blocks.append(blocks.size(), new TextBlock(lines));
            }
        }
        return blocks;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
