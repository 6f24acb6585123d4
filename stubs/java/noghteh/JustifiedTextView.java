// Stand-in for the JustifiedTextView widget: a plain TextView.
package noghteh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifiedTextView extends TextView {
    public JustifiedTextView(Context context, AttributeSet attrs) { super(context, attrs); }
}
