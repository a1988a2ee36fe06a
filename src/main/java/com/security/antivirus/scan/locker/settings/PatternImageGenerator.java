/*
 * Draws an unlock pattern on a 3 by 3 grid into a square bitmap and saves it as a PNG in the app's
 * private files directory, returning the absolute path. Pattern digits become cell numbers 1 to 9.
 * Unused cells get small gray dots, and selected cells are joined in order by green lines and
 * circles and labelled with their step number. saveBitmap then writes the result under a name
 * built from the current time.
 */
package com.security.antivirus.scan.locker.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.util.ResourceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 *  A assistant class to draw a pattern path, and store
 */
public class PatternImageGenerator {
    /**
     * Each char of cellString must be a digit; imageSize sets both width and height in pixels, and
     * each grid cell takes a third of it.
     */
    public static String generatePatternImage(Context context, char[] cellString, int imageSize) {
        List<Integer> cellList = toCellList(cellString);

        int[] pixels = new int[imageSize * imageSize];
        for (int i = 0; i < imageSize * imageSize; i++) {
            pixels[i] = R.color.com_facebook_blue;
        }

        Bitmap patternBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);

        Canvas patternCanvas = new Canvas(patternBitmap);

        Paint textAttr = new Paint();
        textAttr.setColor(Color.WHITE);
        textAttr.setTextSize(40f);
        textAttr.setTextAlign(Paint.Align.CENTER);

        // set the attributes for the connection line of user selected node
        Paint linePaint = new Paint();
        linePaint.setColor(ResourceHelper.getColorById(R.color.main_green));
        linePaint.setStrokeWidth(10f);

        // set the attributes for the unselected node of the image text
        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.LTGRAY);

        // used to store current coordinate
        int[] currentLocation = new int[2];
        // Selected cells are drawn with radius 40 and unselected ones with radius 20, whatever the
        // imageSize.
        int cellRadius = 40;

        for (Integer emptyCell : getEmptyCells(cellList)) {
            // Example: cell 5 with imageSize 300 is column 4 % 3 = 1 and row 4 / 3 = 1, giving x =
            // 1 * 300 / 3 + 50 = 150 and y = 150, the grid centre.
            int emptyCellX = (((emptyCell - 1) % 3) * imageSize / 3) + ((imageSize / 3) / 2);
            int emptyCellY = ((emptyCell - 1) / 3) * imageSize / 3 + ((imageSize / 3) / 2);

            patternCanvas.drawCircle(emptyCellX, emptyCellY, cellRadius / 2, bgPaint);
        }

        // draw cells
        int i = 1;
        for (Integer cellValue : cellList) {
            int x = (((cellValue - 1) % 3) * imageSize / 3) + ((imageSize / 3) / 2);
            int y = ((cellValue - 1) / 3) * imageSize / 3 + ((imageSize / 3) / 2);

            // The first cell has no predecessor, so lines start from the second cell, each drawn
            // from the previous centre kept in currentLocation.
            if (i > 1) {
                patternCanvas.drawLine(currentLocation[0], currentLocation[1], x, y, linePaint);
            }

            // Draw background layer
            patternCanvas.drawCircle(x, y, cellRadius, linePaint);


            currentLocation[0] = x;
            currentLocation[1] = y;
            i++;
        }

        String allucacaoString = "";

        i = 1;
        // draw the text
        for (Integer cellValue : cellList) {
            int x = (((cellValue - 1) % 3) * imageSize / 3) + ((imageSize / 3) / 2);
            int y = ((cellValue - 1) / 3) * imageSize / 3 + ((imageSize / 3) / 2);

            // Adds a third of the text height to the baseline so the step number sits roughly
            // centred in its circle rather than above it.
            patternCanvas.drawText(String.valueOf(i), x, y + (textAttr.descent() - textAttr.ascent()) / 3, textAttr);

            allucacaoString = allucacaoString + "-" + x + "," + y + "-";

            i++;
        }

        patternCanvas.save();
        patternCanvas.restore();

        // store the pattern to storage
        String imageId = String.valueOf(System.currentTimeMillis());

        // The file name uses the current time in milliseconds, so calls made in different
        // milliseconds write different files.
        return saveBitmap(context, patternBitmap, imageId);
    }

    private static List<Integer> toCellList(char[] cells) {
        List<Integer> cellList = new ArrayList<Integer>();
        for (char c : cells) {
            // Example: '0' becomes 1 and '8' becomes 9; a non-digit char makes Integer.parseInt
            // throw NumberFormatException, which is not caught here.
            cellList.add(Integer.parseInt(String.valueOf(c)) + 1);
        }
        return cellList;
    }

    // cell values run from 1 to 9
    private static List<Integer> getEmptyCells(List<Integer> selectedCells) {
        // Returns the cells from 1 to 9 that are absent from the selection, in ascending order; an
        // empty selection yields all nine.
        List<Integer> emptyCells = new ArrayList<Integer>();

        for (int index = 1; index <= 9; index++) {
            if (!selectedCells.contains(index)) {
                emptyCells.add(index);
            }
        }

        return emptyCells;
    }

    /**
     * Writes to files/patterns/ZZ<imageId>.png. A failure while writing the PNG is logged,
     * and the partial image is deleted, so the path names no file.
     */
    private static String saveBitmap(Context context, Bitmap bmp, String imageId) {
        String pathName = "files";

        String filePath = null;

        try {
            context.openFileOutput(pathName, Context.MODE_PRIVATE).close();
            String directoryPath = getFilesDirPath(context);

            File pathFile = new File(directoryPath + "/patterns/");
            if (!pathFile.exists())
                pathFile.mkdir();

            File imageFile = new File(directoryPath + "/patterns/", "ZZ" + imageId + ".png");

            FileOutputStream imageOutputStream = null;
            try {
                imageFile.createNewFile();
                imageOutputStream = new FileOutputStream(imageFile);
                // PNG is lossless, so the quality value 90 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, imageOutputStream);
                imageOutputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                imageFile.delete();
            } finally {
                if (imageOutputStream != null) {
                    try {
                        imageOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // null is returned only when a step before the inner write throws, such as opening the
            // private file or finding the directory.
            filePath = imageFile.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
            filePath = null;
        }

        return filePath;
    }

    private static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

}
