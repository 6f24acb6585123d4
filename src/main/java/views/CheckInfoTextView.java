/*
 * Pads the view's text with " ." pairs so the dots fill the rest of the last line. The padding
 * happens each time the window gains focus, because the layout and width are known by then. The
 * number of pairs is the free width on the last line divided by the width of one space plus one
 * dot. If not even one pair fits, the last word moves to a new line and the count is taken again.
 */
package views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class CheckInfoTextView extends TextView {

    /**
     * Text as it stood after the last padding; when the text still equals it, a later focus gain
     * skips padding, so dots do not pile up on each refocus.
     */
    private String paddedText;

    public CheckInfoTextView(Context context) {
        super(context);
    }

    public CheckInfoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckInfoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && !getText().toString().equals(paddedText)) {
            int requiredDots = getRequiredDotsNumber();
            if (requiredDots == 0) {
//                split text
                String text = getText().toString();
                // With no room left, the text after the last space goes onto its own line, which
                // leaves a shorter last line and room for dots.
                setText(text.substring(0, text.lastIndexOf(' ')) + "\n" + text.substring(text.lastIndexOf(' ') + 1));
                requiredDots = getRequiredDotsNumber();
            }
            String dots = "";
            for (int i = 0; i < requiredDots; i++) {
                dots = dots + " .";
            }
            setText(getText() + dots);
            paddedText = getText().toString();
        }
    }

    private int getRequiredDotsNumber() {
        int width = getWidth();
        int lastLineWidth = (int) getLayout().getLineWidth(getLineCount() - 1);
        int availableWidthForDots = width - lastLineWidth;
        int widthOfOneDot = getWidthOfOneDot();
        int widthOfTwoDotsWithSpace = getWidthOfTwoDotsWithSpace();
        int widthOfSpace = widthOfTwoDotsWithSpace - widthOfOneDot * 2;
        int widthOfDotWithSpace = widthOfSpace + widthOfOneDot;
        int numberOfDots = availableWidthForDots / widthOfDotWithSpace;
        return numberOfDots;
    }

    private int getWidthOfTwoDotsWithSpace() {
        return getStringWidth(". .");
    }

    private int getWidthOfOneDot() {
        return getStringWidth(".");
    }

    private int getStringWidth(String text) {
        Rect dotBounds = new Rect();
        getPaint().getTextBounds(text, 0, text.length(), dotBounds);
        return dotBounds.width();
    }
}
